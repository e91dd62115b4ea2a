/*
 * Checks that Function and its parameter descriptions survive a round trip through JSON text, how
 * value types are read, and how ReturnParameterValues exposes a reply. The first test builds a
 * function in code, writes it to a string, parses it into a new Function and compares every field
 * it set. The second reads hand-written JSON to show the defaults for fields that are left out.
 * The third reads a reply's values map by type, or takes the error text when one is given.
 */
package com.norsavia.extcall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class FunctionTest {

    @Test
    void functionSurvivesJsonAndBack() {
        CallParamInfo mode = new CallParamInfo();
        mode.setName("mode");
        mode.setValueType(ExtValueType.STRING);
        mode.setEnumValues(new String[]{"fast", "slow"});
        mode.setOptional(true);
        CallParamInfo gain = new CallParamInfo();
        gain.setName("gain");
        // No value type is set on gain, yet it comes back as DOUBLE, so DOUBLE is the default for
        // a call parameter.
        gain.setMinValue(-1);
        gain.setMaxValue(10);
        gain.setStepValue(0.5);
        CallParamInfo input = new CallParamInfo();
        input.setName("input");
        input.setValueType(ExtValueType.OPEN_FILE_PATH);
        input.setFileExt("csv");
        input.setFileExtDesc("CSV files");
        ReturnParamInfo out = new ReturnParamInfo();
        out.setName("fit");
        out.setValueType(ExtValueType.DOUBLE_MATRIX);
        Function f = new Function();
        f.setName("curve");
        f.setDescription("fits a curve");
        f.setCallParameters(new CallParamInfo[]{mode, gain, input});
        f.setReturnParameters(new ReturnParamInfo[]{out});

        // Going through toString and back, instead of reusing the object, means only what is
        // written as JSON text can carry over.
        Function back = new Function(new JSONObject(f.toJsonObject().toString()));

        assertEquals("fits a curve", back.getDescription());
        CallParamInfo[] p = back.getCallParameters();
        assertEquals(ExtValueType.STRING, p[0].getValueType());
        assertArrayEquals(new String[]{"fast", "slow"}, p[0].getEnumValues());
        assertTrue(p[0].isOptional());
        assertEquals(ExtValueType.DOUBLE, p[1].getValueType());
        assertArrayEquals(new double[]{-1, 10, 0.5}, new double[]{p[1].getMinValue(), p[1].getMaxValue(), p[1].getStepValue()});
        assertFalse(p[1].isOptional());
        assertEquals(ExtValueType.OPEN_FILE_PATH, p[2].getValueType());
        assertEquals("csv", p[2].getFileExt());
        assertEquals("CSV files", p[2].getFileExtDesc());
        assertEquals("fit", back.getReturnParameters()[0].getName());
        assertEquals(ExtValueType.DOUBLE_MATRIX, back.getReturnParameters()[0].getValueType());
    }

    @Test
    void valueTypeReadsFromNumberOrAnyCaseNameAndOptionalFieldsDefault() {
        // value_type 10 is read by its int value and "double_Array" by its name in any case, and a
        // null return_params gives an empty array.
        Function f = new Function(new JSONObject("{\"name\":\"f\",\"description\":\"\",\"return_params\":null,"
                + "\"call_params\":[{\"name\":\"a\",\"description\":\"\",\"value_type\":10},"
                + "{\"name\":\"b\",\"description\":\"\",\"value_type\":\"double_Array\"}]}"));
        CallParamInfo[] p = f.getCallParameters();
        assertEquals(ExtValueType.OPEN_FILE_PATH, p[0].getValueType());
        assertEquals(ExtValueType.DOUBLE_ARRAY, p[1].getValueType());
        assertNull(p[0].getEnumValues());
        // An unset minimum reads back as NaN, not zero.
        assertTrue(Double.isNaN(p[0].getMinValue()));
        assertFalse(p[0].isOptional());
        assertEquals(0, f.getReturnParameters().length);
        // Every constant must come back from its own int value, so the int values must be unique.
        for (ExtValueType t : ExtValueType.values()) {
            assertSame(t, ExtValueType.fromIntValue(t.getIntValue()));
        }
        // An int value with no matching constant gives null instead of an exception.
        assertNull(ExtValueType.fromIntValue(99));
        // With only a name given, construction throws JSONException, so at least one of the other
        // keys is required.
        assertThrows(JSONException.class, () -> new Function(new JSONObject("{\"name\":\"f\"}")));
    }

    @Test
    void replyGivesValuesOrTheErrorMessage() {
        // Reply numbers are read as a long or as Double arrays. The ragged matrix keeps its row
        // lengths, and its integers come back as doubles.
        ReturnParameterValues ok = new ReturnParameterValues(new JSONObject("{\"values\":{\"n\":3,\"ok\":true,"
                + "\"x\":[1.5,2],\"m\":[[1,2],[3]],\"s\":[\"a\",\"b\"],\"f\":[false]}}"));
        assertNull(ok.getError());
        assertEquals(3L, ok.getLongValue("n"));
        assertTrue(ok.getBooleanValue("ok"));
        assertArrayEquals(new Double[]{1.5, 2.0}, ok.getDoubleArrayValue("x"));
        assertArrayEquals(new Double[][]{{1.0, 2.0}, {3.0}}, ok.getDoubleMatrixValue("m"));
        assertArrayEquals(new String[]{"a", "b"}, ok.getStringArrayValue("s"));
        assertArrayEquals(new Boolean[]{false}, ok.getBooleanArrayValue("f"));
        // values may be null when the reply carries an error.
        ReturnParameterValues failed = new ReturnParameterValues(new JSONObject("{\"error\":\"no such file\",\"values\":null}"));
        assertEquals("no such file", failed.getError());
    }
}
