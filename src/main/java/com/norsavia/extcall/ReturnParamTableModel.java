/*
 * Shows a caller-owned list of ReturnParamInfo as a three-column table of name, description and
 * value type, and writes each cell edit back into the matching object. As with
 * CallParamTableModel, the list is public so the dialogs add and remove rows and fire the events.
 */
package com.norsavia.extcall;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the function editors: one row per return parameter of the list, with its name,
 * description and value type. Edits go straight into the list's items.
 */
public class ReturnParamTableModel extends AbstractTableModel {

    private static final String[] COLUMN_NAMES = new String[] {"Name", "Description", "Value Type"};

    public final List<ReturnParamInfo> params;

    public ReturnParamTableModel(List<ReturnParamInfo> params) {
        this.params = params;
    }

    @Override
    public int getRowCount() {
        return params.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ReturnParamInfo param = params.get(rowIndex);
        if(columnIndex == 0)
            return param.getName();
        if(columnIndex == 1)
            return param.getDescription();
        // Any column other than 0 and 1 is read here, and written in setValueAt, as the value
        // type.
        return param.getValueType();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ReturnParamInfo param = params.get(rowIndex);
        // Names are stored trimmed, so " x " becomes "x"; the description is kept as typed.
        if(columnIndex == 0)
            param.setName(((String) value).trim());
        else if(columnIndex == 1)
            param.setDescription((String) value);
        else
            param.setValueType((ExtValueType) value);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 2 holds ExtValueType values; the dialogs give it a combo box editor of them.
        return columnIndex == 2 ? ExtValueType.class : String.class;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
