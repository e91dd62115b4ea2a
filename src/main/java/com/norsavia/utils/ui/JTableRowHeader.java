/*
 * A one-column table that serves as a row header beside a content table. It shares the content
 * table's model, row count and row heights, and shows either a name per row, one repeated name, or
 * blank text. Selecting rows in the header selects those whole rows in the content table, and a
 * single click also notifies listeners added with addListSelectionListener. A property listener on
 * the content table follows model and row-height changes. Once the header sits in a viewport, it
 * moves the scroll pane's vertical bar to that viewport's position.
 */
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JTableRowHeader extends JTable
        implements ChangeListener, PropertyChangeListener {

    private final JTable contentTable;
    private final String firstColumnName;
    private final String[] rowNames;
    private final String rowName;
    RowHeaderRenderer rowRenderer;

    public JTableRowHeader(JTable table, String[] rowNames, String firstColumnName) {
        // A null name is stored as empty so that updateRowWidth can measure it.
        this.firstColumnName = firstColumnName == null ? "" : firstColumnName;
        this.contentTable = table;
        this.rowName = null;
        // Each constructor sets exactly one of rowNames and rowName, and getValueAt checks them in
        // that order.
        this.rowNames = rowNames;
        initialize();
    }

    public JTableRowHeader(JTable table, String rowName, String firstColumnName) {
        this.firstColumnName = firstColumnName == null ? "" : firstColumnName;
        this.contentTable = table;
        this.rowName = rowName;
        this.rowNames = null;
        initialize();
    }

    private void initialize() {
        setFocusable(false);
        // Must come before updateModel; otherwise setModel would create a column for every content
        // column. The single column is added by hand below.
        setAutoCreateColumnsFromModel(false);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
        updateModel();
        updateRowHeight();

        // No model index is set, so the column uses index 0; getValueAt ignores the column anyway.
        TableColumn column = new TableColumn();
        column.setHeaderValue("");
        addColumn(column);
        rowRenderer = new RowHeaderRenderer(this);
        column.setCellRenderer(rowRenderer);
        // The width comes from the widest of the first column name and the row names, measured in
        // the content header's font.
        updateRowWidth();
        setPreferredScrollableViewportSize(getPreferredSize());
        getTableHeader().setReorderingAllowed(false);
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) { // ignore transition state
                return;
            }
            // clear content table selection
            ListSelectionModel rowSelModel = contentTable.getSelectionModel();
            rowSelModel.clearSelection();
            // select all columns in selected rows
            ListSelectionModel colSelModel = contentTable.getColumnModel().getSelectionModel();

            int[] rows = getSelectedRows();

            if (rows.length > 0) {
                int numCols = contentTable.getColumnCount();
                // Selecting every column index makes each chosen row look fully selected. When no
                // header rows are selected, the content table stays cleared.
                colSelModel.addSelectionInterval(0, numCols - 1);
            }

            // Each row becomes its own interval, so rows 1 and 3 are selected without row 2.
            for (int r : rows) {
                rowSelModel.addSelectionInterval(r, r);
            }
        });
        contentTable.addPropertyChangeListener(this);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Without listeners the click is ignored. With listeners, a single click on a
                // selected row fires one event whose first and last index are both that row.
                if (actionListeners.isEmpty()) {
                    return;
                }
                if (e.getClickCount() == 1) {
                    int row = getSelectedRow();
                    if (row >= 0) {
                        notifyListSelectionListener(row);
                    }
                }
            }
        });
    }

    /**
     * Kept apart from JTable's own selection listeners. These hear only mouse clicks through
     * notifyListSelectionListener, not keyboard or programmatic selection.
     */
    ArrayList<ListSelectionListener> actionListeners
            = new ArrayList<>();

    public void addListSelectionListener(ListSelectionListener listener) {
        actionListeners.add(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        actionListeners.remove(listener);
    }

    private void notifyListSelectionListener(int row) {
        actionListeners.forEach((l) -> {
            // The event source is the header, and isAdjusting is false.
            l.valueChanged(new ListSelectionEvent(
                    JTableRowHeader.this, row, row, false));
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The viewport exists only once the header has a parent, so it is hooked here rather than
        // in the constructor. A header outside a viewport gets no scroll syncing.
        Component c = getParent();
        if (c instanceof JViewport) {
            ((JViewport) c).addChangeListener(this);
        }
    }

    @Override
    public int getRowCount() {
        // Delegating row count and per-row height keeps header rows lined up with content rows,
        // even for rows with their own height.
        return contentTable.getRowCount();
    }

    @Override
    public int getRowHeight(int row) {
        return contentTable.getRowHeight(row);
    }

    public void setTextHorizontalAlign(int align) {
        // The renderer is this table's own header renderer, so the alignment also applies to the
        // blank header cell above the names. The constructor starts it centred.
        rowRenderer.setHorizontalAlignment(align);
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (rowNames != null) {
            // The row must be below rowNames.length, because getRowCount follows the content
            // table.
            return rowNames[row];
        } else if (rowName != null) {
            return rowName;
        }
        // Blank when neither name source was given.
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Keep the vertical scroll bar in step with the
        // row header viewport's position
        JViewport viewport = (JViewport) e.getSource();
        // The viewport's parent must be a JScrollPane, as it is when the header is a scroll pane's
        // row header view; scrolling the header then drives the main vertical bar.
        JScrollPane scrollPane = (JScrollPane) viewport.getParent();
        scrollPane.getVerticalScrollBar().setValue(viewport.getViewPosition().y);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Keep the row header in sync with the content table
        if ("rowHeight".equals(e.getPropertyName())) {
            // Only the uniform row height is copied here; per-row heights are read live through
            // getRowHeight(int).
            updateRowHeight();
        }
        if ("model".equals(e.getPropertyName())) {
            // setModel keeps the single hand-made column because automatic column creation is off.
            updateModel();
        }
    }

    private void updateRowWidth() {
        FontMetrics fm = contentTable.getTableHeader().getFontMetrics(contentTable.getTableHeader().getFont());

        int maxWidth = Math.max(20, fm.stringWidth(firstColumnName));

        if (rowNames != null) {
            for (String name : rowNames) {
                int strWidth = fm.stringWidth(name);
                if (maxWidth < strWidth) {
                    maxWidth = strWidth;
                }
            }
        }

        // A floor of 20 pixels plus 20 of padding: a widest name of 35 pixels gives 55, and short
        // or empty names give 40.
        getColumnModel().getColumn(0).setPreferredWidth(maxWidth + 20);
    }

    private void updateRowHeight() {
        setRowHeight(contentTable.getRowHeight());
    }

    private void updateModel() {
        setModel(contentTable.getModel());
    }

    private class RowHeaderRenderer implements TableCellRenderer {

        DefaultTableCellRenderer renderer;

        public RowHeaderRenderer(JTable tbl) {
            // Borrows this table's header renderer so that row names look like column headers; the
            // cast requires the look and feel to supply a DefaultTableCellRenderer.
            renderer = (DefaultTableCellRenderer) tbl.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        private void setHorizontalAlignment(int align) {
            renderer.setHorizontalAlignment(align);
        }
    }
}
