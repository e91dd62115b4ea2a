/*
 * Checks that PropertyChangeNotifier delivers events to listeners registered for one name and to
 * listeners for every name, each event once per listener. Also checks that BlockingSet.clearSet
 * blocks until another thread adds elements, here added by ScheduledTaskExecutor, and then drains
 * them without duplicates.
 */
package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.collections.BlockingSet;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class NotificationsTest {

    @Test
    void listenersForANameAndForEveryNameGetTheirEventsOnce() {
        PropertyChangeNotifier notifier = new PropertyChangeNotifier(this);
        List<String> named = new ArrayList<>();
        List<String> every = new ArrayList<>();
        PropertyChangeListener all = e -> every.add(e.getPropertyName() + "=" + e.getNewValue());
        notifier.addPropertyChangeListener("speed", e -> named.add(e.getPropertyName() + "=" + e.getNewValue()));
        notifier.addPropertyChangeListener(all);
        // all is registered both for every name and for "speed", yet the "speed" event reaches it
        // once: every holds "speed=2" a single time.
        notifier.addPropertyChangeListener("speed", all);
        notifier.firePropertyChange("speed", 1, 2);
        // An indexed change (index 0, 3 to 4) on "angle" reaches only the every-name listener.
        notifier.fireIndexedPropertyChange("angle", 0, 3, 4);
        assertEquals(List.of("speed=2"), named);
        assertEquals(List.of("speed=2", "angle=4"), every);
    }

    @Test
    void scheduledTaskHandsAWaitingConsumerEverythingAddedOnce() throws Exception {
        BlockingSet<String> set = new BlockingSet<>();
        // The elements arrive 100 ms later from the executor's thread. clearSet blocks until then
        // and moves them into got, and the duplicate "a" collapses.
        ScheduledTaskExecutor.getInstance().schedule(() -> set.addAll(List.of("a", "b", "a")), 100, TimeUnit.MILLISECONDS);
        Set<String> got = new HashSet<>();
        set.clearSet(got);
        assertEquals(Set.of("a", "b"), got);
        Set<String> more = new HashSet<>();
        // With nothing added, the timed form gives up, returns false and leaves the target empty.
        assertFalse(set.clearSet(more, 100));
        assertTrue(more.isEmpty());
    }
}
