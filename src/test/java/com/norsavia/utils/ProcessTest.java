package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavia.common.PlatformSettings;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class ProcessTest {

    @Test
    void commandIsSentLinesAndRepliesAreReadBack() throws Exception {
        try (CommandExecutor cat = new CommandExecutor(new String[]{"cat"})) {
            cat.sendCommand("one");
            assertEquals("one", cat.getResponse());
            cat.sendCommand("two");
            cat.sendCommand("three");
            cat.getInputWriter().close();
            assertArrayEquals(new String[]{"two", "three"}, cat.readAllOutput());
        }
    }

    @Test
    void outputStartingWithAnErrorLineThrowsIt() throws Exception {
        try (CommandExecutor sh = new CommandExecutor(new String[]{"sh", "-c", "echo ' Error: no such pin'; echo detail"})) {
            assertEquals(" Error: no such pin\ndetail\n", assertThrows(Exception.class, sh::readAllOutput).getMessage());
        }
    }

    @Test
    void externalProcessRunsInTheRuntimeFolderAndKeepsItsLines() throws Exception {
        File runtime = PlatformSettings.GetRuntimeDirectory();
        runtime.mkdirs();
        ExternalProcess process = new ExternalProcess(new String[]{"sh", "-c", "pwd; echo oops >&2"}, null, null);
        try {
            process.start();
            assertEquals(0, process.waitFor());
            process.outputLogger.loggerThread.join();
            process.errorLogger.loggerThread.join();
            assertArrayEquals(new String[]{runtime.getCanonicalPath()}, process.getOutputLines());
            assertArrayEquals(new String[]{"oops"}, process.getErrorLines());
        } finally {
            process.close();
        }
    }
}
