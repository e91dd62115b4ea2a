/*
 * Drives the method editor dialogs through Swing with the SwingKit helpers. These build and change
 * components on the event thread, press buttons later so modal dialogs can block, answer message
 * boxes and wait for conditions. The first test adds a method through the class editor and checks
 * two things. Bad or taken names are refused while the dialog stays open, and OK keeps a cell edit
 * still in progress. The second test checks that Cancel leaves the method as it was, and that OK
 * writes back every change and does not count the method's own name as taken. All windows are
 * disposed after each test, so a failure leaves no modal dialog behind.
 */
package com.norsavia.extcall.java;

import static com.norsavia.utils.ui.SwingKit.all;
import static com.norsavia.utils.ui.SwingKit.answer;
import static com.norsavia.utils.ui.SwingKit.button;
import static com.norsavia.utils.ui.SwingKit.call;
import static com.norsavia.utils.ui.SwingKit.disposeAll;
import static com.norsavia.utils.ui.SwingKit.open;
import static com.norsavia.utils.ui.SwingKit.pressLater;
import static com.norsavia.utils.ui.SwingKit.showing;
import static com.norsavia.utils.ui.SwingKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.extcall.CallParamInfo;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
public class JavaMethodEditorDialogTest {

    @AfterEach
    void closeAll() throws Exception {
        disposeAll();
    }

    @Test
    void addAppliesOnOkAfterRefusingBadNames() throws Throwable {
        CustomClass custom = new CustomClass();
        JavaMethod taken = new JavaMethod();
        taken.setName("taken");
        taken.setMethodCode("");
        custom.addMethod(taken);
        // The editor is built on the event thread through call.
        CustomClassEditorDialog editor = call(() -> new CustomClassEditorDialog(null, custom));
        open(editor);
        // Add opens a modal dialog, so it is pressed later, and the test then waits for that
        // dialog to show.
        pressLater(editor, "Add");
        JavaMethodEditorDialog dialog = showing(JavaMethodEditorDialog.class);

        // All edits run in one invokeAndWait, so they happen on the event thread in this order.
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = all(dialog, JTextField.class);
            fields.get(0).setText("1bad");
            fields.get(1).setText("Adds two numbers");
            all(dialog, JTextArea.class).get(0).setText("sum = a + b;");
            // The first Add button is clicked twice and the second once. This gives two call rows,
            // later named a and b, and one return row, later named sum.
            button(dialog, "Add", 0).doClick();
            button(dialog, "Add", 0).doClick();
            button(dialog, "Add", 1).doClick();
            JTable callTable = all(dialog, JTable.class).get(0);
            callTable.setValueAt("a", 0, 0);
            all(dialog, JTable.class).get(1).setValueAt("sum", 0, 0);
            // left in the cell editor, as when OK is clicked while typing
            callTable.editCellAt(1, 0);
            ((JTextField) callTable.getEditorComponent()).setText("b");
        });
        // A name starting with a digit and a name already in the class are both refused with a
        // message. After the message is answered, the dialog is still showing and no method has
        // been added.
        for(String refused : new String[] {"1bad", "taken"}) {
            SwingUtilities.invokeAndWait(() -> all(dialog, JTextField.class).get(0).setText(refused));
            pressLater(dialog, "OK");
            answer(JOptionPane.OK_OPTION);
            assertTrue(dialog.isShowing());
            assertEquals(1, custom.getMethods().length);
        }
        SwingUtilities.invokeAndWait(() -> all(dialog, JTextField.class).get(0).setText("add"));
        pressLater(dialog, "OK");
        // OK closes a modal dialog, so it is pressed later, and waitFor polls until the second
        // method appears.
        waitFor(() -> custom.getMethods().length == 2);

        JavaMethod added = custom.getMethod("add");
        assertEquals("Adds two numbers", added.getDescription());
        // This holds only if OK stopped the open cell edit and kept the value b.
        assertEquals("b", added.getCallParameters()[1].getName());
        // The new method compiles and runs: 1.5 + 2.0 = 3.5.
        assertEquals(3.5, custom.callMethod("add", new Object[] {1.5, 2.0}).get("sum"));
    }

    @Test
    void cancelLeavesMethodUnchangedAndOkKeepsOwnName() throws Throwable {
        CustomClass custom = new CustomClass();
        JavaMethod method = new JavaMethod();
        method.setName("keep");
        method.setDescription("old");
        method.setMethodCode("x = 1;");
        CallParamInfo param = new CallParamInfo();
        param.setName("p");
        method.setCallParameters(new CallParamInfo[] {param});
        custom.addMethod(method);
        // This snapshot is compared after Cancel to show that nothing changed.
        String before = method.toJsonObject().toString();

        for(String press : new String[] {"Cancel", "OK"}) {
            // The same method object is edited twice, first cancelled and then accepted.
            JavaMethodEditorDialog dialog = call(() -> new JavaMethodEditorDialog(null, custom, method));
            open(dialog);
            SwingUtilities.invokeAndWait(() -> {
                all(dialog, JTextField.class).get(1).setText("new");
                all(dialog, JTextArea.class).get(0).setText("x = 2;");
                all(dialog, JTable.class).get(0).setValueAt("q", 0, 0);
                // This adds a return row, which after OK gives the single return parameter checked
                // at the end.
                button(dialog, "Add", 1).doClick();
            });
            pressLater(dialog, press);
            waitFor(() -> !dialog.isShowing());
            if(press.equals("Cancel")) {
                assertEquals(JavaMethodEditorDialog.CANCEL_OPTION, dialog.getReturnValue());
                assertEquals(before, method.toJsonObject().toString());
            }
        }
        // keep is already in the class, yet OK accepted it, because the method's own name does not
        // count as taken.
        assertEquals("keep", method.getName());
        assertEquals("new", method.getDescription());
        assertEquals("x = 2;", method.getMethodCode());
        assertEquals("q", method.getCallParameters()[0].getName());
        assertEquals(1, method.getReturnParameters().length);
    }
}
