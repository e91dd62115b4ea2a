package com.norsavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

public class ObjectToDoubleTest {

    @Test
    void numbersBooleansAndBigNumbers() throws Exception {
        assertEquals(7.0, ObjectToDouble.toDouble(7));
        assertEquals(-3.0, ObjectToDouble.toDouble(-3L));
        assertEquals(2.5, ObjectToDouble.toDouble(2.5f));
        assertEquals(-8.0, ObjectToDouble.toDouble((byte) -8));
        assertEquals(9.0, ObjectToDouble.toDouble((short) 9));
        // Booleans map to 1.0 and 0.0.
        assertEquals(1.0, ObjectToDouble.toDouble(true));
        assertEquals(0.0, ObjectToDouble.toDouble(false));
        assertEquals(1e20, ObjectToDouble.toDouble(BigInteger.TEN.pow(20)));
        assertEquals(0.125, ObjectToDouble.toDouble(new BigDecimal("0.125")));
        // Surrounding spaces are expected to be trimmed before the number is read.
        assertEquals(-4.75, ObjectToDouble.toDouble(" -4.75 "));
    }

    @Test
    void zonedDateStringsGiveEpochMillis() throws Exception {
        assertEquals(1726418700000.0, ObjectToDouble.toDouble("2024-09-15T16:45:00Z"));
        // 12:45 at offset -04:00 is the same instant as 16:45 UTC, so all three forms must give
        // the same millisecond count.
        assertEquals(1726418700000.0, ObjectToDouble.toDouble("2024-09-15T12:45:00-04:00"));
        assertEquals(1726418700000.0, ObjectToDouble.toDouble("Sun, 15 Sep 2024 16:45:00 GMT"));
        // A date with an offset and no time is read as midnight at that offset. Midnight UTC is
        // 1726418700000 - 60300000 = 1726358400000, and four hours later is 1726372800000.
        assertEquals(1726372800000.0, ObjectToDouble.toDouble("2024-09-15-04:00"));
        // -99999 is what text gives when it parses as neither a number nor a date.
        assertEquals(-99999.0, ObjectToDouble.toDouble("not a date"));
    }

    @Test
    void localDateStringsAreReadInTheSystemZone() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        assertEquals(LocalDateTime.of(2024, 9, 16, 17, 3, 19, 695_000_000).atZone(zone).toInstant().toEpochMilli(),
                ObjectToDouble.toDouble("2024-09-16T17:03:19.695"));
        assertEquals(LocalDate.of(2024, 9, 15).atStartOfDay(zone).toInstant().toEpochMilli(),
                ObjectToDouble.toDouble("2024-09-15"));
    }

    @Test
    void timeAloneIsThatTimeToday() throws Exception {
        // The expected instant is built from today's date on the clock at run time.
        LocalDateTime today = LocalDate.now().atTime(16, 45);
        assertEquals(today.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), ObjectToDouble.toDouble("16:45"));
        // With an explicit offset, the time is taken today at that offset instead of in the system
        // zone.
        assertEquals(today.atOffset(ZoneOffset.ofHours(-5)).toInstant().toEpochMilli(), ObjectToDouble.toDouble("16:45-05:00"));
    }

    @Test
    void unknownTypeThrows() {
        // This compares the class exactly, so the throw must be a plain Exception and not a
        // subclass.
        assertEquals(Exception.class, assertThrows(Exception.class, () -> ObjectToDouble.toDouble('c')).getClass());
        assertThrows(NullPointerException.class, () -> ObjectToDouble.toDouble(null));
    }
}
