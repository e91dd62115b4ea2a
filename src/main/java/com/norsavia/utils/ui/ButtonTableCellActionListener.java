package com.norsavia.utils.ui;

/**
 * Interface for handling click events in a ButtonTableCellRenderer or editor
 */
public interface ButtonTableCellActionListener {

    /**
     * Perform an action on an event within a TableCell
     * @param btnCellEditor
     * @param row
     * @param col 
     */
    void buttonTableCellActionPerformed(ButtonTableCellEditor btnCellEditor, int row, int col);
    
}
