package com.norsavia.utils.json;

import com.norsavia.common.Data;
import com.norsavia.utils.DoubleMath;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Path lookups over org.json trees. Paths are dot-separated field names, and a segment may carry
 * bracket indices such as "data[0]" or "m[0][1]". The multi-value methods fan out over arrays met
 * mid-path and flatten the results in document order. The single-value methods do not fan out, so
 * arrays on the way need an explicit index.
 */
public class JSONUtils {
    /**
     * Any exception in the object branch leads to the array attempt, whether it comes from parsing
     * or from walking the path. If both fail, the rethrown message carries the object-side failure
     * e, not e2.
     */
    public static Object[] getValuesFromJSON(String jsonString, String path) throws Exception {
        // Try to parse as JSONObject first
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return getValuesFromJSON(jsonObject, path);
        } catch (Exception e) {
            // If that fails, try to parse as JSONArray
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                return getValuesFromJSON(jsonArray, path);
            } catch (Exception e2) {
                throw new Exception("JSON string is neither a valid JSONObject nor JSONArray: " + e.getMessage());
            }
        }
    }

    public static Object[] getValuesFromJSON(JSONObject jsonObject, String path) throws Exception
    {
        // String.split takes a regex, so the dot must be escaped; an unescaped "." would match
        // every character. Trailing empty segments are dropped, so "a.b." walks the same as "a.b".
        String[] pathElements = path.split("\\.");
        return getRecursiveValuesFromJSON(jsonObject, pathElements, 0);

    }

    /**
     * Applies the whole path to each element of the root array and concatenates the results in
     * element order. An empty root array gives an empty result.
     */
    public static Object[] getValuesFromJSON(JSONArray jsonArray, String path) throws Exception
    {
        String[] pathElements = path.split("\\.");
        ArrayList<Object> retlist = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.get(i);
            if (item instanceof JSONObject) {
                Collections.addAll(retlist, getRecursiveValuesFromJSON((JSONObject) item, pathElements, 0));
            } else {
                // The first non-object element aborts the call, and results gathered from earlier
                // elements are discarded.
                throw new Exception("Root-level array must contain JSONObjects to extract field path: " + path);
            }
        }
        return retlist.toArray(new Object[0]);
    }

    /**
     * Precondition: pathIndex < path.length. A path made only of dots splits to an empty array and
     * fails at path[0] with ArrayIndexOutOfBoundsException.
     */
    private static Object[] getRecursiveValuesFromJSON(JSONObject jsonObject, String[] path, int pathIndex) throws Exception
    {
        Object value = getValueAt(jsonObject, path[pathIndex]);
        //Value could be an array or an object or a primitive value
        //If it's the last element in the path, return it or if it's an array, return all the values in the array
        if (pathIndex == path.length - 1) {
            if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                Object[] retval = new Object[arr.length()];
                for (int i = 0; i < retval.length; i++) {
                    retval[i] = arr.get(i);
                }
                return retval;
            } else {
                return new Object[] { value };
            }
        } else {
            // Fan-out: each element of an intermediate array must be a JSONObject, or
            // getJSONObject throws. Example: "a.b.c" over two "a" objects, each holding two "b"
            // objects, yields 10, 20, 30, 40.
            if (value instanceof JSONArray) {
                ArrayList<Object> retlist = new ArrayList<>();
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.length(); i++) {
                    Collections.addAll(retlist, getRecursiveValuesFromJSON(arr.getJSONObject(i), path, pathIndex + 1));
                }
                return retlist.toArray(new Object[0]);
            } else if (value instanceof JSONObject) {
                return getRecursiveValuesFromJSON((JSONObject) value, path, pathIndex + 1);
            } else {
                // A primitive or JSONObject.NULL in the middle of the path cannot be walked
                // further.
                throw new Exception("JSON Path doesn't match JSON Structure");
            }
        }
    }

    /**
     * arrIdxStr is the bracket suffix of a segment, e.g. "[0]" or "[0][1]". Each bracket pair
     * indexes into the value the previous one produced. Text with no '[' returns obj unchanged.
     */
    private static Object getArrayElement(Object obj, String arrIdxStr) {
        if (arrIdxStr.trim().isEmpty()) {
            return obj;
        }
        int arrStartIdx = arrIdxStr.indexOf('[');
        int arrCloseIdx = -1;
        if (arrStartIdx >= 0) {
            arrCloseIdx = arrIdxStr.indexOf(']', arrStartIdx);
        }
        // Requiring close > 1 means "[]" (close at 1) falls through and returns the whole array,
        // while "[3]" closes at 2 and is indexed.
        if (arrStartIdx >= 0 && arrCloseIdx > 1) {
            String indexStr = arrIdxStr.substring(arrStartIdx + 1, arrCloseIdx);
            // Only plain integers parse; " 0 " or "x" throws NumberFormatException. The cast
            // throws ClassCastException when obj is not an array, e.g. a second index applied to a
            // number. JSONArray.get throws JSONException for an index out of range.
            int arrIdx = Integer.parseInt(indexStr);
            Object val = ((JSONArray) obj).get(arrIdx);
            // Example: "[0][1]" closes at 2, not at the end (5), so "[1]" is applied to element 0.
            if (arrCloseIdx == arrIdxStr.length() - 1) {
                return val;
            } else {
                String remainingIdxStr = arrIdxStr.substring(arrCloseIdx + 1);
                return getArrayElement(val, remainingIdxStr);
            }

        }
        return obj;
    }

    /**
     * Resolves one path segment, with or without a bracket suffix.
     */
    private static Object getValueAt(JSONObject obj, String path) {
        int arrStartIdx = path.indexOf('[');
        // The check is > 0, not >= 0, so a field name must precede '['. A segment that starts with
        // '[' is looked up as a literal key. The field must hold an array, or getJSONArray throws.
        if (arrStartIdx > 0) {
            String field = path.substring(0, arrStartIdx).trim();
            String indexStr = path.substring(arrStartIdx).trim();
            JSONArray arr = obj.getJSONArray(field);
            return getArrayElement(arr, indexStr);
        }
        return obj.get(path);
    }

    /**
     * Single-value walk: splits at the first dot and recurses. Unlike getRecursiveValuesFromJSON,
     * it never fans out over arrays. Every intermediate value must be a JSONObject, or the cast
     * throws ClassCastException, so arrays on the way need an index such as "users[0].id". A null
     * or empty path returns obj itself.
     */
    private static Object getNestedObject(JSONObject obj, String path) {
        if (path == null || path.isEmpty()) {
            return obj;
        }
        int firstDot = path.indexOf(".");
        // When the only dot is the last character, the whole text, dot included, is used as the
        // key.
        if (firstDot >= 0 && firstDot != path.length() - 1) {
            String key = path.substring(0, firstDot);
            String remainingPath = path.substring(firstDot+1);
            return getNestedObject((JSONObject)getValueAt(obj, key), remainingPath);
        } else {
            return getValueAt(obj, path);
        }
    }

    /**
     * The timestamp is the wall clock at conversion, not anything read from the JSON. Values that
     * DoubleMath.IsBad rejects are stored as BAD_VALUE with BAD_STATUS, and all others with
     * GOOD_STATUS.
     */
    public static Data toDoubleData(Object val) {
        double dblVal = toDouble(val);
        if (DoubleMath.IsBad(dblVal)) {
            return new Data(System.currentTimeMillis(), Data.BAD_VALUE, Data.BAD_STATUS);
        } else {
            return new Data(System.currentTimeMillis(), dblVal, Data.GOOD_STATUS);
        }
    }

    /**
     * Java null maps to -99999.0. A JSON null arrives as JSONObject.NULL instead, whose text
     * "null" fails parseDouble. Booleans map to 1.0 and 0.0.
     */
    public static double toDouble(Object val)  {
        if (val == null) {
            return Data.BAD_VALUE;
        } else if (val instanceof Boolean) {
            return (boolean) val ? 1.0 : 0.0;
        } else if (val instanceof Number) {
            // Integers wider than 53 bits lose precision; for example, 9007199254740993 becomes
            // 9007199254740992.0.
            return ((Number) val).doubleValue();
        } else {
            // Numeric strings such as "25.5" parse. Text that is not numeric, including an object
            // or array's JSON text, throws NumberFormatException, which is unchecked and not
            // declared.
            return Double.parseDouble(val.toString());
        }
    }

    public static Data getNumericDataAtFieldPath(JSONObject jsonObject, String fieldPath) {
        Object val = getNestedObject(jsonObject, fieldPath.trim());
        return toDoubleData(val);
    }

    /**
     * Extracts numeric array data from JSON at the specified field path.
     * Supports both numeric arrays and arrays of numeric objects.
     *
     * Examples:
     *   - JSON: {"values": [1.5, 2.3, 3.7]} with path "values" -> Data with 3 elements
     *   - JSON: {"data": [{"val": 10}, {"val": 20}]} with path "data.val" -> Data with [10, 20]
     *
     * @param jsonObject The parsed JSON object
     * @param fieldPath Field path to the numeric array (dot-separated)
     * @return Data object containing array of numeric values
     * @throws Exception if path doesn't match structure
     */
    public static Data getNumericArrayDataAtFieldPath(JSONObject jsonObject, String fieldPath) throws Exception {
        // Unlike getNumericDataAtFieldPath, this fans out over arrays and does not trim the path.
        // An empty array at the end gives a Data of length 0.
        String[] pathElements = fieldPath.split("\\.");
        Object[] vals = getRecursiveValuesFromJSON(jsonObject, pathElements, 0);

        // The output has one double per value, in the same order as vals.
        double[] dblVals = new double[vals.length];
        for (int i = 0; i < vals.length; i++) {
            dblVals[i] = toDouble(vals[i]);
        }
        return new Data(dblVals);
    }

    public static Data getNumericArrayDataAtFieldPath(JSONArray jsonArray, String fieldPath) throws Exception {
        Object[] vals = getValuesFromJSON(jsonArray, fieldPath);
        double[] dblVals = new double[vals.length];
        for (int i = 0; i < vals.length; i++) {
            dblVals[i] = toDouble(vals[i]);
        }
        return new Data(dblVals);
    }

    /**
     * The object branch is tried first. Any failure there, including a path mismatch on valid
     * object text, falls to the array parse. For object text the array parse then fails, and its
     * error is the one thrown.
     */
    public static Data getNumericArrayDataAtFieldPath(String jsonString, String fieldPath) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return getNumericArrayDataAtFieldPath(jsonObject, fieldPath);
        } catch (Exception e) {
            JSONArray jsonArray = new JSONArray(jsonString);
            return getNumericArrayDataAtFieldPath(jsonArray, fieldPath);
        }
    }

    /**
     * Extracts numeric array from JSON at the specified field path.
     * Supports both numeric arrays and arrays of numeric objects.
     *
     * This method returns an array wrapper (Data[]) with each element converted to a Data object.
     * This is useful when you need individual Data objects rather than a single Data vector.
     *
     * Examples:
     *   - JSON: {"values": [1.5, 2.3, 3.7]} with path "values" -> Data[3]
     *   - JSON: {"data": [{"val": 10}, {"val": 20}]} with path "data.val" -> Data[2]
     *
     * @param jsonObject The parsed JSON object
     * @param fieldPath Field path to the numeric array (dot-separated)
     * @return Data[] array containing individual Data objects for each numeric value
     * @throws Exception if path doesn't match structure
     */
    public static Data[] getNumericArrayAtFieldPath(JSONObject jsonObject, String fieldPath) throws Exception {
        String[] pathElements = fieldPath.split("\\.");
        Object[] vals = getRecursiveValuesFromJSON(jsonObject, pathElements, 0);

        Data[] retval = new Data[vals.length];
        for (int i = 0; i < vals.length; i++) {
            retval[i] = new Data(toDouble(vals[i]));
        }
        return retval;
    }

    /**
     * Extracts numeric array from JSON at the specified field path (array overload).
     * Applies field path to each object in the root array, supporting both:
     * - Simple fields: path "id" -> extracts .id from each object
     * - Nested fields: path "user.score" -> extracts .user.score from each object
     *
     * If the first path element extracts to a JSONArray, the rest of the path
     * will be iterated for each element in that array (nested arrays).
     *
     * Examples:
     *   - Array: [{"id": "a", "val": 1.5}, {"id": "b", "val": 2.3}] with path "val" -> Data[2]
     *   - Array: [{"metrics": [{"value": 10}, {"value": 20}]}] with path "metrics.value" -> Data[2]
     *
     * @param jsonArray The parsed JSON array
     * @param fieldPath Field path to extract from each object (dot-separated for nested paths)
     * @return Data[] array containing individual Data objects for each numeric value
     * @throws Exception if path doesn't match structure
     */
    public static Data[] getNumericArrayAtFieldPath(JSONArray jsonArray, String fieldPath) throws Exception {
        Object[] vals = getValuesFromJSON(jsonArray, fieldPath);
        Data[] retval = new Data[vals.length];
        for (int i = 0; i < vals.length; i++) {
            retval[i] = new Data(toDouble(vals[i]));
        }
        return retval;
    }

    public static Data getStringDataAtFieldPath(JSONObject jsonObject, String fieldPath) {
        // The value's text is used as is: numbers give their decimal form, JSON null gives "null",
        // and an object or array gives its JSON text. A missing key throws an unchecked
        // JSONException.
        Object val = getNestedObject(jsonObject, fieldPath.trim());
        return new Data(val.toString());
    }

    public static String getStringAtFieldPath(JSONObject jsonObject, String fieldPath) {
        Object val = getNestedObject(jsonObject, fieldPath.trim());
        return val.toString();
    }

    /**
     * Extracts array of strings from JSON at the specified field path.
     * Supports both string arrays and arrays of string objects.
     *
     * Examples:
     *   - JSON: {"names": ["alice", "bob", "carol"]} with path "names" -> Data with 3 strings
     *   - JSON: {"users": [{"id": "u1"}, {"id": "u2"}]} with path "users.id" -> Data with ["u1", "u2"]
     *
     * @param jsonObject The parsed JSON object
     * @param fieldPath Field path to the string array (dot-separated)
     * @return Data object containing array of string values
     * @throws Exception if path doesn't match structure
     */
    public static Data getStringArrayDataAtFieldPath(JSONObject jsonObject, String fieldPath) throws Exception {
        return new Data(getStringArrayAtFieldPath(jsonObject, fieldPath));
    }

    public static Data getStringArrayDataAtFieldPath(JSONArray jsonArray, String fieldPath) throws Exception {
        return new Data(getStringArrayAtFieldPath(jsonArray, fieldPath));
    }

    public static String[] getStringArrayAtFieldPath(JSONObject jsonObject, String fieldPath) throws Exception {
        // Arrays nested inside the final array are not flattened, so they come out as JSON text
        // such as "[1,2]".
        String[] pathElements = fieldPath.split("\\.");
        Object[] vals = getRecursiveValuesFromJSON(jsonObject, pathElements, 0);
        String[] retval = new String[vals.length];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = vals[i].toString();
        }
        return retval;
    }

    public static String[] getStringArrayAtFieldPath(JSONArray jsonArray, String fieldPath) throws Exception {
        Object[] vals = getValuesFromJSON(jsonArray, fieldPath);
        String[] retval = new String[vals.length];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = vals[i].toString();
        }
        return retval;
    }

    /**
     * This has the same object-then-array fallback as getNumericArrayDataAtFieldPath(String,
     * String), with the same replacement of object-side errors.
     */
    public static String[] getStringArrayAtFieldPath(String jsonString, String fieldPath) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return getStringArrayAtFieldPath(jsonObject, fieldPath);
        } catch (Exception e) {
            JSONArray jsonArray = new JSONArray(jsonString);
            return getStringArrayAtFieldPath(jsonArray, fieldPath);
        }
    }

    public static void main( String[] args )
    {
        System.out.println("=== Test Suite for JSONUtils ===\n");

        // Test 1: Numeric array with array indexing
        System.out.println("Test 1: Numeric array with array indexing");
        // Here "data[0]" selects the inner array, and because it is the last segment it expands to
        // 524.5 and 1197.1.
        String json = "{\"range\":[1702411945,1702411950],\"labels\":[\"Main_Red\",\"Main_Black\"],\n" +
                "\"data\":[[524.5,1197.1]]}";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: data[0]");
            JSONObject obj = new JSONObject(json);
            Data arrVal = JSONUtils.getNumericArrayDataAtFieldPath(obj, "data[0]");
            System.out.println("Result: " + arrVal);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 2: Nested arrays - should return string array
        System.out.println("Test 2: Nested arrays - extracting string array (a.b.d)");
        // The CRLF and tab characters sit between tokens, where JSON ignores whitespace.
        json = "{\r\n" +
                "\t\"a\": [{\r\n" +
                "\t\t\t\"b\": [{\r\n" +
                "\t\t\t\t\t\"c\": 10,\r\n" +
                "\t\t\t\t\t\"d\": \"test\"\r\n" +
                "\t\t\t\t},\r\n" +
                "\t\t\t\t{\r\n" +
                "\t\t\t\t\t\"c\": 20,\r\n" +
                "\t\t\t\t\t\"d\": \"test2\"\r\n" +
                "\t\t\t\t}\r\n" +
                "\t\t\t]\r\n" +
                "\t\t},\r\n" +
                "\t\t{\r\n" +
                "\t\t\t\"b\": [{\r\n" +
                "\t\t\t\t\t\"c\": 30,\r\n" +
                "\t\t\t\t\t\"d\": \"test3\"\r\n" +
                "\t\t\t\t},\r\n" +
                "\t\t\t\t{\r\n" +
                "\t\t\t\t\t\"c\": 40,\r\n" +
                "\t\t\t\t\t\"d\": \"test4\"\r\n" +
                "\t\t\t\t}\r\n" +
                "\t\t\t]\r\n" +
                "\t\t}\r\n" +
                "\t]\r\n" +
                "}";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: a.b.d");
            // The string overload parses this as an object, and the fan-out gives test, test2,
            // test3, test4.
            Object[] arr = JSONUtils.getValuesFromJSON(json, "a.b.d");
            System.out.print("Result: [");
            for (int i = 0; i < arr.length; i++) {
                System.out.print(arr[i]);
                if (i < arr.length - 1) System.out.print(", ");
            }
            System.out.println("]");
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 3: Single numeric value
        System.out.println("Test 3: Single numeric value");
        json = "{\"temperature\": 25.5, \"humidity\": 60, \"active\": true}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: temperature");
            Data temp = JSONUtils.getNumericDataAtFieldPath(obj, "temperature");
            System.out.println("Result: " + temp);
            System.out.println("Path: humidity");
            Data humidity = JSONUtils.getNumericDataAtFieldPath(obj, "humidity");
            System.out.println("Result: " + humidity);
            System.out.println("Path: active");
            // The boolean true is converted to 1.0.
            Data active = JSONUtils.getNumericDataAtFieldPath(obj, "active");
            System.out.println("Result: " + active);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 4: Single string value
        System.out.println("Test 4: Single string value");
        json = "{\"name\": \"John Doe\", \"status\": \"active\"}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: name");
            Data name = JSONUtils.getStringDataAtFieldPath(obj, "name");
            System.out.println("Result: " + name);
            System.out.println("Path: status");
            String status = JSONUtils.getStringAtFieldPath(obj, "status");
            System.out.println("Result: " + status);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 5: Nested numeric array - multiple objects with fields
        System.out.println("Test 5: Nested numeric array from array of objects (a.b.c)");
        json = "{\"a\": [{\"b\": [{\"c\": 10, \"d\": \"test\"}, {\"c\": 20, \"d\": \"test2\"}]}, {\"b\": [{\"c\": 30, \"d\": \"test3\"}, {\"c\": 40, \"d\": \"test4\"}]}]}";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: a.b.c");
            JSONObject obj = new JSONObject(json);

            // Test Data vector version
            Data numericArray = JSONUtils.getNumericArrayDataAtFieldPath(obj, "a.b.c");
            System.out.println("Result: " + numericArray);

            // Test Data[] array version
            Data[] numericDataArray = JSONUtils.getNumericArrayAtFieldPath(obj, "a.b.c");
            System.out.print("Result (Data[]): [");
            for (int i = 0; i < numericDataArray.length; i++) {
                System.out.print(numericDataArray[i]);
                if (i < numericDataArray.length - 1) System.out.print(", ");
            }
            System.out.println("]");
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 6: Nested string array - multiple objects with fields
        System.out.println("Test 6: Nested string array from array of objects (a.b.d)");
        json = "{\"a\": [{\"b\": [{\"c\": 10, \"d\": \"test\"}, {\"c\": 20, \"d\": \"test2\"}]}, {\"b\": [{\"c\": 30, \"d\": \"test3\"}, {\"c\": 40, \"d\": \"test4\"}]}]}";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: a.b.d");
            JSONObject obj = new JSONObject(json);

            // Test String[] version
            String[] stringArray = JSONUtils.getStringArrayAtFieldPath(obj, "a.b.d");
            System.out.print("Result (String[]): [");
            for (int i = 0; i < stringArray.length; i++) {
                System.out.print("\"" + stringArray[i] + "\"");
                if (i < stringArray.length - 1) System.out.print(", ");
            }
            System.out.println("]");

            // Test Data version
            Data stringArrayData = JSONUtils.getStringArrayDataAtFieldPath(obj, "a.b.d");
            System.out.println("Result (Data): " + stringArrayData);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 7: Simple non-nested array
        System.out.println("Test 7: Simple array at root level");
        json = "{\"numbers\": [1, 2, 3, 4, 5], \"words\": [\"one\", \"two\", \"three\"]}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: numbers");
            Data numericArray = JSONUtils.getNumericArrayDataAtFieldPath(obj, "numbers");
            System.out.println("Result: " + numericArray);
            System.out.println("Path: words");
            String[] stringArray = JSONUtils.getStringArrayAtFieldPath(obj, "words");
            System.out.print("Result: [");
            for (int i = 0; i < stringArray.length; i++) {
                System.out.print("\"" + stringArray[i] + "\"");
                if (i < stringArray.length - 1) System.out.print(", ");
            }
            System.out.println("]");
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 8: Deeply nested non-array
        System.out.println("Test 8: Deep nesting without arrays");
        json = "{\"level1\": {\"level2\": {\"level3\": {\"value\": 42.5, \"text\": \"deep\"}}}}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: level1.level2.level3.value");
            Data value = JSONUtils.getNumericDataAtFieldPath(obj, "level1.level2.level3.value");
            System.out.println("Result: " + value);
            System.out.println("Path: level1.level2.level3.text");
            String text = JSONUtils.getStringAtFieldPath(obj, "level1.level2.level3.text");
            System.out.println("Result: " + text);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 9: Array indexing within nested structures
        System.out.println("Test 9: Array indexing with nested paths");
        json = "{\"users\": [{\"id\": 1, \"name\": \"Alice\", \"scores\": [85, 90, 95]}, {\"id\": 2, \"name\": \"Bob\", \"scores\": [75, 80, 85]}]}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: users[0].id");
            // This goes through getNestedObject, which needs the explicit [0] to step past the
            // array.
            Data firstUserId = JSONUtils.getNumericDataAtFieldPath(obj, "users[0].id");
            System.out.println("Result: " + firstUserId);
            System.out.println("Path: users[0].name");
            String firstName = JSONUtils.getStringAtFieldPath(obj, "users[0].name");
            System.out.println("Result: " + firstName);
            System.out.println("Path: users[0].scores");
            Data firstUserScores = JSONUtils.getNumericArrayDataAtFieldPath(obj, "users[0].scores");
            System.out.println("Result: " + firstUserScores);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 10: Multiple levels of arrays
        System.out.println("Test 10: Multiple levels of arrays");
        json = "{\"regions\": [{\"cities\": [{\"name\": \"NYC\", \"population\": 8000000}, {\"name\": \"LA\", \"population\": 4000000}]}, {\"cities\": [{\"name\": \"Chicago\", \"population\": 2700000}, {\"name\": \"Houston\", \"population\": 2300000}]}]}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: regions.cities.name");
            String[] cityNames = JSONUtils.getStringArrayAtFieldPath(obj, "regions.cities.name");
            System.out.print("Result: [");
            for (int i = 0; i < cityNames.length; i++) {
                System.out.print("\"" + cityNames[i] + "\"");
                if (i < cityNames.length - 1) System.out.print(", ");
            }
            System.out.println("]");
            System.out.println("Path: regions.cities.population");
            Data populations = JSONUtils.getNumericArrayDataAtFieldPath(obj, "regions.cities.population");
            System.out.println("Result: " + populations);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 11: Mixed data types
        System.out.println("Test 11: Mixed numeric types");
        json = "{\"intVal\": 42, \"doubleVal\": 3.14159, \"boolTrue\": true, \"boolFalse\": false}";
        try {
            System.out.println("JSON: " + json);
            JSONObject obj = new JSONObject(json);
            System.out.println("Path: intVal");
            System.out.println("Result: " + JSONUtils.getNumericDataAtFieldPath(obj, "intVal"));
            System.out.println("Path: doubleVal");
            System.out.println("Result: " + JSONUtils.getNumericDataAtFieldPath(obj, "doubleVal"));
            System.out.println("Path: boolTrue");
            System.out.println("Result: " + JSONUtils.getNumericDataAtFieldPath(obj, "boolTrue"));
            System.out.println("Path: boolFalse");
            System.out.println("Result: " + JSONUtils.getNumericDataAtFieldPath(obj, "boolFalse"));
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 12: Array with nested objects containing arrays of primitive values
        System.out.println("Test 12: Array of primitives nested in objects");
        json = "{\"sensors\": [{\"readings\": [10.5, 20.3, 30.1]}, {\"readings\": [15.2, 25.4, 35.6]}]}";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: sensors.readings");
            JSONObject obj = new JSONObject(json);
            // Both readings arrays are expanded at the last segment, giving six values in sensor
            // order.
            Data allReadings = JSONUtils.getNumericArrayDataAtFieldPath(obj, "sensors.readings");
            System.out.println("Result: " + allReadings);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        System.out.println();

        // Test 13: Array at root level - extracting field from array of objects
        System.out.println("Test 13: Root-level array - extracting field from array of objects");
        json = "[{\"id\": \"1\", \"value\": 10}, {\"id\": \"2\", \"value\": 20}, {\"id\": \"3\", \"value\": 30}]";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: id");
            // The object parse fails on this text, so the array branch applies "id" to each
            // element.
            Object[] ids = JSONUtils.getValuesFromJSON(json, "id");
            System.out.print("Result: [");
            for (int i = 0; i < ids.length; i++) {
                System.out.print("\"" + ids[i] + "\"");
                if (i < ids.length - 1) System.out.print(", ");
            }
            System.out.println("]");

            System.out.println("Path: value");
            Data numericValues = JSONUtils.getNumericArrayDataAtFieldPath(json, "value");
            System.out.println("Result: " + numericValues);

            System.out.println("Path: id");
            // The ids are JSON strings, so they are copied through without any numeric conversion.
            String[] idArray = JSONUtils.getStringArrayAtFieldPath(json, "id");
            System.out.print("Result: [");
            for (int i = 0; i < idArray.length; i++) {
                System.out.print("\"" + idArray[i] + "\"");
                if (i < idArray.length - 1) System.out.print(", ");
            }
            System.out.println("]");
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
            ex.printStackTrace();
        }
        System.out.println();

        // Test 14: Root-level array with nested object paths
        System.out.println("Test 14: Root-level array with nested objects");
        json = "[{\"user\": {\"name\": \"Alice\", \"age\": 25}}, {\"user\": {\"name\": \"Bob\", \"age\": 30}}, {\"user\": {\"name\": \"Charlie\", \"age\": 35}}]";
        try {
            System.out.println("JSON: " + json);
            System.out.println("Path: user.name");
            String[] names = JSONUtils.getStringArrayAtFieldPath(json, "user.name");
            System.out.print("Result: [");
            for (int i = 0; i < names.length; i++) {
                System.out.print("\"" + names[i] + "\"");
                if (i < names.length - 1) System.out.print(", ");
            }
            System.out.println("]");

            System.out.println("Path: user.age");
            Data ages = JSONUtils.getNumericArrayDataAtFieldPath(json, "user.age");
            System.out.println("Result: " + ages);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
            ex.printStackTrace();
        }
        System.out.println();

        System.out.println("=== Test Suite Complete ===");
    }
}
