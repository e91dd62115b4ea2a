/*
 * Edits a PythonFunctionTemplate through working copies of its parameter lists, which the two
 * table models wrap directly. The call table's model locks cells that do not apply to a row's
 * value type. Rows are added or removed by changing the lists and firing a data-changed event. OK
 * commits an open cell edit and checks the name against Python identifier rules, the keyword list
 * and the file's other functions. Only then does it write the name, description and both parameter
 * arrays to the function. It reuses JavaMethodEditorDialog's return codes, so callers test both
 * dialogs the same way.
 */
package com.norsavia.extcall.python;

import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.CallParamTableModel;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParamInfo;
import com.norsavia.extcall.ReturnParamTableModel;
import com.norsavia.extcall.java.JavaMethodEditorDialog;
import com.norsavia.utils.ui.GDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Editor for one function of a Python file template: its name, description, call parameters and
 * return parameters. The edits are made on copies and reach the function only on OK.
 */
public class PythonFunctionTemplateDialog extends GDialog {
	/**
	 * Checked by exact, case-sensitive match, so "none" passes and "None" is refused.
	 */
	private static final String[] PYTHON_KEYWORDS = { "False", "None", "True", "and", "as", "assert", "async",
			"await", "break", "class", "continue", "def", "del", "elif", "else", "except", "finally", "for", "from",
			"global", "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try",
			"while", "with", "yield" };

	JTextField nameTF;
	JTextField descTF;
	JTable callParamTable;
	JTable returnParamTable;
	JButton addCallParamB;
	JButton removeCallParamB;
	JButton addReturnParamB;
	JButton removeReturnParamB;
	JButton okB;
	JButton cancelB;

	final PythonFileTemplate pythonFile;
	final PythonFunctionTemplate function;
	/**
	 * The models wrap these lists themselves, so any change to them must be followed by
	 * fireTableDataChanged on the matching model.
	 */
	final ArrayList<CallParamInfo> callParams = new ArrayList<>();
	final ArrayList<ReturnParamInfo> returnParams = new ArrayList<>();
	CallParamTableModel callParamModel;
	ReturnParamTableModel returnParamModel;
	int returnValue = JavaMethodEditorDialog.CANCEL_OPTION;

	/**
	 * Edits function, one of the functions of file or one about to be added to it.
	 * 
	 * @param parent the parent window
	 * @param file the file template whose other functions' names may not be reused
	 * @param function the function to edit
	 */
	public PythonFunctionTemplateDialog(Window parent, PythonFileTemplate file, PythonFunctionTemplate function) {
		super(parent, "Python Function", Dialog.ModalityType.DOCUMENT_MODAL);
		this.pythonFile = file;
		this.function = function;
		// Copies, so Cancel leaves the function as it was.
		for (CallParamInfo param : function.getCallParameters())
			this.callParams.add(new CallParamInfo(param));
		for (ReturnParamInfo ret : function.getReturnParameters())
			this.returnParams.add(new ReturnParamInfo(ret));
		// The lists are filled before initComponents, which wraps them in the models, and the text
		// fields exist only after it, so their text is set afterwards.
		initComponents();
		this.nameTF.setText(function.getName());
		this.descTF.setText(function.getDescription());
		setLocationRelativeTo(parent);
	}

	/**
	 * APPROVE_OPTION when closed with OK, otherwise CANCEL_OPTION (of JavaMethodEditorDialog).
	 */
	public int getReturnValue() {
		return this.returnValue;
	}

	private void initComponents() {
		this.nameTF = new JTextField(30);
		this.descTF = new JTextField(30);
		// A cell is editable only where PythonFunctionTemplate writes its option for the row's type.
		this.callParamModel = new CallParamTableModel(this.callParams) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				CallParamInfo param = this.params.get(rowIndex);
				ExtValueType type = param.getValueType();
				// Only DOUBLE, LONG and STRING rows take a variable or enum values. A LONG row
				// without a variable can edit Enum Values, Min, Max and Step, and ticking Use
				// Variable locks all four. A STRING row never gets Min, Max or Step. A
				// SAVE_FILE_PATH row edits only the file columns and the always-editable ones.
				boolean simple = type == ExtValueType.DOUBLE || type == ExtValueType.LONG || type == ExtValueType.STRING;
				switch (columnIndex) {
				case USE_VARIABLE_COLUMN:
					return simple;
				case ENUM_VALUES_COLUMN:
					return simple && !param.isUseGriffinVariable();
				case MIN_COLUMN:
				case MAX_COLUMN:
				case STEP_COLUMN:
					return simple && type != ExtValueType.STRING && !param.isUseGriffinVariable();
				case FILE_EXT_COLUMN:
				case FILE_EXT_DESC_COLUMN:
					return type == ExtValueType.SAVE_FILE_PATH || type == ExtValueType.OPEN_FILE_PATH;
				default:
					// Name, description, value type, default value and optional are always
					// editable.
					return true;
				}
			}
		};
		this.callParamTable = new JTable(this.callParamModel);
		this.returnParamModel = new ReturnParamTableModel(this.returnParams);
		this.returnParamTable = new JTable(this.returnParamModel);
		this.addCallParamB = new JButton("Add");
		this.removeCallParamB = new JButton("Remove");
		this.addReturnParamB = new JButton("Add");
		this.removeReturnParamB = new JButton("Remove");
		this.okB = new JButton("OK");
		this.cancelB = new JButton("Cancel");
		// The window close box behaves like Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel funcPanel = new JPanel(new GridBagLayout());
		funcPanel.setBorder(BorderFactory.createTitledBorder("Function"));
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for all four cells, so every field that one cell
		// changes must be set back for the next.
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		funcPanel.add(new JLabel("Name:"), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		funcPanel.add(this.nameTF, c);
		c.gridx = 0;
		c.gridy = 1;
		// Resets weight and fill so the Description label keeps its natural width, like the Name
		// label.
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		funcPanel.add(new JLabel("Description:"), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		funcPanel.add(this.descTF, c);
		getContentPane().add(funcPanel, BorderLayout.NORTH);

		// The value type is picked from a combo box in both tables.
		this.callParamTable.getColumnModel().getColumn(CallParamTableModel.VALUE_TYPE_COLUMN)
				.setCellEditor(new DefaultCellEditor(new JComboBox<>(ExtValueType.values())));
		// Column 2 is the value type column of ReturnParamTableModel.
		this.returnParamTable.getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(new JComboBox<>(ExtValueType.values())));

		this.addCallParamB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Appends a blank parameter, which the table shows only after the event below.
				callParams.add(new CallParamInfo());
				callParamModel.fireTableDataChanged();
			}
		});
		this.removeCallParamB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeSelectedRows(callParamTable, callParams);
			}
		});
		this.addReturnParamB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				returnParams.add(new ReturnParamInfo());
				returnParamModel.fireTableDataChanged();
			}
		});
		this.removeReturnParamB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeSelectedRows(returnParamTable, returnParams);
			}
		});

		// Two equal rows, so the call and return tables share the height.
		JPanel paramsPanel = new JPanel(new GridLayout(2, 1));
		paramsPanel.add(createTablePanel("Call Parameters", this.callParamTable, this.addCallParamB,
				this.removeCallParamB));
		paramsPanel.add(createTablePanel("Return Parameters", this.returnParamTable, this.addReturnParamB,
				this.removeReturnParamB));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		this.okB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okBActionPerformed(evt);
			}
		});
		this.cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Cancel only disposes, leaving returnValue at CANCEL_OPTION and the function
				// unchanged.
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(this.okB);
		buttonPanel.add(this.cancelB);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	private JPanel createTablePanel(String title, JTable table, JButton addB, JButton removeB) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		JScrollPane scrollPane = new JScrollPane(table);
		// Each table asks for 900 by 120 pixels, which pack uses to size the dialog.
		scrollPane.setPreferredSize(new Dimension(900, 120));
		panel.add(scrollPane, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addB);
		buttons.add(removeB);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	private void removeSelectedRows(JTable table, ArrayList<?> list) {
		// Discards an open edit first, so its text is not written to a row that moves or
		// disappears.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		// An empty selection removes nothing but still refreshes the table.
		int[] selIndices = table.getSelectedRows();
		// Remove from the highest index down so earlier removals do not shift later indices
		Arrays.sort(selIndices);
		// Example: with rows {1, 3} selected, row 3 goes first, then row 1. The indices are ints,
		// so remove(int) deletes by index, not by value.
		for (int i = selIndices.length - 1; i >= 0; i--)
			list.remove(selIndices[i]);
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	private void okBActionPerformed(ActionEvent evt) {
		// A cell still being edited holds its text in the editor, not in the model. A cell whose
		// text the editor refuses (a number that does not parse) keeps the dialog open.
		if (this.callParamTable.isEditing() && !this.callParamTable.getCellEditor().stopCellEditing())
			return;
		if (this.returnParamTable.isEditing() && !this.returnParamTable.getCellEditor().stopCellEditing())
			return;
		// Trimmed, so "  f " is checked and stored as "f". The pattern allows only ASCII letters,
		// digits and underscore, with no leading digit: "_f1" passes, while "1f" and "f-g" are
		// refused.
		String name = this.nameTF.getText().trim();
		// The name becomes the handler's def, so it must be an identifier and not a keyword.
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*") || Arrays.asList(PYTHON_KEYWORDS).contains(name)) {
			JOptionPane.showMessageDialog(this, "\"" + name + "\" is not a valid Python function name.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The edited function is skipped by reference so it may keep its name; the comparison is
		// case-sensitive.
		for (PythonFunctionTemplate func : this.pythonFile.getFunctions()) {
			if (func != this.function && func.getName().equals(name)) {
				JOptionPane.showMessageDialog(this,
						"Function name \"" + name + "\" already in use. Use a different name.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Nothing is written until every check passes, so a refused OK leaves the function as it
		// was.
		this.function.setName(name);
		this.function.setDescription(this.descTF.getText());
		// The function receives the edited parameter objects themselves.
		this.function.setCallParameters(this.callParams.toArray(new CallParamInfo[this.callParams.size()]));
		this.function.setReturnParameters(this.returnParams.toArray(new ReturnParamInfo[this.returnParams.size()]));
		this.returnValue = JavaMethodEditorDialog.APPROVE_OPTION;
		dispose();
	}
}
