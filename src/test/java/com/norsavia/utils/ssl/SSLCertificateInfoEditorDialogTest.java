/*
 * Drives SSLCertificateInfoEditorDialog through the SwingKit helpers. The dialog is built through
 * SwingKit.call and then opened. Text fields and buttons are found by component name or label.
 * Every window is disposed after each test. One test fills all settings and checks what OK
 * returns; the other checks that the client certificate fields follow their check box.
 */
package com.norsavia.utils.ssl;

import static com.norsavia.utils.ui.SwingKit.field;
import static com.norsavia.utils.ui.SwingKit.press;
import static com.norsavia.utils.ui.SwingKit.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.ui.SwingKit;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timeout covers every test in the class, so a dialog that never closes fails the test instead
 * of holding up the run.
 */
@Timeout(30)
public class SSLCertificateInfoEditorDialogTest {

    @TempDir
    Path dir;

    SSLCertificateInfoEditorDialog dialog;

    /**
     * Writes a small file and returns its path, so every path typed into the dialog names a file
     * that exists.
     */
    String file(String name) throws Exception {
        return Files.writeString(dir.resolve(name), "pem").toString();
    }

    void open(SSLCertificateInfo info) throws Exception {
        // A null owner is passed. In the first test a null info gives the dialog's default
        // settings.
        dialog = SwingKit.call(() -> new SSLCertificateInfoEditorDialog(null, info));
        SwingKit.open(dialog);
    }

    void type(String fieldName, String text) throws Exception {
        JTextField tf = field(dialog, fieldName);
        // The text is changed through SwingKit.run rather than directly from the test thread.
        run(() -> tf.setText(text));
    }

    @AfterEach
    void close() throws Exception {
        SwingKit.disposeAll();
    }

    @Test
    void okGivesTheFieldsAsSet() throws Exception {
        open(null);
        // One press of each box, starting from null info, ends with all three set, so each starts
        // unticked.
        press(dialog, "Use Server CA Certificate");
        press(dialog, "Validate Server Hostname");
        press(dialog, "Use Client Certificate");
        // The spaces around the CA path are trimmed away, as the check on getCaCertificateFile
        // shows, while the trailing space of the password is kept.
        type("caCertTF", " " + file("ca.pem") + " ");
        type("clientCertTF", file("client.pem"));
        type("keyFileTF", file("client.key"));
        type("keyPassTF", "s3cret ");
        press(dialog, "OK");
        assertEquals(SSLCertificateInfoEditorDialog.OK_ACTION, dialog.getUserAction());
        // Pressing OK both records OK_ACTION and hides the dialog.
        assertFalse(dialog.isShowing());
        SSLCertificateInfo info = dialog.getSslInfo();
        assertTrue(info.isUseServerCACertificate() && info.isEnableHostNameVerification() && info.isUseClientCertificate());
        assertEquals(dir.resolve("ca.pem").toString(), info.getCaCertificateFile());
        assertEquals(dir.resolve("client.pem").toString(), info.getClientCertificateFile());
        assertEquals(dir.resolve("client.key").toString(), info.getKeyFile());
        assertEquals("s3cret ", info.getKeyPassword());
    }

    @Test
    void untickingClientCertificateDisablesItsFields() throws Exception {
        SSLCertificateInfo given = new SSLCertificateInfo();
        given.setUseServerCACertificate(true);
        given.setUseClientCertificate(true);
        open(given);
        // keyBrowseB is a button, not a text field, so all four are held as JComponent for the
        // enabled checks.
        JComponent[] clientFields = {field(dialog, "clientCertTF"), field(dialog, "keyFileTF"), field(dialog, "keyPassTF"), field(dialog, "keyBrowseB")};
        for (JComponent c : clientFields) assertTrue(c.isEnabled());
        // Unticking disables all four client fields while the CA field stays enabled.
        press(dialog, "Use Client Certificate");
        for (JComponent c : clientFields) assertFalse(c.isEnabled());
        assertTrue(((JComponent) field(dialog, "caCertTF")).isEnabled());
    }
}
