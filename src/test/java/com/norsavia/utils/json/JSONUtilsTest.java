/*
 * Tests JSONUtils lookups by path on a fixed document. A path uses dot-separated names and [n]
 * indexes. Where a name meets an array, the rest of the path is applied to every element and the
 * results are joined in order. The lookups come in numeric, string, Data-wrapped and raw-object
 * forms, and the root may be a parsed object or JSON text, including a top-level array.
 */
package com.norsavia.utils.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class JSONUtilsTest {

    /**
     * Holds a nested object, an array of user objects that each carry their own array "s", and a
     * 2×2 array m, so every path form has something to reach.
     */
    static final String JSON = "{\"site\":{\"name\":\"North\",\"temp\":21.5,\"on\":true},"
            + "\"users\":[{\"id\":1,\"s\":[85,90]},{\"id\":2,\"s\":[75]}],\"m\":[[1,2],[3,4]]}";

    @Test
    void nestedObjectsAndArrayIndexes() {
        JSONObject obj = new JSONObject(JSON);
        assertEquals(21.5, JSONUtils.getNumericDataAtFieldPath(obj, "site.temp").getDoubleValue());
        // A boolean true comes back as the number 1.0.
        assertEquals(1.0, JSONUtils.getNumericDataAtFieldPath(obj, "site.on").getDoubleValue());
        // Spaces around the path are ignored; users[1] is the second user, whose id is 2.
        assertEquals(2.0, JSONUtils.getNumericDataAtFieldPath(obj, " users[1].id ").getDoubleValue());
        // m[1] is [3,4], and [0] of that is 3.
        assertEquals(3.0, JSONUtils.getNumericDataAtFieldPath(obj, "m[1][0]").getDoubleValue());
        assertEquals("North", JSONUtils.getStringAtFieldPath(obj, "site.name"));
        assertEquals("North", JSONUtils.getStringDataAtFieldPath(obj, "site.name").getValue());
    }

    @Test
    void pathFansOutOverArrays() throws Exception {
        JSONObject obj = new JSONObject(JSON);
        // Fanning "s" over both users gives [85,90] and [75], flattened in order into {85, 90,
        // 75}.
        Data all = JSONUtils.getNumericArrayDataAtFieldPath(obj, "users.s");
        assertArrayEquals(new double[]{85, 90, 75}, (double[]) all.getValue());
        Data[] ids = JSONUtils.getNumericArrayAtFieldPath(obj, "users.id");
        assertArrayEquals(new double[]{1, 2}, new double[]{ids[0].getDoubleValue(), ids[1].getDoubleValue()});
        assertArrayEquals(new String[]{"1", "2"}, JSONUtils.getStringArrayAtFieldPath(obj, "users.id"));
        String root = "[{\"u\":{\"n\":\"a\",\"v\":1}},{\"u\":{\"n\":\"b\",\"v\":2}}]";
        assertArrayEquals(new String[]{"a", "b"}, JSONUtils.getStringArrayAtFieldPath(root, "u.n"));
        assertArrayEquals(new double[]{1, 2}, (double[]) JSONUtils.getNumericArrayDataAtFieldPath(root, "u.v").getValue());
        assertArrayEquals(new Object[]{"a", "b"}, JSONUtils.getValuesFromJSON(root, "u.n"));
    }

    @Test
    void badValuesAndMissingPaths() {
        JSONObject obj = new JSONObject(JSON);
        // -99999 is returned marked with BAD_STATUS rather than as a good value.
        Data bad = JSONUtils.getNumericDataAtFieldPath(new JSONObject("{\"v\":-99999}"), "v");
        assertEquals(Data.BAD_STATUS, bad.getStatus());
        assertThrows(JSONException.class, () -> JSONUtils.getNumericDataAtFieldPath(obj, "site.nope"));
        // The text form reports a missing key with the key quoted in the message.
        Exception e = assertThrows(Exception.class, () -> JSONUtils.getValuesFromJSON(JSON, "site.nope"));
        assertTrue(e.getMessage().contains("\"nope\""), e.getMessage());
        // Trying to go below the string "North" fails with a fixed message.
        e = assertThrows(Exception.class, () -> JSONUtils.getValuesFromJSON(obj, "site.name.x"));
        assertEquals("JSON Path doesn't match JSON Structure", e.getMessage());
        // The element 1 in this array is a number, so the name "v" cannot be looked up in it.
        assertThrows(Exception.class, () -> JSONUtils.getValuesFromJSON(new org.json.JSONArray("[1]"), "v"));
    }
}
