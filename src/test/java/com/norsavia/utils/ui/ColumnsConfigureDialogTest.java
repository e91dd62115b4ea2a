/*
 * Drives the column chooser dialog through its buttons as a user would, and checks the order in
 * which it returns the chosen columns. The dialog is opened without blocking through
 * SwingKit.open, and its two lists are reached through private fields. Every selection change runs
 * on the event thread, and disposeAll closes the dialog after each test.
 */
package com.norsavia.utils.ui;

import static com.norsavia.utils.ui.SwingKit.field;
import static com.norsavia.utils.ui.SwingKit.press;
import static com.norsavia.utils.ui.SwingKit.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;

import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class ColumnsConfigureDialogTest {

    @AfterEach
    void close() throws Exception {
        SwingKit.disposeAll();
    }

    @Test
    void movedColumnsComeBackInOrderOnOk() throws Exception {
        // 'speed' starts selected and 'nope' matches no available name, so 'available' starts as
        // time, depth, heading; after heading and time move over and speed comes back it holds
        // depth and speed, hence the size of 2.
        ColumnsConfigureDialog dialog = SwingKit.call(() -> new ColumnsConfigureDialog((Dialog) null,
                new String[]{"time", "speed", "depth", "heading"}, new String[]{"speed", "nope"}));
        SwingKit.open(dialog);
        JList<?> available = field(dialog, "availableJList");
        JList<?> selected = field(dialog, "selectedColumnsJList");

        run(() -> available.setSelectedValue("heading", false));
        press(dialog, "Select ->");
        run(() -> available.setSelectedValue("time", false));
        press(dialog, "Select ->");
        run(() -> selected.setSelectedValue("time", false));
        // Selected reads speed, heading, time at this point; moving time up gives speed, time,
        // heading, and removing speed leaves time, heading.
        press(dialog, "Move Up");
        run(() -> selected.setSelectedValue("speed", false));
        press(dialog, "<- Remove");
        press(dialog, "OK");

        assertFalse(dialog.isShowing());
        assertEquals(ColumnsConfigureDialog.RET_OK, dialog.getReturnStatus());
        assertArrayEquals(new String[]{"time", "heading"}, dialog.selectedColumns);
        assertEquals(2, available.getModel().getSize());
    }
}
