/*
 * JUnit tests of Data. They cover how each value type reports its value and text, how bad values
 * and statuses read, how equality and hashing tolerate tiny noise, and how
 * GriffinObjectInputStream reads an older class's stream or one with another serialVersionUID.
 */
package com.norsavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.GriffinObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class DataTest {

    @Test
    void eachValueTypeGivesItsValueAndText() {
        Data num = new Data(2.5);
        assertEquals(2.5, num.getValue());
        assertEquals("2.5", num.valueString());
        double[] arr = {1, 2.5};
        Data nums = new Data(arr);
        // assertEquals on arrays compares references, so this checks that getValue returns the
        // very array passed in.
        assertEquals(arr, nums.getValue());
        assertEquals("[1.0, 2.5]", nums.valueString());
        assertEquals(2.5, nums.toNumberArrayValue()[1].getDoubleValue());
        assertEquals("on", new Data("on").valueString());
        assertEquals("[a, b]", new Data(new String[]{"a", "b"}).valueString());
        // Type names match in any case, and an unknown name falls back to the numeric type.
        assertEquals(Data.STRING_ARRAY_VALUE_TYPE, Data.toValueType("string ARRAY"));
        assertEquals(Data.NUMERIC_VALUE_TYPE, Data.toValueType("nonsense"));
    }

    @Test
    void badValuesAndStatusesReadAsBad() {
        assertEquals("BAD", new Data(Data.BAD_VALUE).valueString());
        // One NaN element is enough for the whole array to read BAD.
        assertEquals("BAD", new Data(new double[]{1, Double.NaN}).valueString());
        Data warning = new Data(0L, 3.0, Data.WARNING_STATUS);
        assertEquals("WARNING", warning.statusString());
        // A warning status still yields the value; only the bad status gives NaN.
        assertEquals(3.0, warning.getDoubleValueWithNaNForBad());
        assertTrue(Double.isNaN(new Data(0L, 3.0, Data.BAD_STATUS).getDoubleValueWithNaNForBad()));
    }

    @Test
    void equalityToleratesNoiseButNotAnotherTime() {
        Data a = new Data(1000L, 1.0, Data.GOOD_STATUS);
        Data noisy = new Data(1000L, 1.0000001, Data.GOOD_STATUS);
        // Values 1e-7 apart count as equal and hash alike when the time and status match.
        assertEquals(a, noisy);
        assertEquals(a.hashCode(), noisy.hashCode());
        // Equal values either side of a 1e-6 rounding step hash alike too.
        Set<Data> set = new HashSet<>(List.of(new Data(1000L, 2.0000006, Data.GOOD_STATUS),
                new Data(1000L, Data.NUMERIC_ARRAY_VALUE_TYPE, new double[]{2.0000006}, Data.GOOD_STATUS)));
        // The lookups fall on the other side of the rounding step from the stored values, so they
        // only succeed if the hashes match.
        assertTrue(set.contains(new Data(1000L, 2.0000004, Data.GOOD_STATUS)));
        assertTrue(set.contains(new Data(1000L, Data.NUMERIC_ARRAY_VALUE_TYPE, new double[]{2.0000004}, Data.GOOD_STATUS)));
        Data later = new Data(2000L, 1.0, Data.GOOD_STATUS);
        assertNotEquals(a, later);
        // Unlike equals, this check passes for the two different times when given true.
        assertTrue(a.isSameValueStatusTime(later, true));
        assertNotEquals(a, new Data(1000L, 1.0, Data.WARNING_STATUS));
    }

    @Test
    @SuppressWarnings("deprecation")
    void oldOceanDataArrayReadsBackAsData() throws Exception {
        // The class is deprecated, hence the suppression; its fields are set through reflection
        // with set.
        ocean.common.Data old = new ocean.common.Data();
        set(old, "doubleValue", 4.5);
        set(old, "status", (int) Data.WARNING_STATUS);
        set(old, "time", 1234L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it before the bytes are taken.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ocean.common.Data[]{old});
        }
        try (ObjectInputStream in = new GriffinObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // An array written as ocean.common.Data[] comes back typed as Data[].
            Data[] back = (Data[]) in.readObject();
            assertEquals(new Data(1234L, 4.5, Data.WARNING_STATUS), back[0]);
        }
    }

    @Test
    void streamOfAnotherSerialVersionStillReads() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Data(7.0));
        }
        byte[] b = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. The eighth byte
        // after the name is the UID's lowest byte, which turns 1L into 2L.
        String name = "com.norsavia.common.Data";
        // the serialVersionUID (1L) is the 8 bytes after the class name
        b[new String(b, StandardCharsets.ISO_8859_1).indexOf(name) + name.length() + 7] = 2;
        // A plain ObjectInputStream rejects the changed UID.
        assertThrows(InvalidClassException.class, () -> new ObjectInputStream(new ByteArrayInputStream(b)).readObject());
        try (ObjectInputStream in = new GriffinObjectInputStream(new ByteArrayInputStream(b))) {
            assertEquals(7.0, ((Data) in.readObject()).getDoubleValue());
        }
    }

    /**
     * Sets a field declared on the target's own class, private or not.
     */
    static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
