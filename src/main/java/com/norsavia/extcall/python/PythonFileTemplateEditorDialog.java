/*
 * Modal editor that lets the user build a list of Python function templates and save them as a
 * single .py script. The dialog owns one PythonFileTemplate. The table model reads that template
 * on every call rather than copying it, so each button handler changes the template first and then
 * fires a table event to refresh the view. Add and Edit open PythonFunctionTemplateDialog, and
 * Remove deletes the selected rows. Generate writes the template's source to a file picked in a
 * save dialog.
 */
package com.norsavia.extcall.python;

import com.norsavia.common.PlatformSettings;
import com.norsavia.extcall.java.JavaMethodEditorDialog;
import com.norsavia.utils.file.FileUtils;
import com.norsavia.utils.ui.ExtFileChooser;
import com.norsavia.utils.ui.GDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class PythonFileTemplateEditorDialog extends GDialog {
	private JButton addFuncB;
	private JButton cancelB;
	private JButton editFuncB;
	private JTable funcTable;
	private JButton generateB;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JButton removeFuncB;

	/**
	 * Created empty in the constructor. All handlers and the table model work on this one
	 * instance.
	 */
	PythonFileTemplate pythonFile;

	/**
	 * Creates new form PythonFileTemplateEditorDialog
	 * 
	 * @param parent the parent window
	 */
	public PythonFileTemplateEditorDialog(Window parent) {
		// DOCUMENT_MODAL blocks input to the other windows of the parent's document while this
		// dialog is open.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		initComponents();
		// Must exist before initialize runs, because the table model asks it for the row count as
		// soon as the model is set on the table.
		this.pythonFile = new PythonFileTemplate();
		initialize();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		this.jPanel1 = new JPanel();
		this.jScrollPane1 = new JScrollPane();
		this.funcTable = new JTable();
		this.jPanel2 = new JPanel();
		this.addFuncB = new JButton();
		this.editFuncB = new JButton();
		this.removeFuncB = new JButton();
		this.jPanel3 = new JPanel();
		this.generateB = new JButton();
		this.cancelB = new JButton();
		// The window close box behaves like the Close button.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.jPanel1.setBorder(BorderFactory.createTitledBorder("Functions"));
		this.jPanel1.setLayout(new BorderLayout());

		// Placeholder model only; initialize replaces it with FunctionListTableModel before the
		// dialog is shown.
		this.funcTable
				.setModel(new DefaultTableModel(new Object[][] { { null, null, null, null }, { null, null, null, null },
						{ null, null, null, null }, { null, null, null, null } },
						new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		this.jScrollPane1.setViewportView(this.funcTable);

		this.jPanel1.add(this.jScrollPane1, BorderLayout.CENTER);

		this.jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

		this.addFuncB.setText("Add");
		this.addFuncB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addFuncBActionPerformed(evt);
			}
		});
		this.jPanel2.add(this.addFuncB);

		this.editFuncB.setText("Edit");
		this.editFuncB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editFuncBActionPerformed(evt);
			}
		});
		this.jPanel2.add(this.editFuncB);

		this.removeFuncB.setText("Remove");
		this.removeFuncB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeFuncBActionPerformed(evt);
			}
		});
		this.jPanel2.add(this.removeFuncB);

		this.jPanel1.add(this.jPanel2, BorderLayout.SOUTH);

		getContentPane().add(this.jPanel1, BorderLayout.CENTER);

		this.jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

		this.generateB.setText("Generate Python Template");
		this.generateB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				generateBActionPerformed(evt);
			}
		});
		this.jPanel3.add(this.generateB);

		this.cancelB.setText("Close");
		this.cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelBActionPerformed(evt);
			}
		});
		this.jPanel3.add(this.cancelB);

		getContentPane().add(this.jPanel3, BorderLayout.SOUTH);

		// pack sizes the dialog here so that setLocationRelativeTo in the constructor can centre
		// it.
		pack();
	}

	private void initialize() {
		this.tableModel = new FunctionListTableModel();
		this.funcTable.setModel(this.tableModel);
		// Double-click on a row opens the selected function for editing
		this.funcTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if ((e.getClickCount() == 2)
						&& (funcTable.getSelectedRow() != -1)) {
					editFuncBActionPerformed(null);
				}
			}
		});
	}

	/**
	 * Assigned in initialize. The handlers use it to fire change events after they alter
	 * pythonFile.
	 */
	FunctionListTableModel tableModel;

	class FunctionListTableModel extends AbstractTableModel {
		String[] columnNames = { "Function Name", "Description" };

		public int getRowCount() {
			// Row count and values come straight from the template's array, so row i is function i
			// as long as the table is not sorted.
			return pythonFile.getFunctions().length;
		}

		public int getColumnCount() {
			return this.columnNames.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return pythonFile.getFunctions()[rowIndex].getName();
			} else {
				// Any column other than 0 shows the description.
				return pythonFile.getFunctions()[rowIndex].getDescription();
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return this.columnNames[column];
		}
	}

	private void addFuncBActionPerformed(ActionEvent evt) {
		PythonFunctionTemplate newMethod = new PythonFunctionTemplate();
		PythonFunctionTemplateDialog dialog = new PythonFunctionTemplateDialog(this, this.pythonFile, newMethod);
		dialog.setVisible(true);
		// Compared with the Java editor's APPROVE_OPTION constant. On any other result the new
		// template is dropped without being added.
		if (dialog.getReturnValue() == JavaMethodEditorDialog.APPROVE_OPTION) {
			try {
				// A name already in use makes addMethod throw. The error is shown in a message box
				// and nothing is added.
				this.pythonFile.addMethod(newMethod);
				this.tableModel.fireTableDataChanged();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
				JOptionPane.showMessageDialog(this, "Error adding function: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void editFuncBActionPerformed(ActionEvent evt) {
		int row = this.funcTable.getSelectedRow();
		if (row >= 0) {
			// The stored template object itself is passed, so any change the dialog makes to it is
			// already in pythonFile. The row is repainted whether or not the user approved.
			PythonFunctionTemplateDialog dialog = new PythonFunctionTemplateDialog(this, this.pythonFile,
					this.pythonFile.getFunction(row));
			dialog.setVisible(true);
			this.tableModel.fireTableRowsUpdated(row, row);
		}
	}

	private void removeFuncBActionPerformed(ActionEvent evt) {
		// View indices are passed on as model indices; with no row sorter set on the table, the
		// two are the same.
		int[] selIndices = this.funcTable.getSelectedRows();
		if ((selIndices == null) || (selIndices.length == 0))
			return;
		this.pythonFile.removeFunctions(selIndices);
		this.tableModel.fireTableDataChanged();
	}

	private void cancelBActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void generateBActionPerformed(ActionEvent evt) {
		ExtFileChooser extFileChooser = new ExtFileChooser("py", "Python");
		extFileChooser.setUsePreferencesDir(false);
		// Starts in a python folder under the platform home directory instead of the remembered
		// preferences folder.
		extFileChooser.setCurrentDirectory(new File(PlatformSettings.GetHomeDirectory(), "python"));
		int ret = extFileChooser.showSaveDialog(this);
		if (ret != JFileChooser.APPROVE_OPTION)
			return;
		File outFile = extFileChooser.getSelectedFile();
		try {
			// The whole script is rebuilt from the current function list on each click.
			FileUtils.writeStringToFile(outFile.getAbsolutePath(), this.pythonFile.toSourceCode());
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			JOptionPane.showMessageDialog(this, "Error writing to python file: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
