package com.norsavia.extcall.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.extcall.CallParamInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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

    static <T extends Component> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for(Component c : parent.getComponents()) {
            if(type.isInstance(c)) found.add(type.cast(c));
            if(c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container parent, String text, int index) {
        return find(parent, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).toList().get(index);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    static <T extends Window> T showing(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for(Window w : Window.getWindows())
                if(type.isInstance(w) && w.isShowing()) found.set(type.cast(w));
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for the error message, then closes it. */
    static void closeMessage() throws Exception {
        AtomicReference<JDialog> message = new AtomicReference<>();
        waitFor(() -> {
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty()) message.set((JDialog) w);
            return message.get() != null;
        });
        SwingUtilities.invokeAndWait(() -> message.get().dispose());
    }

    @AfterEach
    void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for(Window w : Window.getWindows()) w.dispose();
        });
    }

    @Test
    void addAppliesOnOkAfterRefusingBadNames() throws Throwable {
        CustomClass custom = new CustomClass();
        JavaMethod taken = new JavaMethod();
        taken.setName("taken");
        taken.setMethodCode("");
        custom.addMethod(taken);
        SwingUtilities.invokeLater(() -> new CustomClassEditorDialog(null, custom).setVisible(true));
        CustomClassEditorDialog editor = showing(CustomClassEditorDialog.class);
        SwingUtilities.invokeLater(() -> button(editor, "Add", 0).doClick());
        JavaMethodEditorDialog dialog = showing(JavaMethodEditorDialog.class);

        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = find(dialog, JTextField.class);
            fields.get(0).setText("1bad");
            fields.get(1).setText("Adds two numbers");
            find(dialog, JTextArea.class).get(0).setText("sum = a + b;");
            button(dialog, "Add", 0).doClick();
            button(dialog, "Add", 0).doClick();
            button(dialog, "Add", 1).doClick();
            JTable callTable = find(dialog, JTable.class).get(0);
            callTable.setValueAt("a", 0, 0);
            find(dialog, JTable.class).get(1).setValueAt("sum", 0, 0);
            // left in the cell editor, as when OK is clicked while typing
            callTable.editCellAt(1, 0);
            ((JTextField) callTable.getEditorComponent()).setText("b");
        });
        for(String refused : new String[] {"1bad", "taken"}) {
            SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class).get(0).setText(refused));
            SwingUtilities.invokeLater(() -> button(dialog, "OK", 0).doClick());
            closeMessage();
            assertTrue(dialog.isShowing());
            assertEquals(1, custom.getMethods().length);
        }
        SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class).get(0).setText("add"));
        SwingUtilities.invokeLater(() -> button(dialog, "OK", 0).doClick());
        waitFor(() -> custom.getMethods().length == 2);

        JavaMethod added = custom.getMethod("add");
        assertEquals("Adds two numbers", added.getDescription());
        assertEquals("b", added.getCallParameters()[1].getName());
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
        String before = method.toJsonObject().toString();

        for(String press : new String[] {"Cancel", "OK"}) {
            AtomicReference<JavaMethodEditorDialog> dialogRef = new AtomicReference<>();
            SwingUtilities.invokeLater(() -> {
                dialogRef.set(new JavaMethodEditorDialog(null, custom, method));
                dialogRef.get().setVisible(true);
            });
            JavaMethodEditorDialog dialog = showing(JavaMethodEditorDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                find(dialog, JTextField.class).get(1).setText("new");
                find(dialog, JTextArea.class).get(0).setText("x = 2;");
                find(dialog, JTable.class).get(0).setValueAt("q", 0, 0);
                button(dialog, "Add", 1).doClick();
            });
            SwingUtilities.invokeLater(() -> button(dialog, press, 0).doClick());
            waitFor(() -> !dialog.isShowing());
            if(press.equals("Cancel")) {
                assertEquals(JavaMethodEditorDialog.CANCEL_OPTION, dialogRef.get().getReturnValue());
                assertEquals(before, method.toJsonObject().toString());
            }
        }
        assertEquals("keep", method.getName());
        assertEquals("new", method.getDescription());
        assertEquals("x = 2;", method.getMethodCode());
        assertEquals("q", method.getCallParameters()[0].getName());
        assertEquals(1, method.getReturnParameters().length);
    }
}
