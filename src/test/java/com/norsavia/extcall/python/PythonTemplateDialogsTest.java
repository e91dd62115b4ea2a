package com.norsavia.extcall.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.Function;
import com.norsavia.extcall.java.JavaMethodEditorDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The template editor and the function dialog under a display (Xvfb), driven as a user would.
 */
@Timeout(60)
public class PythonTemplateDialogsTest {

    @BeforeAll
    static void homeLayout() throws Exception {
        PythonInterfacesTest.homeLayout();
    }

    /** Waits for a showing window holding a component of the given type, and gives that component. */
    static <T extends Component> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type) : null;
                if (found != null)
                    return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void editorAddsAFunctionAndSavesAScriptThatPythonRuns() throws Exception {
        File saved = new File(PythonInterfacesTest.PYTHON_DIR, "edited.py");
        saved.delete();
        PythonFileTemplateEditorDialog[] editor = new PythonFileTemplateEditorDialog[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new PythonFileTemplateEditorDialog(null));
        SwingUtilities.invokeLater(() -> editor[0].setVisible(true));
        SwingUtilities.invokeLater(() -> button(editor[0], "Add").doClick());

        PythonFunctionTemplateDialog dialog = waitFor(PythonFunctionTemplateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            dialog.nameTF.setText("scale");
            dialog.descTF.setText("Scales x");
            dialog.addCallParamB.doClick();
            dialog.callParamModel.setValueAt("x", 0, 0);
            dialog.callParamModel.setValueAt(ExtValueType.LONG, 0, 2);
            dialog.callParamModel.setValueAt("1", 0, 7);
            dialog.callParamModel.setValueAt("5", 0, 8);
            dialog.addReturnParamB.doClick();
            dialog.returnParamModel.setValueAt("y", 0, 0);
            dialog.okB.doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals(1, editor[0].tableModel.getRowCount()));

        SwingUtilities.invokeLater(() -> button(editor[0], "Generate Python Template").doClick());
        JFileChooser chooser = waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(PythonInterfacesTest.PYTHON_DIR, "edited"));
            chooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> editor[0].dispose());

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
        PythonFunctionTemplateDialog[] dialog = new PythonFunctionTemplateDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PythonFunctionTemplateDialog(null, file, func));
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        waitFor(PythonFunctionTemplateDialog.class);

        for (String bad : new String[]{"2x", "class", "taken"}) {
            SwingUtilities.invokeLater(() -> {
                dialog[0].nameTF.setText(bad);
                dialog[0].okB.doClick();
            });
            JOptionPane message = waitFor(JOptionPane.class);
            assertTrue(dialog[0].isShowing());
            SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
        }
        SwingUtilities.invokeAndWait(() -> {
            dialog[0].addCallParamB.doClick();
            dialog[0].cancelB.doClick();
        });
        assertNotEquals(JavaMethodEditorDialog.APPROVE_OPTION, dialog[0].getReturnValue());
        assertEquals("mine", func.getName());
        assertEquals(0, func.getCallParameters().length);

        // A function keeps its own name when edited.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PythonFunctionTemplateDialog(null, file, taken));
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        waitFor(PythonFunctionTemplateDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog[0].okB.doClick());
        assertEquals(JavaMethodEditorDialog.APPROVE_OPTION, dialog[0].getReturnValue());
    }
}
