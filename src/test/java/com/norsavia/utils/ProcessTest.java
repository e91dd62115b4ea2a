/*
 * Exercises CommandExecutor, which exchanges lines with a running child process, and
 * ExternalProcess, which starts a command in the runtime directory and collects stdout and stderr
 * lines on reader threads. The tests cover reply reading, error-line detection, draining a large
 * stderr, waiting for the readers before reading the lines, and close ending a child that waits on
 * its input. They use sh, cat, head and /dev/zero.
 */
package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.norsavia.common.PlatformSettings;

import java.io.File;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class ProcessTest {

    @Test
    void commandIsSentLinesAndRepliesAreReadBack() throws Exception {
        // cat echoes each line sent, so getResponse returns exactly the line just written.
        try (CommandExecutor cat = new CommandExecutor(new String[]{"cat"})) {
            cat.sendCommand("one");
            assertEquals("one", cat.getResponse());
            cat.sendCommand("two");
            cat.sendCommand("three");
            // Closing cat's input lets it exit, so readAllOutput returns the lines not yet read;
            // "one" was already consumed by getResponse.
            cat.getInputWriter().close();
            assertArrayEquals(new String[]{"two", "three"}, cat.readAllOutput());
        }
    }

    @Test
    void outputStartingWithAnErrorLineThrowsIt() throws Exception {
        try (CommandExecutor sh = new CommandExecutor(new String[]{"sh", "-c", "echo ' Error: no such pin'; echo detail"})) {
            // A first line reading " Error: ..." makes readAllOutput throw, with every output line
            // in the message, each ending in a newline.
            assertEquals(" Error: no such pin\ndetail\n", assertThrows(Exception.class, sh::readAllOutput).getMessage());
        }
    }

    @Test
    void muchWrittenToTheErrorStreamDoesNotBlockTheCommand() throws Exception {
        // more than a pipe holds
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            // 100,000 bytes go to stderr before "done" is echoed. If stderr were not drained, the
            // child would stall on the write and "done" would never arrive. The preemptive timeout
            // turns such a hang into a failure.
            try (CommandExecutor sh = new CommandExecutor(new String[]{"sh", "-c", "head -c 100000 /dev/zero >&2; echo done"})) {
                assertArrayEquals(new String[]{"done"}, sh.readAllOutput());
            }
        });
    }

    @Test
    void externalProcessRunsInTheRuntimeFolderAndKeepsItsLines() throws Exception {
        File runtime = PlatformSettings.GetRuntimeDirectory();
        runtime.mkdirs();
        // pwd prints the working directory, which should be the runtime directory; the comparison
        // uses its canonical path.
        ExternalProcess process = new ExternalProcess(new String[]{"sh", "-c", "pwd; echo oops >&2"}, null, null);
        try {
            process.start();
            assertEquals(0, process.waitFor());
            assertArrayEquals(new String[]{runtime.getCanonicalPath()}, process.getOutputLines());
            assertArrayEquals(new String[]{"oops"}, process.getErrorLines());
        } finally {
            process.close();
        }
    }

    @Test
    void waitForWaitsForTheReadersAndCloseEndsAChildReadingItsInput() throws Exception {
        PlatformSettings.GetRuntimeDirectory().mkdirs();
        // The lines are read on threads of their own: without waiting for them some were missed.
        for (int run = 0; run < 20; run++) {
            // waitFor returns the exit code, 3 here. Each of the 20 runs must already hold every
            // line once waitFor returns.
            ExternalProcess process = new ExternalProcess(new String[]{"sh", "-c", "echo out1; echo out2; echo err1 >&2; exit 3"}, null, null);
            try {
                process.start();
                assertEquals(3, process.waitFor());
                assertArrayEquals(new String[]{"out1", "out2"}, process.getOutputLines());
                assertArrayEquals(new String[]{"err1"}, process.getErrorLines());
            } finally {
                process.close();
            }
        }
        // cat reads its input forever, so the process only ends if close cuts its input or stops
        // it; the 5 s preemptive timeout fails the test if close hangs.
        ExternalProcess cat = new ExternalProcess(new String[]{"cat"}, null, null);
        cat.start();
        assertTimeoutPreemptively(Duration.ofSeconds(5), cat::close);
    }
}
