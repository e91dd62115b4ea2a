/*
 * Lets the user choose which of a set of column names to include and in what order, using two
 * lists backed by the availableModel and selectedModel fields. The constructor splits the names
 * between the two models, the Select and Remove buttons move entries between them, and Move Up and
 * Move Down reorder the selected list. OK copies the selected list into selectedColumns and
 * records RET_OK, while Cancel or closing the window records RET_CANCEL. Because the dialog is
 * modal, a caller shows it and, once setVisible returns, reads getReturnStatus and
 * selectedColumns.
 */
package com.norsavia.utils.ui;

import com.norsavia.utils.text.TextUtils;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * A dialog for selecting which columns to include and in what order
 * 
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ColumnsConfigureDialog extends JDialog {
    // Values returned by getReturnStatus; returnStatus starts as RET_CANCEL, so only the OK button
    // yields RET_OK.
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    
    // Backing data for the two JLists; the button handlers change these models and the lists
    // redraw from them.
    DefaultListModel availableModel;
    DefaultListModel selectedModel;

    /**
     * Create a new ColumnsConfigureDialog object
     * 
     * @param parent Parent dialog that launched this dialog
     * @param completeNames Array of all column names
     * @param selectedNames Array of initially selected column names.
     */
    public ColumnsConfigureDialog(Dialog parent, String[] completeNames, String[] selectedNames) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until doClose
        // hides it.
        super(parent, true);
        // Must run before the models are attached below, since it is what creates availableJList
        // and selectedColumnsJList.
        initComponents();
                
        // Initialize the columns lists
        availableModel = new DefaultListModel();
        selectedModel = new DefaultListModel();

        final ArrayList<String> tmpList = new ArrayList();
        
        // completeNames must be non-null in both branches. With selectedNames given, selected
        // entries follow selectedNames order and available entries follow completeNames order.
        if (selectedNames != null) {
            // Add the initial selected columns
            for (int i = 0; i < selectedNames.length; i++) {

                // Ensure the selected columns are in the complete list
                if (TextUtils.IsStringInArrayNoCase(selectedNames[i], completeNames)) {
                    // Names the check does not find in completeNames are dropped; those kept keep
                    // their spelling from selectedNames and are also gathered in tmpList.
                    selectedModel.addElement(selectedNames[i]);
                    tmpList.add(selectedNames[i]);
                }
            }

            // Only the names that passed the check go into tmpSelNames, so completeNames {A, B, C}
            // with selectedNames {C, X} gives selected [C] and available [A, B].
            final String[] tmpSelNames = tmpList.toArray(new String[tmpList.size()]);

            // Add the rest of the columns to the available columns list
            for (int i = 0; i < completeNames.length; i++) {
                if (!TextUtils.IsStringInArrayNoCase(completeNames[i], tmpSelNames)) {
                    availableModel.addElement(completeNames[i]);
                }
            }

        } else {
            // Entire set of columns is currently being included
            for (int i = 0; i < completeNames.length; i++) {
                // A null selectedNames selects every column in completeNames order and leaves the
                // available list empty.
                selectedModel.addElement(completeNames[i]);
            }
        }

        
        availableJList.setModel(availableModel);
        selectedColumnsJList.setModel(selectedModel);
        
    }
    
    /**
     * Gets the dialog's return status
     * 
     * @return Dialog's return status
     */
    public int getReturnStatus() {
        // Meant to be read after the modal setVisible(true) returns; it stays RET_CANCEL unless OK
        // was pressed.
        return returnStatus;
    }

    // Generated code for dialog
    private void initComponents() {
        // Builds the widgets and layouts only; the list models are attached later by the
        // constructor.
        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jScrollPane3 = new JScrollPane();
        availableJList = new JList();
        selectButton = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        selectedColumnsJList = new JList();
        removeButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        cancelButton = new JButton();
        okButton = new JButton();

        // Closing the window from its frame is treated the same as Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // One row with any number of columns, so the Available and Selected panels sit side by
        // side at equal width.
        jPanel1.setLayout(new GridLayout(1, 0));

        jPanel4.setBorder(BorderFactory.createTitledBorder("Available"));

        jScrollPane3.setViewportView(availableJList);

        selectButton.setText("Select ->");
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        // The scroll pane fills the panel and stretches with it, with the Select button
        // right-aligned below.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(selectButton))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectButton))
        );

        jPanel1.add(jPanel4);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Selected Columns"));

        jScrollPane1.setViewportView(selectedColumnsJList);

        removeButton.setText("<- Remove");
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        upButton.setText("Move Up");
        upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        downButton.setText("Move Down");
        downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Move Up, Move Down and Remove sit in one right-aligned row under the selected list.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(upButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(downButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(removeButton)
                    .addComponent(upButton)
                    .addComponent(downButton)))
        );

        jPanel1.add(jPanel2);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // OK and Cancel are right-aligned below the two panels; the stretchable leading gap,
        // preferred at 442, absorbs any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(442, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes set in the layouts above.
        pack();
    }

    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }
    
    // Moves every highlighted available name to the end of the selected list, keeping the order
    // they have in the list.
    private void selectButtonActionPerformed(ActionEvent evt) {
        final List vals = availableJList.getSelectedValuesList();

        // Nothing highlighted means nothing to move.
        if ((vals == null) || (vals.size() < 1)) { return; }

        for (int i = 0; i < vals.size(); i++) {
            // removeElement drops only the first equal entry, so a name listed twice leaves its
            // later copy behind.
            availableModel.removeElement(vals.get(i));
            selectedModel.addElement(vals.get(i));
        }
        
    }
    
    // Mirror of the select handler: highlighted names are appended to the end of the available
    // list, so they do not go back to their place in completeNames order.
    private void removeButtonActionPerformed(ActionEvent evt) {
        final List vals = selectedColumnsJList.getSelectedValuesList();

        if ((vals == null) || (vals.size() < 1)) { return; }

        for (int i = 0; i < vals.size(); i++) {
            selectedModel.removeElement(vals.get(i));
            availableModel.addElement(vals.get(i));
        }
        
    }
    
    /**
     * Array of columns selected in this dialog
     */
    public String[] selectedColumns = null;
        
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JList availableJList;
    private JButton cancelButton;
    private JButton downButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JButton okButton;
    private JButton removeButton;
    private JButton selectButton;
    private JList selectedColumnsJList;
    private JButton upButton;
    // End of variables declaration//GEN-END:variables

    private void okButtonActionPerformed(ActionEvent evt) {
        // Snapshot of the selected list in its displayed order, which is the column order the
        // caller receives.
        final Object[] vals = selectedModel.toArray();
        
        // An empty selected list yields an empty array; selectedColumns stays null only when OK is
        // never pressed.
        selectedColumns = new String[vals.length];
        
        for (int i = 0; i < vals.length; i++) {
            // Each entry is stored trimmed, so " A " becomes "A".
            selectedColumns[i] = vals[i].toString().trim();
        }

        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void upButtonActionPerformed(ActionEvent evt) {
        // getSelectedIndex gives the lowest highlighted index, or -1 when none is highlighted, so
        // with several rows highlighted only the first one moves.
        final int row = selectedColumnsJList.getSelectedIndex();

        // Stops at -1 (no selection) and at 0 (already at the top).
        if (row < 1) { return; }
        
        final String val = selectedModel.remove(row).toString();
        // Removes and then reinserts the entry one place earlier, so row 3 becomes index 2 and the
        // entry that was at 2 shifts to 3.
        selectedModel.add(row - 1, val);
        // Re-highlights the moved entry so repeated clicks keep moving the same name.
        selectedColumnsJList.setSelectedIndex(row - 1);
    }

    private void downButtonActionPerformed(ActionEvent evt) {
        final int row = selectedColumnsJList.getSelectedIndex();

        // Stops when nothing is selected or when the entry is already last.
        if ((row < 0) || (row == (selectedModel.size() - 1))) { return ; }

        final String val = selectedModel.remove(row).toString();
        // After the removal the list is one shorter, so inserting at row + 1 puts the entry just
        // after its former next neighbour; index 1 of [A, B, C] gives [A, C, B].
        selectedModel.add(row + 1, val);
        selectedColumnsJList.setSelectedIndex(row + 1);
    }

    // The status is stored before hiding, because hiding returns control to the caller blocked in
    // setVisible(true).
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        // dispose releases the window's native resources, while the fields stay readable
        // afterwards.
        dispose();
    }

    // This default covers every way of closing the dialog other than OK.
    private int returnStatus = RET_CANCEL;

}
