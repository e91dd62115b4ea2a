/*
 * Modal dialog for editing TLS settings. The constructor builds the widgets, copies an existing
 * SSLCertificateInfo into them and sets which controls are enabled. The checkbox listeners
 * recompute that state, and the browse buttons fill path fields from a file chooser. OK checks
 * that the required files exist, builds a new SSLCertificateInfo, records OK_ACTION and hides the
 * dialog, while Cancel records CANCEL_ACTION. Callers show the dialog and then read getUserAction
 * and getSslInfo.
 */
package com.norsavia.utils.ssl;

import com.norsavia.utils.ui.ExtFileChooser;
import com.norsavia.utils.ui.GuiUtilities;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SSLCertificateInfoEditorDialog extends JDialog {
    public static final int OK_ACTION = 0;
    public static final int CANCEL_ACTION = 1;
    /**
     * Starts as cancel, so closing the window from its title bar without pressing a button reports
     * CANCEL_ACTION.
     */
    private int userAction = CANCEL_ACTION;
    
    /**
     * Stays null until OK passes validation. The object given to the constructor is only read,
     * never stored here, so the caller's instance is never modified.
     */
    SSLCertificateInfo sslInfo;
    

    public SSLCertificateInfoEditorDialog(Window parent, SSLCertificateInfo sslInfo) {
        // Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog.
        super(parent, ModalityType.DOCUMENT_MODAL);
        
        // Must run first: every widget field is null until initComponents creates it.
        initComponents();
        
        
        // With null, the checkboxes stay unchecked and the fields stay empty.
        if(sslInfo != null) {
            this.useServerCACB.setSelected(sslInfo.isUseServerCACertificate());
            this.caCertTF.setText(sslInfo.getCaCertificateFile());
            this.validateHostNameCB.setSelected(sslInfo.isEnableHostNameVerification());
            this.useClientCertCB.setSelected(sslInfo.isUseClientCertificate());
            this.clientCertTF.setText(sslInfo.getClientCertificateFile());
            this.keyFileTF.setText(sslInfo.getKeyFile());
            this.keyPassTF.setText(sslInfo.getKeyPassword());
        }
        
        // Needed after populating, because setSelected fires no action event, so the listeners
        // would not have run for the restored state.
        updateEnable();
    }
    
    /**
     * The server CA checkbox gates everything below it, and the client panel needs both boxes
     * checked. With server CA unchecked and client checked, the whole client panel is still
     * disabled; useServerCACB itself is never disabled.
     */
    private void updateEnable() {
        boolean enable = useServerCACB.isSelected();
        
        caCertL.setEnabled(enable);
        caCertTF.setEnabled(enable);
        caCertBrowseB.setEnabled(enable);
        validateHostNameCB.setEnabled(enable);
        useClientCertCB.setEnabled(enable);
        
        boolean enableClientCert = useClientCertCB.isSelected();
        GuiUtilities.setChildrenEnabled(clientPanel, enable && enableClientCert);
    }
    

    /**
     * Returns OK_ACTION only after OK passed validation; otherwise CANCEL_ACTION.
     */
    public int getUserAction() {
        return this.userAction;
    }
    

    /**
     * Creates the widgets, wires each button and checkbox to its handler, lays out the client
     * panel and the content pane with GroupLayout, and sizes the dialog with pack.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        caCertL = new javax.swing.JLabel();
        caCertTF = new javax.swing.JTextField();
        caCertBrowseB = new javax.swing.JButton();
        useServerCACB = new javax.swing.JCheckBox();
        validateHostNameCB = new javax.swing.JCheckBox();
        useClientCertCB = new javax.swing.JCheckBox();
        clientPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        keyFileTF = new javax.swing.JTextField();
        keyBrowseB = new javax.swing.JButton();
        keyPassTF = new javax.swing.JPasswordField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        clientCertTF = new javax.swing.JTextField();
        clientCertB = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelB = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog without touching userAction or sslInfo.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        caCertL.setText("CA Certificate File :");

        caCertBrowseB.setText("...");
        caCertBrowseB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                caCertBrowseBActionPerformed(evt);
            }
        });

        useServerCACB.setText("Use Server CA Certificate");
        useServerCACB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useServerCACBActionPerformed(evt);
            }
        });

        validateHostNameCB.setText("Validate Server Hostname");

        useClientCertCB.setText("Use Client Certificate");
        useClientCertCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useClientCertCBActionPerformed(evt);
            }
        });

        jLabel2.setText("Key File :");

        keyBrowseB.setText("...");
        keyBrowseB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyBrowseBActionPerformed(evt);
            }
        });

        jLabel3.setText("Key Password :");

        jLabel4.setText("Client Certificate File:");

        clientCertB.setText("...");
        clientCertB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clientCertBActionPerformed(evt);
            }
        });

        // The client panel stacks three rows: key file, key password and client certificate. The
        // password and certificate labels share a column, and the key file row has its own
        // stretchable gap before a fixed-width field.
        javax.swing.GroupLayout clientPanelLayout = new javax.swing.GroupLayout(clientPanel);
        clientPanel.setLayout(clientPanelLayout);
        clientPanelLayout.setHorizontalGroup(
            clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(clientPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, clientPanelLayout.createSequentialGroup()
                        .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addGap(25, 25, 25)
                        .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(clientPanelLayout.createSequentialGroup()
                                .addComponent(clientCertTF)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clientCertB))
                            .addComponent(keyPassTF)))
                    .addGroup(clientPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 81, Short.MAX_VALUE)
                        .addComponent(keyFileTF, javax.swing.GroupLayout.PREFERRED_SIZE, 262, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(keyBrowseB)))
                .addContainerGap())
        );
        clientPanelLayout.setVerticalGroup(
            clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, clientPanelLayout.createSequentialGroup()
                .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(keyFileTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(keyBrowseB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(keyPassTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(clientPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(clientCertTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientCertB))
                .addGap(107, 107, 107))
        );

        // OK and Cancel sit right-aligned in a flow row at the bottom.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel2.add(okButton);

        cancelB.setText("Cancel");
        cancelB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBActionPerformed(evt);
            }
        });
        jPanel2.add(cancelB);

        // The three checkboxes share a left-aligned column, the CA row spans the width with a
        // fixed-width field, and the client panel and button bar stretch horizontally.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(useClientCertCB)
                    .addComponent(useServerCACB)
                    .addComponent(validateHostNameCB))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(clientPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(caCertL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addComponent(caCertTF, javax.swing.GroupLayout.PREFERRED_SIZE, 266, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(caCertBrowseB)
                .addContainerGap())
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom: the server CA checkbox, the CA file row, hostname validation, the client
        // checkbox, the client panel fixed at 80 pixels high, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(useServerCACB)
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(caCertL)
                    .addComponent(caCertTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(caCertBrowseB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(validateHostNameCB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(useClientCertCB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clientPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Must follow the layout setup, since pack sizes the dialog from the preferred sizes that
        // the layouts compute.
        pack();
    }
    
    /**
     * Null unless OK succeeded in this dialog.
     */
    public SSLCertificateInfo getSslInfo() {
        return this.sslInfo;
    }
    
    /**
     * Files are checked only when the server CA box is checked, and client files only if the
     * client box is checked too. Each trimmed path must name an existing regular file. The first
     * failure shows an error and returns, leaving the dialog open for correction.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if(useServerCACB.isSelected()) {
            if(!new File(caCertTF.getText().trim()).isFile()) {
                JOptionPane.showMessageDialog(this, "Enter a valid Server CA Certificate file", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(useClientCertCB.isSelected()) {
                if(!new File(keyFileTF.getText().trim()).isFile()) {
                    JOptionPane.showMessageDialog(this, "Enter a valid Key file", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(!new File(clientCertTF.getText().trim()).isFile()) {
                    JOptionPane.showMessageDialog(this, "Enter a valid Client Certificate file", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        
        // Every field is copied even when its control is disabled or its box unchecked. For
        // example, an unchecked server CA still saves the typed CA path, with the flag set to
        // false.
        sslInfo = new SSLCertificateInfo();
        sslInfo.setUseServerCACertificate(useServerCACB.isSelected());
        sslInfo.setCaCertificateFile(caCertTF.getText().trim());
        sslInfo.setEnableHostNameVerification(validateHostNameCB.isSelected());
        sslInfo.setUseClientCertificate(useClientCertCB.isSelected());
        sslInfo.setClientCertificateFile(clientCertTF.getText().trim());
        sslInfo.setKeyFile(keyFileTF.getText().trim());
        // The password is not trimmed, unlike the paths, so its leading and trailing spaces are
        // kept.
        sslInfo.setKeyPassword(new String(keyPassTF.getPassword()));
  
        userAction = OK_ACTION;
        // Hiding rather than disposing lets the caller's blocked setVisible(true) return while the
        // getters stay readable.
        setVisible(false);
    }                                        

    private void cancelBActionPerformed(ActionEvent evt) {                                        
        userAction = CANCEL_ACTION;
        // Leaves sslInfo as it was, so it is still null if OK never succeeded.
        setVisible(false);
    }     
    
    private void caCertBrowseBActionPerformed(ActionEvent evt) {                                        
        // Only an approved choice overwrites the field, with an absolute path; cancelling the
        // chooser keeps the old text.
        ExtFileChooser fileChooser = new ExtFileChooser("pem", "CA Certificate");
        if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            caCertTF.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }                                       

    private void keyBrowseBActionPerformed(ActionEvent evt) {                                        
        // Works like the CA browse handler, but fills the key file field.
        ExtFileChooser fileChooser = new ExtFileChooser("pem", "Key File");
        if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            keyFileTF.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }                                       

    private void clientCertBActionPerformed(ActionEvent evt) {                                            
        // Works like the CA browse handler, but fills the client certificate field.
        ExtFileChooser fileChooser = new ExtFileChooser("pem", "Client Certificate");
        if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            clientCertTF.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }                                           

    /**
     * Both checkbox handlers only recompute the enabled state; nothing is saved until OK.
     */
    private void useServerCACBActionPerformed(ActionEvent evt) {                                              
        updateEnable();
    }                                             

    private void useClientCertCBActionPerformed(ActionEvent evt) {                                                
        updateEnable();
    }                                               

    // Variables declaration - do not modify                     
    private javax.swing.JButton caCertBrowseB;
    private javax.swing.JLabel caCertL;
    private javax.swing.JTextField caCertTF;
    private javax.swing.JButton cancelB;
    private javax.swing.JButton clientCertB;
    private javax.swing.JTextField clientCertTF;
    /**
     * Its child controls are enabled or disabled together by updateEnable.
     */
    private javax.swing.JPanel clientPanel;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton keyBrowseB;
    private javax.swing.JTextField keyFileTF;
    /**
     * The password field masks its text, and getPassword returns it as a char array that OK
     * converts to a String.
     */
    private javax.swing.JPasswordField keyPassTF;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox useClientCertCB;
    private javax.swing.JCheckBox useServerCACB;
    private javax.swing.JCheckBox validateHostNameCB;
    // End of variables declaration                   
}
