/*
 * Loads third-party license text and shows it in a Swing dialog, preferring an installed notices
 * file and falling back to a header bundled on the classpath. open only delegates to showViewer,
 * which calls loadText, which in turn calls findNoticesFile.
 */
package com.norsavia.licenses;

import com.norsavia.common.PlatformSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows bundled third-party license text.
 */
public final class ThirdPartyNotices {

    public static final String FILE_NAME = "THIRD-PARTY-NOTICES.txt";
    public static final String LIB_FILE_NAME = "3rdparty_license.txt";
    public static final String RESOURCE_PATH = "/com/norsavia/licenses/THIRD-PARTY-HEADER.txt";

    private ThirdPartyNotices() {}

    public static void open(Component parent) {
        showViewer(parent);
    }

    static File findNoticesFile() {
        // Search order: home/licenses/THIRD-PARTY-NOTICES.txt, then 3rdparty_license.txt in the
        // lib directory; the result is null when neither is a regular file.
        File inLicenses = new File(new File(PlatformSettings.GetHomeDirectory(), "licenses"), FILE_NAME);
        if (inLicenses.isFile())
            return inLicenses;
        File inLib = new File(PlatformSettings.GetLibDirectory(), LIB_FILE_NAME);
        if (inLib.isFile())
            return inLib;
        return null;
    }

    static String loadText() {
        File file = findNoticesFile();
        if (file != null) {
            try {
                // Invalid UTF-8 also raises an IOException here, which sends the call on to the
                // bundled header.
                return Files.readString(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                // fall through to classpath header
            }
        }
        try (InputStream in = ThirdPartyNotices.class.getResourceAsStream(RESOURCE_PATH)) {
            // Null when the resource is not packaged; showViewer treats null and blank text alike.
            if (in == null)
                return null;
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    private static void showViewer(Component parent) {
        String text = loadText();
        // Blank text counts as missing, so a whitespace-only file shows the warning instead of an
        // empty viewer.
        if (text == null || text.isBlank()) {
            JOptionPane.showMessageDialog(parent,
                    "Could not open third-party notices.\n"
                            + "See the licenses folder in the Griffin installation directory.",
                    "Third-Party Licenses",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        // Setting the caret to 0 keeps the view scrolled to the top of long text.
        area.setCaretPosition(0);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane scroll = new JScrollPane(area);
        // Fixes the viewport at 720 by 480 pixels; longer or wider text scrolls.
        scroll.setPreferredSize(new Dimension(720, 480));
        JOptionPane.showMessageDialog(parent, scroll,
                "Third-Party Licenses", JOptionPane.PLAIN_MESSAGE);
    }
}
