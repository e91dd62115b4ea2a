/*
 * Checks that the application's frame and dialog classes come with their icon set, and that the
 * text-pane log writes each line in its level's colour. Swing objects are created and read through
 * call, while the log methods are called from the test thread.
 */
package com.norsavia.utils.ui;

import static com.norsavia.utils.ui.SwingKit.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class WindowsTest {

    @Test
    void windowsGetTheGriffinIcons() throws Exception {
        int[] sizes = call(() -> {
            GFrame frame = new GFrame("plant");
            // Closing the last registered frame ends the VM, so this one is taken off first
            frame.removeWindowListener(GFrame.frameListener);
            GDialog dialog = new GDialog();
            int[] n = {frame.getIconImages().size(), dialog.getIconImages().size(),
                frame.getIconImages().get(4).getWidth(null)};
            frame.dispose();
            dialog.dispose();
            return n;
        });
        assertEquals(List.of(5, 5, 64), List.of(sizes[0], sizes[1], sizes[2]));
    }

    @Test
    void logLinesLandInThePaneInTheirColours() throws Exception {
        JTextPane pane = call(JTextPane::new);
        JTextPaneLog log = new JTextPaneLog(pane);
        log.info("started");
        log.warn("slow");
        log.error("failed");
        log.info("done", Color.GREEN);
        StyledDocument doc = call(pane::getStyledDocument);
        // Reading through call also waits for any updates the log queued earlier on the event
        // thread, since the queue runs events in order.
        assertEquals("started\nslow\nfailed\ndone\n", call(pane::getText));
        Color[] colours = new Color[4];
        // Each line ends in a newline, so 0, 8, 13 and 20 are the first characters of started,
        // slow, failed and done.
        int[] at = {0, 8, 13, 20};
        for (int i = 0; i < 4; i++) {
            int pos = at[i];
            colours[i] = call(() -> StyleConstants.getForeground(doc.getCharacterElement(pos).getAttributes()));
        }
        // info is expected to use black unless a colour is passed, warn orange and error red.
        assertEquals(List.of(Color.BLACK, Color.ORANGE, Color.RED, Color.GREEN), List.of(colours));
    }
}
