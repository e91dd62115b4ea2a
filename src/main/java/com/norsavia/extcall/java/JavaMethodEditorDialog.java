/*
 * Lets the user change a JavaMethod's fields and applies them only when every check passes. The
 * constructor builds the widgets, then initialize loads the method into them and wraps new lists
 * of parameter copies in the two table models. Add and Remove change those lists and fire table
 * events. OK first commits any open cell edit, then checks the name against Java syntax and
 * against the names of the class's other methods. Only after that does it write everything to the
 * method and record APPROVE_OPTION. The caller reads getReturnValue once the modal dialog has been
 * disposed.
 */
package com.norsavia.extcall.java;

import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.CallParamTableModel;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParamInfo;
import com.norsavia.extcall.ReturnParamTableModel;
import com.norsavia.utils.ui.GDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.lang.model.SourceVersion;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edits one JavaMethod of a CustomClass: its name, description, call parameters, return
 * parameters and code. The tables edit copies of the parameters, so the method changes only when
 * OK is pressed; Cancel and the window close box leave it as it was.
 */
@SuppressWarnings("serial")
public class JavaMethodEditorDialog extends GDialog {

    // Values returned by getReturnValue. Any close other than OK reports CANCEL_OPTION.
    public static final int APPROVE_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    /**
     * Read in OK to check the names of sibling methods; this dialog never changes it.
     */
    CustomClass         customClass;
    /**
     * The method being edited; it is written only in okBActionPerformed, after all checks pass.
     */
    JavaMethod          method;
    /**
     * Set in initialize; their lists are the working copies that OK turns into the method's
     * arrays.
     */
    CallParamTableModel callParamModel;
    ReturnParamTableModel returnParamModel;

    /**
     * Becomes APPROVE_OPTION only at the end of a successful OK.
     */
    private int returnValue = CANCEL_OPTION;

    /**
     * Edits the given method, which belongs to (or is about to be added to) the given class.
     */
    public JavaMethodEditorDialog(
            final Window parent,
            final CustomClass customClass,
            final JavaMethod method) {
        // DOCUMENT_MODAL blocks input to the windows of the parent's document while this dialog is
        // shown, leaving other top-level windows usable.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

        this.customClass = customClass;
        this.method = method;

        // The order matters. initialize fills widgets that initComponents creates, and
        // initComponents packs the dialog, so centring on the parent afterwards uses its final
        // size.
        initComponents();

        initialize();

        setLocationRelativeTo(parent);
    }

    /**
     * @return APPROVE_OPTION if the edits were applied with OK, CANCEL_OPTION otherwise.
     */
    public int getReturnValue() {
        return returnValue;
    }


    private void initComponents() {

        propsPanel = new JPanel();
        nameL = new JLabel();
        nameTF = new JTextField();
        descL = new JLabel();
        descTF = new JTextField();
        centerPanel = new JPanel();
        callPanel = new JPanel();
        callScrollPane = new JScrollPane();
        callTable = new JTable();
        callButtonPanel = new JPanel();
        addCallB = new JButton();
        removeCallB = new JButton();
        returnPanel = new JPanel();
        returnScrollPane = new JScrollPane();
        returnTable = new JTable();
        returnButtonPanel = new JPanel();
        addReturnB = new JButton();
        removeReturnB = new JButton();
        codePanel = new JPanel();
        codeScrollPane = new JScrollPane();
        codeTA = new JTextArea();
        buttonPanel = new JPanel();
        okB = new JButton();
        cancelB = new JButton();

        // The close box only disposes, so returnValue keeps its initial CANCEL_OPTION and the
        // method stays untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The preferred size is set before pack, so pack sizes the window to 800 by 600 rather
        // than to the components' own preferences.
        setPreferredSize(new Dimension(800, 600));

        propsPanel.setLayout(new GridBagLayout());
        // Labels sit in column 0 at their natural width, and fields take column 1 and all the
        // extra width. With gridy left relative, each label and field pair takes the next free
        // row.
        GridBagConstraints labelC = new GridBagConstraints();
        labelC.anchor = GridBagConstraints.WEST;
        labelC.gridx = 0;
        GridBagConstraints fieldC = new GridBagConstraints();
        fieldC.fill = GridBagConstraints.HORIZONTAL;
        fieldC.weightx = 1.0;
        fieldC.gridx = 1;

        nameL.setText("Name :");
        propsPanel.add(nameL, labelC);
        propsPanel.add(nameTF, fieldC);

        descL.setText("Description :");
        propsPanel.add(descL, labelC);
        propsPanel.add(descTF, fieldC);

        getContentPane().add(propsPanel, BorderLayout.NORTH);

        // One column with as many rows as panels, so call parameters, return parameters and code
        // each get a third of the height.
        centerPanel.setLayout(new GridLayout(0, 1));

        callPanel.setBorder(BorderFactory.createTitledBorder("Call Parameters"));
        callPanel.setLayout(new BorderLayout());
        callScrollPane.setViewportView(callTable);
        callPanel.add(callScrollPane, BorderLayout.CENTER);

        callButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        addCallB.setText("Add");
        addCallB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                addCallBActionPerformed(evt);
            }
        });
        callButtonPanel.add(addCallB);

        removeCallB.setText("Remove");
        removeCallB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                removeCallBActionPerformed(evt);
            }
        });
        callButtonPanel.add(removeCallB);

        callPanel.add(callButtonPanel, BorderLayout.SOUTH);
        centerPanel.add(callPanel);

        returnPanel.setBorder(BorderFactory.createTitledBorder("Return Parameters"));
        returnPanel.setLayout(new BorderLayout());
        returnScrollPane.setViewportView(returnTable);
        returnPanel.add(returnScrollPane, BorderLayout.CENTER);

        returnButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        addReturnB.setText("Add");
        addReturnB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                addReturnBActionPerformed(evt);
            }
        });
        returnButtonPanel.add(addReturnB);

        removeReturnB.setText("Remove");
        removeReturnB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                removeReturnBActionPerformed(evt);
            }
        });
        returnButtonPanel.add(removeReturnB);

        returnPanel.add(returnButtonPanel, BorderLayout.SOUTH);
        centerPanel.add(returnPanel);

        codePanel.setBorder(BorderFactory.createTitledBorder("Code"));
        codePanel.setLayout(new BorderLayout());
        codeScrollPane.setViewportView(codeTA);
        codePanel.add(codeScrollPane, BorderLayout.CENTER);
        centerPanel.add(codePanel);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okB.setText("OK");
        okB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                okBActionPerformed(evt);
            }
        });
        buttonPanel.add(okB);

        cancelB.setText("Cancel");
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                cancelBActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelB);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Lays the window out at its preferred size; it must come after all components are added.
        pack();
    }


    /**
     * Fills the fields from the method. The tables get copies of its parameters, so nothing the
     * user types reaches the method before OK.
     */
    private void initialize() {
        nameTF.setText(method.getName());
        descTF.setText(method.getDescription());
        // The code text is loaded as is and is not checked anywhere in this dialog.
        codeTA.setText(method.getMethodCode());

        callParamModel = new CallParamTableModel(new ArrayList<>());
        for(CallParamInfo param : method.getCallParameters())
            callParamModel.params.add(new CallParamInfo(param));
        // setModel rebuilds the table's columns from the model, so the combo box editor must be
        // installed after it; an editor set earlier would be dropped.
        callTable.setModel(callParamModel);
        // The combo box offers every ExtValueType, so the type is picked from a list, not typed.
        callTable.getColumnModel().getColumn(CallParamTableModel.VALUE_TYPE_COLUMN).setCellEditor(new DefaultCellEditor(new JComboBox<>(ExtValueType.values())));

        returnParamModel = new ReturnParamTableModel(new ArrayList<>());
        for(ReturnParamInfo param : method.getReturnParameters())
            returnParamModel.params.add(new ReturnParamInfo(param));
        returnTable.setModel(returnParamModel);
        // Column 2 is the value type column of ReturnParamTableModel.
        returnTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<>(ExtValueType.values())));
    }



    private void addCallBActionPerformed(final ActionEvent evt) {
        // The list belongs to the model, so the table learns of the new blank row only through the
        // event fired next.
        callParamModel.params.add(new CallParamInfo());
        callParamModel.fireTableDataChanged();
    }


    private void removeCallBActionPerformed(final ActionEvent evt) {
        int row = callTable.getSelectedRow();
        // With no row selected, getSelectedRow gives -1 and nothing is removed.
        if(row < 0) return;

        // Discards any open edit first, so its text is never written to a row that has been
        // removed or shifted.
        if(callTable.isEditing()) callTable.getCellEditor().cancelCellEditing();
        // getSelectedRow gives the lowest selected row, so only one row goes per press even when
        // several are selected.
        callParamModel.params.remove(row);
        callParamModel.fireTableDataChanged();
    }


    private void addReturnBActionPerformed(final ActionEvent evt) {
        returnParamModel.params.add(new ReturnParamInfo());
        returnParamModel.fireTableDataChanged();
    }


    private void removeReturnBActionPerformed(final ActionEvent evt) {
        int row = returnTable.getSelectedRow();
        if(row < 0) return;

        if(returnTable.isEditing()) returnTable.getCellEditor().cancelCellEditing();
        returnParamModel.params.remove(row);
        returnParamModel.fireTableDataChanged();
    }


    /**
     * Refuses a name that is not a valid Java identifier or that another method of the class
     * already has, leaving the dialog open. Otherwise writes every field to the method.
     */
    private void okBActionPerformed(final ActionEvent evt) {
        // A cell still being edited holds its text in the editor, not in the model. A cell whose
        // text the editor refuses (a number that does not parse) keeps the dialog open.
        if(callTable.isEditing() && !callTable.getCellEditor().stopCellEditing()) return;
        if(returnTable.isEditing() && !returnTable.getCellEditor().stopCellEditing()) return;

        // The name is trimmed, so "  run " is checked and stored as "run".
        String name = nameTF.getText().trim();
        // isIdentifier refuses an empty name and one such as "2x"; isKeyword also refuses reserved
        // words and the literals true, false and null.
        if(!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
            JOptionPane.showMessageDialog(this, "\"" + name + "\" is not a valid Java function name.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The edited method is skipped by reference, so it may keep its own name. The match is
        // case-sensitive, so "run" and "Run" may both exist.
        for(JavaMethod meth : customClass.getMethods()) {
            if(meth != method && meth.getName().equals(name)) {
                JOptionPane.showMessageDialog(this, "Function name \"" + name + "\" already in use. Use a different name.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Nothing is written before every check has passed, so a refused OK leaves the method
        // unchanged.
        method.setName(name);
        // The description is stored untrimmed, unlike the name.
        method.setDescription(descTF.getText());
        // The arrays hold the edited parameter objects themselves, not further copies.
        method.setCallParameters(callParamModel.params.toArray(new CallParamInfo[0]));
        method.setReturnParameters(returnParamModel.params.toArray(new ReturnParamInfo[0]));
        method.setMethodCode(codeTA.getText());

        returnValue = APPROVE_OPTION;
        dispose();
    }


    private void cancelBActionPerformed(final ActionEvent evt) {
        // Cancel discards all edits, since only the dialog's own fields and copies were changed.
        returnValue = CANCEL_OPTION;
        dispose();
    }


    /**
     * Widgets created in initComponents; after construction only the text fields, the code area
     * and the tables are read.
     */
    private JButton     addCallB;
    private JButton     addReturnB;
    private JPanel      buttonPanel;
    private JPanel      callButtonPanel;
    private JPanel      callPanel;
    private JScrollPane callScrollPane;
    private JTable      callTable;
    private JButton     cancelB;
    private JPanel      centerPanel;
    private JPanel      codePanel;
    private JScrollPane codeScrollPane;
    private JTextArea   codeTA;
    private JLabel      descL;
    private JTextField  descTF;
    private JLabel      nameL;
    private JTextField  nameTF;
    private JButton     okB;
    private JPanel      propsPanel;
    private JButton     removeCallB;
    private JButton     removeReturnB;
    private JPanel      returnButtonPanel;
    private JPanel      returnPanel;
    private JScrollPane returnScrollPane;
    private JTable      returnTable;
}
