/*
 * Shows a modal dialog that lists one CustomClass's methods in a read-only table and lets the user
 * add, edit or remove them through JavaMethodEditorDialog. The constructor builds the widgets,
 * then stores the class, then installs CustomClassTableModel. That model reads the class's methods
 * on every call, so the table mirrors the class once an event is fired. Each button handler
 * changes the class and then fires a table event to repaint. Double-clicking a selected row opens
 * the same editor as the Edit button.
 */
package com.norsavia.extcall.java;

import com.norsavia.utils.ui.GDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class CustomClassEditorDialog extends GDialog {

    /**
     * Edits are applied to this object as they happen; Close only disposes the dialog.
     */
    CustomClass         customClass;
    CustomClassTableModel tableModel;

    /**
     * Modifies the given custom class.
     */
    public CustomClassEditorDialog(
            final Window parent,
            final CustomClass customClass) {
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

        // The placeholder model built here never touches customClass, so building the components
        // before the field is set is harmless.
        initComponents();

        // Must be set before initialize(), because the real table model dereferences customClass
        // whenever the table asks for its row count.
        this.customClass = customClass;

        initialize();

        setLocationRelativeTo(parent);
    }


    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        funcTable = new JTable();
        jPanel2 = new JPanel();
        addFuncB = new JButton();
        editFuncB = new JButton();
        removeFuncB = new JButton();
        jPanel3 = new JPanel();
        cancelB = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(400, 300));

        jPanel1.setBorder(BorderFactory.createTitledBorder("Functions"));
        jPanel1.setLayout(new BorderLayout());

        // Placeholder four-by-four model of empty cells; initialize() replaces it once customClass
        // is available.
        funcTable.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(funcTable);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        addFuncB.setText("Add");
        addFuncB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                addFuncBActionPerformed(evt);
            }
        });
        jPanel2.add(addFuncB);

        editFuncB.setText("Edit");
        editFuncB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                editFuncBActionPerformed(evt);
            }
        });
        jPanel2.add(editFuncB);

        removeFuncB.setText("Remove");
        removeFuncB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                removeFuncBActionPerformed(evt);
            }
        });
        jPanel2.add(removeFuncB);

        jPanel1.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

        cancelB.setText("Close");
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                cancelBActionPerformed(evt);
            }
        });
        jPanel3.add(cancelB);

        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        pack();
    }


    private void initialize() {
        tableModel = new CustomClassTableModel();
        funcTable.setModel(tableModel);
        funcTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The Edit handler never reads its event argument, so null is passed when a
                // double-click on a selected row reuses it.
                if(e.getClickCount()==2 && funcTable.getSelectedRow()!=-1) editFuncBActionPerformed(null);
            }
        });
    }



    private void addFuncBActionPerformed(final ActionEvent evt) {
        JavaMethod newMethod = new JavaMethod();
        JavaMethodEditorDialog dialog = new JavaMethodEditorDialog(this, customClass, newMethod);
        dialog.setVisible(true);

        // The new method is added only when the editor reports approval and is discarded
        // otherwise. If addMethod throws, the error is logged and shown, and the table is not
        // refreshed.
        if(JavaMethodEditorDialog.APPROVE_OPTION==dialog.getReturnValue()) {
            try {
                customClass.addMethod(newMethod);
                tableModel.fireTableDataChanged();
            } catch(Exception ex) {
                ex.printStackTrace(System.err);
                JOptionPane.showMessageDialog(this, "Error adding Java function: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    private void editFuncBActionPerformed(final ActionEvent evt) {
        int row = funcTable.getSelectedRow();
        if(row>=0) {
            JavaMethodEditorDialog dialog = new JavaMethodEditorDialog(this, customClass, customClass.getMethod(row));
            dialog.setVisible(true);
            // The method object is edited in place, so the row is refreshed once setVisible
            // returns, whether or not the edit was approved.
            tableModel.fireTableRowsUpdated(row, row);
        }
    }


    private void removeFuncBActionPerformed(final ActionEvent evt) {
        // No row sorter is installed, so view indices equal model indices, which are positions in
        // customClass.getMethods().
        int []selIndices = funcTable.getSelectedRows();
        if(selIndices==null || selIndices.length==0) return;

        customClass.removeMethods(selIndices);

        // A whole-table event is needed because the row count shrinks.
        tableModel.fireTableDataChanged();
    }



    private void cancelBActionPerformed(final ActionEvent evt) {
        dispose();
    }


    /**
     * Keeps no cached rows and fetches customClass.getMethods() on every call, so it always
     * reflects the class's current state.
     */
    class CustomClassTableModel extends AbstractTableModel {

        String[] columnNames = new String[] {"Function Name", "Description"};

        public int getRowCount() {
            return customClass.getMethods().length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 shows the method name; any other column, which here can only be column 1,
            // shows its description.
            if(columnIndex==0)
                return customClass.getMethods()[rowIndex].getName();
            return customClass.getMethods()[rowIndex].getDescription();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }
    }


    /**
     * Widgets created in initComponents(); they stay null until it runs.
     */
    private JButton     addFuncB;
    private JButton     cancelB;
    private JButton     editFuncB;
    private JTable      funcTable;
    private JPanel      jPanel1;
    private JPanel      jPanel2;
    private JPanel      jPanel3;
    private JScrollPane jScrollPane1;
    private JButton     removeFuncB;
}
