/*
 * Checks two logging paths. A message sent through GriffinLogger must land in a log file that
 * LogInitializer sets up under the log directory. A StreamLogger with no logger must copy each
 * line of its input to System.out and remember only the last 100 lines.
 */
package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.PlatformSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class LoggingTest {

    @Test
    void rollingLogUnderHomeGetsLinesSentThroughGriffinLogger() throws Exception {
        File logs = PlatformSettings.GetLogDirectory();
        logs.mkdirs();
        LogManager.shutdown(); // so initalizeLog configures a fresh context
        LogInitializer.initalizeLog("loggingtest", 2);
        // nanoTime makes the message unique, so the match below cannot come from an earlier run's
        // lines in the same log file.
        String message = "to the file " + System.nanoTime();
        // GriffinLogger is pointed at the logger just configured and reset to null in finally, so
        // later code does not keep writing to it.
        GriffinLogger.setAppEngineLogger(LogManager.getLogger("loggingtest"));
        try {
            GriffinLogger.warn(message);
        } finally {
            GriffinLogger.setAppEngineLogger(null);
        }
        // The file is named after the logger name given to initalizeLog.
        assertTrue(Files.readString(new File(logs, "loggingtest.log").toPath()).contains("WARN : " + message));
    }

    @Test
    void streamLoggerWithoutLoggerPrintsLinesAndKeepsTheLast100() throws Exception {
        // 105 lines, "0" to "104".
        String text = IntStream.range(0, 105).mapToObj(i -> i + "\n").collect(Collectors.joining());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer with autoflush and restored in finally, so the
        // printed lines can be compared afterwards.
        System.setOut(new PrintStream(out, true));
        try (StreamLogger logger = new StreamLogger(new ByteArrayInputStream(text.getBytes()), null, false, true)) {
            logger.start();
            // Joining the reader thread waits until the input is exhausted, so every line has been
            // printed and stored. Only the last 100, "5" to "104", are kept.
            logger.loggerThread.join();
            assertArrayEquals(IntStream.range(5, 105).mapToObj(String::valueOf).toArray(), logger.getLines());
        } finally {
            System.setOut(console);
        }
        // Lines are printed with the platform line separator, so the expected text is converted
        // before comparing.
        assertEquals(text.replace("\n", System.lineSeparator()), out.toString());
    }
}
