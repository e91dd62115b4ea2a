/*
 * Makes an edited table cell a button labelled with the cell value, and reports clicks to
 * registered listeners with the row and column.
 */
package com.norsavia.utils.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Shows a button in the edited cell. Pressing it ends the edit and tells each listener the row
 * and column.
 */
public class ButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * One button serves every cell; each getTableCellEditorComponent call resets its text and the
     * stored row and column.
     */
    private final JButton button = new JButton();
    private final List<ButtonTableCellActionListener> listeners = new ArrayList<>();
    private Object value;
    private int row;
    private int col;

    public ButtonTableCellEditor() {
        button.addActionListener(e -> {
            // Editing stops before the listeners run, so the table has already taken back the
            // unchanged value when they act.
            fireEditingStopped();
            // Iterating over a copy lets a listener add listeners without a
            // ConcurrentModificationException.
            for (ButtonTableCellActionListener l : new ArrayList<>(listeners)) {
                l.buttonTableCellActionPerformed(this, row, col);
            }
        });
    }

    public void addButtonTableCellActionListener(ButtonTableCellActionListener l) {
        listeners.add(l);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        this.row = row;
        this.col = column;
        button.setText(value == null ? "" : value.toString());
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        // The value comes back untouched, so a click never changes the cell's data.
        return value;
    }
}
