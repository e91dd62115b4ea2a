/*
 * Shows a caller-owned list of CallParamInfo as a twelve-column table and writes each cell edit
 * back into the matching object. The column order is fixed in three places: COLUMN_NAMES,
 * COLUMN_CLASSES and the switch cases of getValueAt and setValueAt. A column that is added or
 * moved must change all of them together. The list stays public so the dialogs can add and remove
 * rows themselves, and they must then fire the table event. Subclasses narrow isCellEditable per
 * row.
 */
package com.norsavia.extcall;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the function editors: one row per call parameter of the list, with every
 * CallParamInfo field. Enum values show as a comma-separated list, and an unset (NaN) minimum,
 * maximum or step shows as an empty cell. Edits go straight into the list's items.
 */
public class CallParamTableModel extends AbstractTableModel {

    /**
     * Only the columns that callers refer to get a constant; Name (0), Description (1), Default
     * Value (8) and Optional (11) are used by index alone.
     */
    public static final int VALUE_TYPE_COLUMN = 2;
    public static final int ENUM_VALUES_COLUMN = 3;
    public static final int MIN_COLUMN = 4;
    public static final int MAX_COLUMN = 5;
    public static final int STEP_COLUMN = 6;
    public static final int USE_VARIABLE_COLUMN = 7;
    public static final int FILE_EXT_COLUMN = 9;
    public static final int FILE_EXT_DESC_COLUMN = 10;

    private static final String[] COLUMN_NAMES = new String[] {"Name", "Description", "Value Type", "Enum Values", "Min", "Max", "Step",
            "Use Variable", "Default Value", "File Ext", "File Ext Description", "Optional"};
    /**
     * Double for Min, Max and Step gives those cells a number editor, and Boolean for Use Variable
     * and Optional gives check boxes.
     */
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {String.class, String.class, ExtValueType.class, String.class, Double.class,
            Double.class, Double.class, Boolean.class, String.class, String.class, String.class, Boolean.class};

    public final List<CallParamInfo> params;

    public CallParamTableModel(List<CallParamInfo> params) {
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
        CallParamInfo param = params.get(rowIndex);
        switch(columnIndex) {
            case 0: return param.getName();
            case 1: return param.getDescription();
            case 2: return param.getValueType();
            // A null array and an empty one both show as an empty cell; {"a", "b"} shows as "a,
            // b".
            case 3: return param.getEnumValues() == null ? "" : String.join(", ", param.getEnumValues());
            case 4: return Double.isNaN(param.getMinValue()) ? null : param.getMinValue();
            case 5: return Double.isNaN(param.getMaxValue()) ? null : param.getMaxValue();
            case 6: return Double.isNaN(param.getStepValue()) ? null : param.getStepValue();
            case 7: return param.isUseGriffinVariable();
            case 8: return param.getDefaultValue();
            case 9: return param.getFileExt();
            case 10: return param.getFileExtDesc();
            // Column 11, Optional, and any index past the named ones fall here.
            default: return param.isOptional();
        }
    }

    /**
     * The whole row is refreshed, as the type and the variable choice may change which of its
     * cells an editor lets the user edit.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        CallParamInfo param = params.get(rowIndex);
        switch(columnIndex) {
            case 0: param.setName(((String) value).trim()); break;
            case 1: param.setDescription((String) value); break;
            case 2: param.setValueType((ExtValueType) value); break;
            case 3:
                // Example: " a , b " trims to "a , b", splits into "a " and " b", and stores {"a",
                // "b"}. An empty or blank cell stores an empty array, not null. A comma at the
                // very end adds no item, but "a,,b" keeps an empty middle item.
                String text = ((String) value).trim();
                param.setEnumValues(text.isEmpty() ? new String[0] : Arrays.stream(text.split(",")).map(String::trim).toArray(String[]::new));
                break;
            // A null from the editor, meaning an emptied cell, stores NaN, which getValueAt shows
            // as empty again; the cast expects the Double that getColumnClass declares.
            case 4: param.setMinValue(value == null ? Double.NaN : (Double) value); break;
            case 5: param.setMaxValue(value == null ? Double.NaN : (Double) value); break;
            case 6: param.setStepValue(value == null ? Double.NaN : (Double) value); break;
            case 7: param.setUseGriffinVariable((Boolean) value); break;
            case 8: param.setDefaultValue((String) value); break;
            case 9: param.setFileExt((String) value); break;
            case 10: param.setFileExtDesc((String) value); break;
            default: param.setOptional((Boolean) value); break;
        }
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
