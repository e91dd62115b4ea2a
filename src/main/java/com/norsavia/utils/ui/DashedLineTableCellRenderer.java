/*
 * Shows a table cell's LineType through one shared DashedLineRenderer: each call sets the cell
 * value as its line type and returns that same component.
 */
package com.norsavia.utils.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer class for showing a DashedLineRenderer in a table cell
 * 
 */
public class DashedLineTableCellRenderer implements TableCellRenderer {

    DashedLineRenderer lineRenderer;
    
    public DashedLineTableCellRenderer() {
        lineRenderer = new DashedLineRenderer();
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be a LineType or null; any other type throws ClassCastException.
        lineRenderer.setLineType((LineType) value);
        return lineRenderer;
    }

}
