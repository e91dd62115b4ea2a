/*
 * Tests FileWatcher by recording every listener callback as a short string in a blocking queue
 * that the test thread reads. Because the watcher registers its folder on its own thread after
 * start(), each test writes a probe file until some event arrives before relying on what it sees.
 * The first test checks the order of events for one file, and that close() stops further reports.
 * The second watches a symbolic link that is swapped from a file to a folder, and passes once an
 * event from inside the folder arrives.
 */
package com.norsavia.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class FileWatcherTest {

    @TempDir
    Path dir;

    /**
     * The watcher's thread adds to this queue while the test thread takes from it;
     * LinkedBlockingQueue makes that hand-over thread-safe.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    final FileListener recorder = new FileListener() {
        public void onCreated(FileEvent e) { events.add("created " + e.getFile().getName()); }
        public void onModified(FileEvent e) { events.add("modified " + e.getFile().getName()); }
        public void onDeleted(FileEvent e) { events.add("deleted " + e.getFile().getName()); }
        public void onOverflow(FileEvent e) { events.add("overflow"); }
    };

    void takeUntil(String event, List<String> seen) throws InterruptedException {
        String e;
        while (!event.equals(e = events.take())) {
            if (!seen.contains(e)) seen.add(e);
        }
        seen.add(event);
    }

    @Test
    @Timeout(30)
    void reportsCreatedModifiedAndDeletedFilesUntilClosed() throws Exception {
        FileWatcher watcher = new FileWatcher(dir.toFile()).addListener(recorder);
        watcher.start();
        try {
            // the folder is registered on the watcher's own thread: touch a probe until it is seen
            Path probe = dir.resolve("probe");
            // Each pass writes a different byte so every write changes the file; the loop ends on
            // the first event of any kind.
            for (int i = 0; events.poll(100, TimeUnit.MILLISECONDS) == null; i++) {
                Files.write(probe, new byte[]{(byte) i});
            }
            Files.delete(probe);
            // Drains the probe's remaining events so they cannot show up in the list collected for
            // a.txt.
            takeUntil("deleted probe", new ArrayList<>());

            Path file = dir.resolve("a.txt");
            Files.createFile(file);
            Files.writeString(file, "x");
            Files.delete(file);
            List<String> seen = new ArrayList<>();
            takeUntil("deleted a.txt", seen);
            assertEquals(List.of("created a.txt", "modified a.txt", "deleted a.txt"), seen);
        } finally {
            watcher.close();
        }
        // an event racing with close() may still be reported, none after it
        Files.createFile(dir.resolve("b.txt"));
        // Throws away at most one event for b.txt, since it may race with close().
        events.poll(1, TimeUnit.SECONDS);
        Files.createFile(dir.resolve("c.txt"));
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    @Timeout(15)
    void pathThatCannotBeWatchedIsWatchedOnceItIsAFolder() throws Exception {
        // a link switched at once from a file to a folder
        Path folder = Files.createDirectory(dir.resolve("folder"));
        Path link = Files.createSymbolicLink(dir.resolve("link"), Files.createFile(dir.resolve("file")));
        // FileWatcher is AutoCloseable, so it is closed even when the loop below is ended by the
        // timeout.
        try (FileWatcher watcher = new FileWatcher(link.toFile()).addListener(recorder)) {
            watcher.start();
            // The pause gives the watcher time to see the path while it still leads to a file.
            Thread.sleep(1000);
            // link2 is made to point at the folder and then moved over link atomically, so the
            // path never disappears during the swap.
            Files.move(Files.createSymbolicLink(dir.resolve("link2"), folder), link, StandardCopyOption.ATOMIC_MOVE);
            for (int i = 0; events.poll(100, TimeUnit.MILLISECONDS) == null; i++) {
                Files.write(folder.resolve("probe"), new byte[]{(byte) i});
            }
        }
    }
}
