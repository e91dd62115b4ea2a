/*
 * Gives a table column a combo-box editor offering fixed string choices, plus a default text
 * renderer. The constructor installs both on the column, and each ComboBoxEditor wraps one
 * JComboBox built from the items array.
 */
package com.norsavia.utils.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class to make a JComboBox for use in a JTable cell editor.
 */
public class ComboBoxTableColumn {
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    ComboBoxEditor editor;
    
    public ComboBoxTableColumn(final TableColumn tableColumn, final String[] possibleValues) {
        editor = new ComboBoxEditor(possibleValues);
        tableColumn.setCellEditor(editor);
        tableColumn.setCellRenderer(renderer);
    }
    
    public class ComboBoxEditor extends DefaultCellEditor {              
        public ComboBoxEditor(final String[] items) { 
            super(new JComboBox(items)); 
        }
     }

}
