/*
 * A compact panel pairing a text field with a "..." button. The button opens an ExtFileChooser and
 * writes the absolute path of the approved file or folder into the field. The constructor builds
 * the components and then records the extension, description and two flags. The button handler
 * reads these fields on every click, so the setters take effect on the next browse. Callers read
 * or replace the path through getText and setText, and a cancelled dialog leaves the field
 * unchanged.
 */
package com.norsavia.utils.ui;

import javax.swing.JFileChooser;

public class FilePathTextField extends javax.swing.JPanel {

    /**
     * Creates new form FilePathTextField
     */
    public FilePathTextField(String ext, String extDesc, boolean saveType, boolean folderType) {
        // The constructor assigns ext and extDesc after this call, replacing their declared
        // defaults.
        initComponents();
        this.saveType = saveType;
        this.folderType = folderType;
        
        this.ext = ext;
        this.extDesc = extDesc;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fileTF = new javax.swing.JTextField();
        browseB = new javax.swing.JButton();

        setMinimumSize(new java.awt.Dimension(31, 20));
        setPreferredSize(new java.awt.Dimension(300, 20));
        setLayout(new java.awt.BorderLayout(2, 0));

        fileTF.setMinimumSize(new java.awt.Dimension(4, 20));
        fileTF.setPreferredSize(new java.awt.Dimension(4, 20));
        add(fileTF, java.awt.BorderLayout.CENTER);

        browseB.setText("...");
        browseB.setMargin(new java.awt.Insets(2, 5, 2, 5));
        browseB.setMaximumSize(new java.awt.Dimension(25, 20));
        browseB.setMinimumSize(new java.awt.Dimension(25, 20));
        browseB.setPreferredSize(new java.awt.Dimension(25, 20));
        browseB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseBActionPerformed(evt);
            }
        });
        add(browseB, java.awt.BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

    private void browseBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseBActionPerformed
        
        // A new chooser is built per click, but its last-directory memory lives in a static
        // preferences node, so it still opens where the previous approved choice was made.
        ExtFileChooser chooser = new ExtFileChooser(ext, extDesc);
        // Folder mode also resets the chooser's filters, as done in
        // ExtFileChooser.setFileSelectionMode.
        if(folderType)
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        // The save dialog adds the extension and confirms overwrites inside the chooser, so the
        // path written here already ends with the extension.
        if(saveType) {
            if(chooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION)
                fileTF.setText(chooser.getSelectedFile().getAbsolutePath());
        } else { 
            if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
                fileTF.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_browseBActionPerformed
    
    
    public String getText() {
        return fileTF.getText();
    }
    
    public void setText(String val) {
        fileTF.setText(val);
    }
        
    private boolean folderType;

    public boolean isFolderType() {
        return folderType;
    }

    public void setFolderType(boolean folderType) {
        this.folderType = folderType;
    }

    private boolean saveType;

    public boolean isSaveType() {
        return saveType;
    }

    public void setSaveType(boolean saveType) {
        this.saveType = saveType;
    }
    /**
     * Only a default; the constructor always replaces it.
     */
    private String ext = "csv";

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
    
    private String extDesc = "CSV File";

    public String getExtDesc() {
        return extDesc;
    }

    public void setExtDesc(String extDesc) {
        this.extDesc = extDesc;
    }
   
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton browseB;
    private javax.swing.JTextField fileTF;
    // End of variables declaration//GEN-END:variables
}
