/*
 * Exercises the table add-ons on a three-row table whose columns report the Double, Color and
 * String classes. It covers clipboard copy and paste through ExcelAdapter, the row header, a
 * combo-box column editor, the level-shaded renderer and the button cell editor. Each test builds
 * its own table and does all its work inside run or call, so Swing code stays on the event thread
 * and failed assertions there are rethrown to JUnit. The copy tests use the real system clipboard,
 * so they need a display and share the clipboard with the rest of the machine.
 */
package com.norsavia.utils.ui;

import static com.norsavia.utils.ui.SwingKit.call;
import static com.norsavia.utils.ui.SwingKit.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class TableControlsTest {

    /** Three rows of a Double, a Color and a String column */
    static JTable table() {
        // DefaultTableModel reports Object for every column, so the column classes are given here;
        // pasted text comes back as a Double or a Color.
        Class<?>[] types = {Double.class, Color.class, String.class};
        return new JTable(new DefaultTableModel(new Object[][]{
            {1.5, new Color(255, 128, 0), "a"}, {2.5, Color.BLUE, "b"}, {0.0, Color.BLACK, "c"}}, new Object[]{"x", "colour", "s"}) {
            @Override
            public Class<?> getColumnClass(int c) {
                return types[c];
            }
        });
    }

    @Test
    void copiedBlockPastesBackThroughTheClipboard() throws Exception {
        run(() -> {
            JTable t = table();
            ExcelAdapter adapter = new ExcelAdapter(t);
            t.setRowSelectionInterval(0, 1);
            t.setColumnSelectionInterval(0, 1);
            adapter.copyToClipboard();
            // Colours are copied as lower-case #rrggbb hex, with cells joined by tabs and rows by
            // newlines, and there is no trailing newline.
            assertEquals("1.5\t#ff8000\n2.5\t#0000ff", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            // Paste starts at the lead cell (1,0), so the two copied rows land in rows 1 and 2;
            // #ff8000 turns back into a Color, 1.5 into a Double, and column 2 keeps "c".
            t.changeSelection(1, 0, false, false);
            adapter.pasteFromClipboard();
            assertArrayEquals(new Object[]{1.5, new Color(255, 128, 0), 2.5, Color.BLUE, "c"},
                    new Object[]{t.getValueAt(1, 0), t.getValueAt(1, 1), t.getValueAt(2, 0), t.getValueAt(2, 1), t.getValueAt(2, 2)});
        });
    }

    @Test
    void nullColourCopiesAndEmptyCellsPasteInPlace() throws Exception {
        run(() -> {
            JTable t = table();
            ExcelAdapter adapter = new ExcelAdapter(t);
            t.setValueAt(null, 0, 1);
            t.setRowSelectionInterval(0, 0);
            t.setColumnSelectionInterval(0, 2);
            adapter.copyToClipboard();
            // A null colour is copied as the word null.
            assertEquals("1.5\tnull\ta", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            // Row 0 gets 7 and z, and its empty middle field leaves the null; the blank second
            // line leaves row 1 at 2.5; the third line sets only column 2, so 0.0 stays.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("7\t\tz\n\n\t\ty"), null);
            t.changeSelection(0, 0, false, false);
            adapter.pasteFromClipboard();
            assertArrayEquals(new Object[]{7.0, null, "z", 2.5, 0.0, "y"},
                    new Object[]{t.getValueAt(0, 0), t.getValueAt(0, 1), t.getValueAt(0, 2), t.getValueAt(1, 0), t.getValueAt(2, 0), t.getValueAt(2, 2)});
        });
    }

    @Test
    void rowHeaderShowsTheRowNames() throws Exception {
        run(() -> {
            JTableRowHeader header = new JTableRowHeader(table(), new String[]{"first", "second", "third"}, "Run");
            assertEquals(3, header.getRowCount());
            // The header is read through its renderer, so the test sees the text actually painted
            // for row 1.
            Component c = header.prepareRenderer(header.getCellRenderer(1, 0), 1, 0);
            assertEquals("second", ((JLabel) c).getText());
        });
    }

    @Test
    void comboColumnOffersItsValues() throws Exception {
        run(() -> {
            JTable t = table();
            // Constructing the column object is all it takes here to give column 2 a combo editor
            // with these two choices.
            new ComboBoxTableColumn(t.getColumnModel().getColumn(2), new String[]{"low", "high"});
            t.editCellAt(0, 2);
            JComboBox<?> combo = (JComboBox<?>) t.getEditorComponent();
            assertEquals(2, combo.getItemCount());
            // Choosing an item is expected to end editing at once and store the choice, with no
            // separate commit.
            combo.setSelectedIndex(1);
            assertFalse(t.isEditing());
            assertEquals("high", t.getValueAt(0, 2));
        });
    }

    @Test
    void geneRendererShadesByLevel() throws Exception {
        run(() -> {
            JTable t = table();
            GeneTableCellRenderer r = new GeneTableCellRenderer(0);
            r.setColumnActiveLevel(1, 0.25);
            r.setColumnActiveLevel(2, 1.0);
            JTextField low = (JTextField) r.getTableCellRendererComponent(t, "7", false, false, 0, 1);
            // At level 0.25 the background is expected to be a pale red, and the text is kept.
            assertEquals(new Color(225, 200, 200), low.getBackground());
            assertEquals("7", low.getText());
            JTextField high = (JTextField) r.getTableCellRendererComponent(t, "Yes", false, false, 0, 2);
            // At level 1.0 the cell is expected to be full red, with its text hidden.
            assertEquals(Color.RED, high.getBackground());
            assertEquals("", high.getText());
            JTextField name = (JTextField) r.getTableCellRendererComponent(t, "row", false, false, 0, 0);
            // Column 0 is expected to keep the table's own background.
            assertEquals(t.getBackground(), name.getBackground());
        });
    }

    @Test
    void pressedButtonCellTellsItsRowAndColumn() throws Exception {
        int[] pressed = call(() -> {
            JTable t = table();
            ButtonTableCellEditor editor = new ButtonTableCellEditor();
            t.getColumnModel().getColumn(2).setCellEditor(editor);
            int[] at = {-1, -1};
            // The listener gets the row and column of the pressed cell, and the array carries them
            // out of the lambda.
            editor.addButtonTableCellActionListener((e, row, col) -> { at[0] = row; at[1] = col; });
            t.editCellAt(2, 2);
            JButton b = (JButton) t.getEditorComponent();
            // The button shows the cell's value, "c" in row 2.
            assertEquals("c", b.getText());
            b.doClick();
            // The click is expected to stop editing as well as notify the listener.
            assertFalse(t.isEditing());
            return at;
        });
        assertArrayEquals(new int[]{2, 2}, pressed);
    }
}
