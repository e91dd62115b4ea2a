/*
 * Tests CsvFileWriterThread and RotateFiles against real files in a per-test temporary folder. The
 * writer test queues one row before starting the thread, then waits until both the backup of the
 * earlier file and a new file with a header and one row exist. Only after that does it interrupt
 * and join the thread and read the result. The rotation tests call rotateFile directly and check
 * which numbered names hold which contents afterwards.
 */
package com.norsavia.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class CsvFileWriterThreadTest {

    @TempDir
    Path dir;

    @Test
    @Timeout(20)
    void rowsLandUnderTheHeaderAndAnOldFileIsKeptAsBackup() throws Exception {
        // Whatever this file holds before the writer starts must end up in log_0.csv, the name
        // formed by inserting _0 before the extension.
        File out = Files.writeString(dir.resolve("log.csv"), "old\n").toFile();
        File backup = dir.resolve("log_0.csv").toFile();
        // The column "gone" never gets a value in the row, so it shows how a missing key is
        // written.
        CsvFileWriterThread writer = new CsvFileWriterThread(out, new String[]{"t", "s", "gone"},
                LogManager.getLogger(CsvFileWriterThreadTest.class));
        HashMap<String, Data> row = new HashMap<>();
        row.put("t", new Data(1.5));
        row.put("s", new Data("on"));
        // The row is queued before start(), so it is already waiting when the thread first runs.
        writer.addRow(row);
        writer.start();
        // the old file is renamed before the new one is made, so wait for both in that order
        while (!(backup.exists() && out.exists() && Files.readAllLines(out.toPath()).size() >= 2)) {
            Thread.sleep(20);
        }
        // The thread is stopped by interrupting it, and join() makes sure it has finished writing
        // before the file is read below.
        writer.interrupt();
        writer.join();
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals("Date Time, t, s, gone", lines.get(0));
        // The row starts with a two-digit date and time. The number is written bare and the string
        // is written quoted. The absent "gone" column leaves only blanks after its separator.
        // Passing the line as the message shows the actual text if the pattern fails.
        assertTrue(lines.get(1).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d, 1\\.5, \"on\",   "), lines.get(1));
        assertEquals("old\n", Files.readString(backup.toPath()));
    }

    @Test
    void rotateShiftsBackupsAndDropsTheOldest() throws Exception {
        File log = Files.writeString(dir.resolve("log.csv"), "new").toFile();
        Files.writeString(dir.resolve("log_0.csv"), "mid");
        Files.writeString(dir.resolve("log_1.csv"), "oldest");
        // With 1 as the last index, log becomes log_0, log_0 becomes log_1, and the old log_1
        // ("oldest") is lost; the count of 2 shows nothing else was left behind.
        RotateFiles.rotateFile(log, 0, 1);
        assertFalse(log.exists());
        assertEquals("new", Files.readString(dir.resolve("log_0.csv")));
        assertEquals("mid", Files.readString(dir.resolve("log_1.csv")));
        assertEquals(2, dir.toFile().list().length);
    }

    @Test
    void fileWithoutExtensionRotatesToNumberedNames() throws Exception {
        Path log = dir.resolve("events");
        // With no extension, _0 is appended to the end of the name. The second pass moves "first"
        // from events_0 on to events_1 before "second" takes events_0.
        for (String text : new String[]{"first", "second"}) {
            Files.writeString(log, text);
            RotateFiles.rotateFile(log.toFile(), 0, 5);
        }
        assertEquals("second", Files.readString(dir.resolve("events_0")));
        assertEquals("first", Files.readString(dir.resolve("events_1")));
    }
}
