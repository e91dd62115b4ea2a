package com.norsavia.utils.ui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Helper adapter class that captures copy/paste type events from JTables
 * 
 */
public class ExcelAdapter implements ActionListener, Serializable {

    //Load JTable
    private JTable jTable;
    /**
     * Optional. Every call is guarded by a null check.
     */
    private IExcelAdapterListener listener;

    /**
     * The Excel Adapter is constructed with a
     * JTable on which it enables Copy-Paste and acts
     * as a Clipboard listener.
     * @param myJTable 
     */
    public ExcelAdapter(JTable myJTable) {
        this(myJTable, null);
    }

    /**
     * The Excel Adapter is constructed with a
     * JTable on which it enables Copy-Paste and acts
     * as a Clipboard listener.
     * @param myJTable
     * @param listener
     */
    public ExcelAdapter(JTable myJTable, IExcelAdapterListener listener) {
        this.jTable = myJTable;
        this.listener = listener;
        
        // Ctrl+C and Ctrl+V on key press.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);

        // Active only while the table has focus. The command strings must match the ones tested in
        // actionPerformed.
        jTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        jTable.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }
    
    public JTable getJTable() { return jTable; }
    
    /**
     * The key bindings stay on the table given to the constructor. Those keys then copy or paste
     * on the table set here.
     */
    public void setJTable(JTable jTable) { this.jTable = jTable; }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("Copy") == 0) {
            copyToClipboard();
        }
        else if (e.getActionCommand().compareTo("Paste") == 0) {
            pasteFromClipboard();
        }
    }
    
    /**
     * Helper function to copy selected cells to system clipboard
     */
    public void copyToClipboard() {

        // Start and end notifications are paired through finally, so copyEnded runs even on the
        // early returns below.
        if (listener != null) { listener.startingCopy(); }
        
        try {
            // StringBuilder has unsynchronized methods for increased performance, and
            // all we need here is something to store the copied values prior to pasting
            final StringBuilder buffer = new StringBuilder();

            //  Check to ensure we have selected only a contiguous block of
            //  cells
            int numcols = jTable.getSelectedColumnCount();
            int numrows = jTable.getSelectedRowCount();
            int[] rowsselected = jTable.getSelectedRows(); 
            int[] colsselected = jTable.getSelectedColumns();

            // Nothing selected, nothing to copy
            if ((rowsselected.length == 0) || (colsselected.length == 0)) {
                return;
            }

            // Both rows and columns must form one gap-free block. Rows 2,3,4 pass: 3 selected,
            // span 4-2 = 2 = 3-1. Rows 2,4 fail: span 2 is not 1.
            if (!((numrows - 1 == (rowsselected[rowsselected.length - 1] - rowsselected[0]) && numrows == rowsselected.length) 
                    && (  
                         (numcols - 1 == (colsselected[colsselected.length - 1] - colsselected[0]))
                         && numcols == colsselected.length
                       ))) 
            {
                JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
                return;
            }

            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                    final Object value = jTable.getValueAt(rowsselected[i], colsselected[j]);
                    // A null cell value is appended as the text "null".
                    buffer.append(toClipboardObject(value,jTable.getColumnClass(colsselected[j])));

                    // Tabs go between columns and newlines between rows, with no trailing
                    // separator, so spreadsheets read it as a grid.
                    if (j < numcols - 1) {
                        buffer.append("\t");
                    }
                }

                if (i < numrows - 1) {
                    buffer.append("\n");
                }
            }

            StringSelection sel  = new StringSelection(buffer.toString());
            // The selection is also passed as its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
        } finally {
            if (listener != null) { listener.copyEnded(); }
        }
        
    }
    
    /**
     * Convert table object to something more suitable for copying to clipboard
     * @param obj
     * @param objType
     * @return 
     */
    private Object toClipboardObject(Object obj, Class<?> objType) {
        // Only a color value is converted; any other value, null included, is copied as it is.
        if (!(obj instanceof Color)) {
            return obj;
        }
        
        final Color c = (Color) obj;
        // For example, Color(255,128,0) becomes "#ff8000". convertTo reads this form back on
        // paste.
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());    
    }

    /**
     * Get information from system clipboard and paste into JTable, starting at
     * the upper-left selected cell and continuing to the right and down
     */
    public void pasteFromClipboard() {
        if (listener != null) { listener.startingPaste(); }
        try {
            if ((jTable.getSelectedRows().length > 0) && (jTable.getSelectedColumns().length > 0)) {

                // Pasting anchors at the first selected row and column. The data may run past the
                // selection.
                final int startRow = (jTable.getSelectedRows())[0];
                final int startCol = (jTable.getSelectedColumns())[0];
                try {
                    final String trstring = (String) (Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor));   //Get data from clipboard
                    // Blank lines and empty cells keep their place, so "a\t\tb" fills the first and
                    // third columns. An empty cell leaves the table's cell as it is.
                    int i = 0;
                    for (final String rowstring : trstring.split("\n")) {
                        int j = 0;

                        for (final String token : rowstring.split("\t")) {

                            // Cells beyond the table's last row or column are dropped.
                            if (!token.isEmpty() && (startRow + i < jTable.getRowCount()) && (startCol + j < jTable.getColumnCount())) {
                                try {
                                    final Object val = convertTo(token, jTable.getColumnClass(startCol + j));
                                    jTable.setValueAt(val, startRow + i, startCol + j);
                                } catch (Exception x) {
                                    x.printStackTrace(System.err);
                                }
                            }

                            j++;
                        }

                        i++;
                    }

                    jTable.repaint();
                }
                catch(Exception ex){
                    ex.printStackTrace(System.err);
                }
            }
        } finally {
            // Always runs, even when nothing was selected.
            if (listener != null) { listener.pasteEnded(); }
        }
        
    }
    
    /**
     * Only exact boxed types are converted. Primitive or other column classes get the raw string.
     */
    private Object convertTo(String val, Class<?> type) {
        
        if (type == String.class) { return val; }
        
        if (type == Double.class) {
            try { 
                return Double.parseDouble(val); 
            } catch (Exception ex) { 
                // An unparseable number is passed on as a String, so the column receives a String
                // value.
                return val; 
            }
        } 
        
        if (type == Integer.class) {
            try {
                return Integer.parseInt(val);
            } catch (Exception ex) {
                return val;
            }
        }
        
        if (type == Long.class) {
            try {
                return Long.parseLong(val);
            } catch (Exception ex) {
                return val;
            }
        }
        
        if (type == Boolean.class) {
            try {
                // parseBoolean never throws. Anything other than "true", ignoring case, becomes
                // false.
                return Boolean.parseBoolean(val);
            } catch (Exception ex) {
                return val;
            }
        }
        
        // Accepts "#ff8000"-style text as produced by copy. Bad input throws, and the per-cell
        // catch in the paste loop logs it.
        if (type == Color.class) {
            // FIXME: need to handle invalid colors
            return Color.decode(val);
        }
        
        // no suitable match
        return val;
    }
 

}
