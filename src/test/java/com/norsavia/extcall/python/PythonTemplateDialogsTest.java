/*
 * Drives the Python template editor and the function dialog on the Swing event thread, clicking
 * and typing as a user would. The first test builds a function through the dialog and saves it
 * through the file chooser. It then reads the saved script back through PythonInterfacesTest.PY to
 * check that name, parameters, type and range survived. The second test checks that bad names and
 * bad numbers keep the dialog open, that Cancel leaves the function untouched, and that an
 * existing function may keep its own name. Both tests rely on the home layout and PYTHON_DIR that
 * PythonInterfacesTest prepares.
 */
package com.norsavia.extcall.python;

import static com.norsavia.utils.ui.SwingKit.call;
import static com.norsavia.utils.ui.SwingKit.open;
import static com.norsavia.utils.ui.SwingKit.pressLater;
import static com.norsavia.utils.ui.SwingKit.run;
import static com.norsavia.utils.ui.SwingKit.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.extcall.CallParamTableModel;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.Function;
import com.norsavia.extcall.java.JavaMethodEditorDialog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The template editor and the function dialog under a display (Xvfb), driven as a user would.
 */
@Timeout(60)
public class PythonTemplateDialogsTest {

    /**
     * Reuses the layout set-up of PythonInterfacesTest once for the class, so PYTHON_DIR and PY
     * are ready before any dialog opens.
     */
    @BeforeAll
    static void homeLayout() throws Exception {
        PythonInterfacesTest.homeLayout();
    }

    @Test
    void editorAddsAFunctionAndSavesAScriptThatPythonRuns() throws Exception {
        File saved = new File(PythonInterfacesTest.PYTHON_DIR, "edited.py");
        // Removing a file left by an earlier run means the read-back below can only pass if this
        // run's save wrote it.
        saved.delete();
        PythonFileTemplateEditorDialog editor = call(() -> new PythonFileTemplateEditorDialog(null));
        open(editor);
        // Pressed later rather than waited on, because "Add" opens a modal dialog that would block
        // until closed; showing then waits for that dialog to appear.
        pressLater(editor, "Add");

        PythonFunctionTemplateDialog dialog = showing(PythonFunctionTemplateDialog.class);
        // All edits and the OK click run in one event-thread task, in order, and finish before the
        // row count is checked.
        SwingUtilities.invokeAndWait(() -> {
            dialog.nameTF.setText("scale");
            dialog.descTF.setText("Scales x");
            dialog.addCallParamB.doClick();
            dialog.callParamModel.setValueAt("x", 0, 0);
            // Column 2 holds the value type; the range columns are reached through the model's
            // named constants.
            dialog.callParamModel.setValueAt(ExtValueType.LONG, 0, 2);
            dialog.callParamModel.setValueAt(1.0, 0, CallParamTableModel.MIN_COLUMN);
            dialog.callParamModel.setValueAt(5.0, 0, CallParamTableModel.MAX_COLUMN);
            dialog.addReturnParamB.doClick();
            dialog.returnParamModel.setValueAt("y", 0, 0);
            dialog.okB.doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals(1, editor.tableModel.getRowCount()));

        pressLater(editor, "Generate Python Template");
        JFileChooser chooser = showing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // The name is given without ".py", yet the read-back asks for "edited.py", so the save
            // is expected to add the extension.
            chooser.setSelectedFile(new File(PythonInterfacesTest.PYTHON_DIR, "edited"));
            chooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> editor.dispose());

        // The first function of the saved script is compared field by field; a max of 5.0 coming
        // back shows the range was written and parsed again.
        Function func = PythonInterfacesTest.PY.getPythonFunctions("edited.py", null)[0];
        assertEquals("scale", func.getName());
        assertEquals("x", func.getCallParameters()[0].getName());
        assertEquals(ExtValueType.LONG, func.getCallParameters()[0].getValueType());
        assertEquals(5.0, func.getCallParameters()[0].getMaxValue());
        assertEquals("y", func.getReturnParameters()[0].getName());
    }

    @Test
    void functionDialogRefusesBadNamesAndChangesOnlyOnOk() throws Exception {
        PythonFileTemplate file = new PythonFileTemplate();
        PythonFunctionTemplate taken = new PythonFunctionTemplate();
        taken.setName("taken");
        file.addMethod(taken);
        PythonFunctionTemplate func = new PythonFunctionTemplate();
        func.setName("mine");
        // A one-element array lets the lambdas below use and later replace the dialog while the
        // variable stays effectively final.
        PythonFunctionTemplateDialog[] dialog = new PythonFunctionTemplateDialog[1];
        dialog[0] = call(() -> new PythonFunctionTemplateDialog(null, file, func));
        open(dialog[0]);

        // The three names start with a digit, are a Python keyword, and clash with another
        // function of the same file. Each OK click shows a modal message, so it is posted with
        // invokeLater while this thread waits for the message pane.
        for (String bad : new String[]{"2x", "class", "taken"}) {
            SwingUtilities.invokeLater(() -> {
                dialog[0].nameTF.setText(bad);
                dialog[0].okB.doClick();
            });
            JOptionPane message = showing(JOptionPane.class);
            assertTrue(dialog[0].isShowing());
            // Setting the pane's value closes the message, so the next round can click OK again.
            run(() -> message.setValue(JOptionPane.OK_OPTION));
        }
        // A minimum that is no number keeps the dialog open.
        SwingUtilities.invokeAndWait(() -> {
            dialog[0].nameTF.setText("mine");
            dialog[0].addCallParamB.doClick();
            // Opening the cell editor and typing into it leaves "abc" uncommitted when OK is
            // clicked, so OK has to notice the non-numeric minimum itself.
            dialog[0].callParamTable.editCellAt(0, CallParamTableModel.MIN_COLUMN);
            ((JTextField) dialog[0].callParamTable.getEditorComponent()).setText("abc");
            dialog[0].okB.doClick();
        });
        assertTrue(dialog[0].isShowing());
        SwingUtilities.invokeAndWait(() -> dialog[0].cancelB.doClick());
        // After Cancel, the typed names and the added call parameter must not reach func: its name
        // stays "mine" and it has no call parameters.
        assertNotEquals(JavaMethodEditorDialog.APPROVE_OPTION, dialog[0].getReturnValue());
        assertEquals("mine", func.getName());
        assertEquals(0, func.getCallParameters().length);

        // A function keeps its own name when edited.
        dialog[0] = call(() -> new PythonFunctionTemplateDialog(null, file, taken));
        open(dialog[0]);
        // "taken" is now the function being edited, so its own name must not count as a clash and
        // OK approves.
        SwingUtilities.invokeAndWait(() -> dialog[0].okB.doClick());
        assertEquals(JavaMethodEditorDialog.APPROVE_OPTION, dialog[0].getReturnValue());
    }
}
