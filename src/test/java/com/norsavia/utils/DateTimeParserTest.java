/*
 * Checks that DateTimeParser.parseDateTime reads local date-times in a fixed set of layouts and
 * returns null for anything else. The accepted layouts are month-first with slashes, day-first
 * with dashes, two- or four-digit years, optional seconds, a dashed year-first form with
 * milliseconds, unpadded fields, surrounding quotes and a date alone. It also checks that
 * parseTimeSpan turns colon-separated spans into milliseconds.
 */
package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class DateTimeParserTest {

    static Date local(int y, int mo, int d, int h, int mi, int s, int ms) {
        // Expected values are built in the system default zone, matching the parser reading
        // wall-clock times; milliseconds are scaled by 1,000,000 to the nanoseconds LocalDateTime
        // takes.
        return Date.from(LocalDateTime.of(y, mo, d, h, mi, s, ms * 1_000_000).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void eachListedFormatParses() {
        Date secs = local(2020, 3, 17, 10, 34, 56, 0);
        Date mins = local(2020, 3, 17, 10, 34, 0, 0);
        assertEquals(secs, DateTimeParser.parseDateTime("03/17/20 10:34:56"));
        assertEquals(secs, DateTimeParser.parseDateTime("03/17/2020 10:34:56"));
        assertEquals(mins, DateTimeParser.parseDateTime("03/17/20 10:34"));
        assertEquals(mins, DateTimeParser.parseDateTime("\"03/17/2020 10:34\""));
        // With dashes the day comes first: 17-03-20 is 17 March, the same instant as 03/17/20 with
        // slashes.
        assertEquals(secs, DateTimeParser.parseDateTime("17-03-20 10:34:56"));
        assertEquals(secs, DateTimeParser.parseDateTime("17-03-2020 10:34:56"));
        assertEquals(mins, DateTimeParser.parseDateTime("17-03-20 10:34"));
        assertEquals(mins, DateTimeParser.parseDateTime("17-03-2020 10:34"));
        assertEquals(local(2015, 3, 25, 2, 2, 49, 820), DateTimeParser.parseDateTime("2015-03-25 02:02:49.820"));
        assertEquals(local(2020, 3, 7, 1, 34, 0, 0), DateTimeParser.parseDateTime("3/7/2020 1:34"));
        // A date alone gives midnight of that day.
        assertEquals(local(2020, 3, 17, 0, 0, 0, 0), DateTimeParser.parseDateTime("03/17/2020"));
    }

    @Test
    void unparsableTextGivesNull() {
        assertNull(DateTimeParser.parseDateTime(null));
        assertNull(DateTimeParser.parseDateTime(""));
        assertNull(DateTimeParser.parseDateTime("March 17, 2020"));
        assertNull(DateTimeParser.parseDateTime("2x"));
        // A pair of quotes around nothing leaves empty text once stripped, which gives null like
        // "" does.
        assertNull(DateTimeParser.parseDateTime("\"\""));
    }

    @Test
    void timeSpanGivesMilliseconds() {
        // "01:30" is 1 h 30 min = 5,400,000 ms, so two fields are hours and minutes. "1:02:03.5"
        // is 3,600,000 + 120,000 + 3,500 = 3,723,500 ms. Text without a colon or with a
        // non-numeric field throws.
        assertEquals(5_400_000.0, DateTimeParser.parseTimeSpan("01:30"));
        assertEquals(3_723_500.0, DateTimeParser.parseTimeSpan("1:02:03.5"));
        assertThrows(NumberFormatException.class, () -> DateTimeParser.parseTimeSpan("90"));
        assertThrows(NumberFormatException.class, () -> DateTimeParser.parseTimeSpan("1:x"));
    }
}
