/*
 * Tests two file chooser helpers: the extension filter of ExtFileChooser, and the save flow of
 * FilePathTextField, which opens a modal chooser, asks before overwriting and fills in the chosen
 * path. Because the chooser and the confirmation box are modal, the test presses '...' later,
 * finds each window with SwingKit.showing and answers it from the test thread. disposeAll clears
 * any windows left over.
 */
package com.norsavia.utils.ui;

import static com.norsavia.utils.ui.SwingKit.answer;
import static com.norsavia.utils.ui.SwingKit.showing;
import static com.norsavia.utils.ui.SwingKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(30)
public class FileChooserTest {

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        SwingKit.disposeAll();
    }

    @Test
    void filterAcceptsItsExtensionsAndFoldersOnly() throws Exception {
        ExtFileChooser chooser = SwingKit.call(() -> new ExtFileChooser("csv", "CSV File"));
        chooser.addExtension("tsv");
        FileFilter filter = chooser.getFileFilter();
        assertEquals("CSV File", filter.getDescription());
        // Matching ignores case (B.CSV), and the added tsv is accepted alongside csv.
        assertTrue(filter.accept(new File("a.csv")) && filter.accept(new File("B.CSV")) && filter.accept(new File("c.tsv")));
        // Directories are accepted whatever their name.
        assertTrue(filter.accept(dir.toFile()));
        // A file named just csv has no extension, so it is rejected.
        assertFalse(filter.accept(new File("a.txt")) || filter.accept(new File("csv")));
    }

    /** Picks name in the save dialog the "..." button opens, as if typed and approved */
    JFileChooser approve(JFileChooser chooser, String name) {
        // The selection is queued and not waited for: approving can open a modal overwrite box,
        // which would keep invokeAndWait blocked until someone answered it.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(dir.resolve(name).toFile());
            chooser.approveSelection();
        });
        return chooser;
    }

    @Test
    void savePathGetsTheExtension() throws Exception {
        Files.writeString(dir.resolve("old.csv"), "x");
        FilePathTextField field = SwingKit.call(() -> new FilePathTextField("csv", "CSV File", true, false));
        SwingKit.pressLater(field, "...");
        JFileChooser chooser = showing(JFileChooser.class);
        approve(chooser, "old");
        // 'old' resolves to old.csv, which exists, so the overwrite question appears; answering no
        // leaves the chooser open.
        assertEquals("Overwrite existing file?", answer(JOptionPane.NO_OPTION));
        assertTrue(chooser.isShowing());
        approve(chooser, "old");
        // Closing the box without choosing is expected to act like no.
        answer(JOptionPane.CLOSED_OPTION);
        assertTrue(chooser.isShowing());
        approve(chooser, "new");
        // The field is filled only after the chooser closes on the event thread, so the test polls
        // for it; csv is appended to 'new'.
        waitFor(() -> !field.getText().isEmpty());
        assertEquals(dir.resolve("new.csv").toString(), field.getText());
    }
}
