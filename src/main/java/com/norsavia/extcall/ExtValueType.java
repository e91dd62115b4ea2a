package com.norsavia.extcall;

/**
 * The enumeration of the Griffin-supported types. The set of value types is intended to be able
 * to communicate with all languages supported for external calls.
 */
public enum ExtValueType {
    BOOLEAN(0),
    BOOLEAN_ARRAY(1),
    LONG(2),
    LONG_ARRAY(3),
    DOUBLE(4),
    DOUBLE_ARRAY(5),
    STRING(6),
    STRING_ARRAY(7),
    SAVE_FILE_PATH(8),
    SAVE_FOLDER_PATH(9),
    OPEN_FILE_PATH(10),
    OPEN_FOLDER_PATH(11),
    DOUBLE_MATRIX(12),
    LIST_OF_DOUBLE(13),
    LIST_OF_DOUBLE_ARRAY(14),
    LIST_OF_STRING(15),
    MULTI_DIMENSIONAL_DATA(16);
    
    /**
     * The wire value for each type. fromIntValue returns the first constant that matches, so every
     * value must stay unique, and renumbering changes how stored numeric value types decode.
     */
    public int intValue;
    
    ExtValueType(int val)
    {
        this.intValue = val;
    }
    
    /**
     * Returns the integer value associated with this value type.
     * @return The integer value associated with this value type.
     */
    public int getIntValue()
    {
        return intValue;
    }
    
    /**
     * Returns the ExtValueType associated with the integer value.
     * @param val The integer value for which to obtain the ExtValueType.
     * @return The ExtValueType associated with the specified integer value,
       or null, if not found.
     */
    public static ExtValueType fromIntValue(int val)
    {
        // Linear scan over all constants. An unknown value returns null, so callers must check the
        // result.
        for(ExtValueType v : values())
            if(v.getIntValue() == val)
                return v;
        
        return null;
    }
    
    /**
     * Returns the ExtValueType associated with the string value. The string
     * comparison ignores case.
     * @param val The string value for which to obtain the ExtValueType.
     * @return The ExtValueType associated with the specified string value,
       or null, if not found.
     */
    public static ExtValueType fromStringValue(String val)
    {
        // Matches the constant name, because toString is not overridden. For example, "Double",
        // "double" and "DOUBLE" all give DOUBLE. A null argument never matches and returns null.
        for (ExtValueType v : values()) {
            if (v.toString().equalsIgnoreCase(val)) {
                return v;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the Java type string corresponding to this value type.
     * For multi-dimensional data a JSONArray is used.
     * @return The Java type string corresponding to this value type.
     */
    public String getJavaTypeString()
    {
        // STRING and the four path types fall through to "String". Each LIST_OF type shares the
        // Java type of its array counterpart.
        switch(this)
        {
            case BOOLEAN:
                return "Boolean";
            case BOOLEAN_ARRAY:
                return "Boolean[]";
            case LONG:
                return "Long";
            case LONG_ARRAY:
                return "Long[]";
            case DOUBLE:
                return "Double";
            case DOUBLE_ARRAY:
            case LIST_OF_DOUBLE:
                return "Double[]";
            case DOUBLE_MATRIX:
            case LIST_OF_DOUBLE_ARRAY:
                return "Double[][]";
            case STRING_ARRAY:
            case LIST_OF_STRING:
                return "String[]";
            case MULTI_DIMENSIONAL_DATA:
                return "JSONArray";
        }
        
        return "String";
    }
    
    /**
     * Returns the string value type corresponding to this value type, in the 
     * representation used by the Python support.
     * @return The string value type corresponding to this value type, in the 
     * representation used by the Python support.
     */
    public String getPythonValueTypeString() {
        // Every result equals the constant's name. STRING is the only constant that reaches the
        // fallback.
        switch (this) {
            case BOOLEAN:
                return "BOOLEAN";
            case BOOLEAN_ARRAY:
                return "BOOLEAN_ARRAY";
            case LONG:
                return "LONG";
            case LONG_ARRAY:
                return "LONG_ARRAY";
            case DOUBLE:
                return "DOUBLE";
            case DOUBLE_ARRAY:
                return "DOUBLE_ARRAY";
            case STRING_ARRAY:
                return "STRING_ARRAY";
            case SAVE_FILE_PATH:
                return "SAVE_FILE_PATH";
            case SAVE_FOLDER_PATH:
                return "SAVE_FOLDER_PATH";
            case OPEN_FILE_PATH:
                return "OPEN_FILE_PATH";
            case OPEN_FOLDER_PATH:
                return "OPEN_FOLDER_PATH";
            case DOUBLE_MATRIX:
                return "DOUBLE_MATRIX";
            case LIST_OF_DOUBLE:
                return "LIST_OF_DOUBLE";
            case LIST_OF_DOUBLE_ARRAY:
                return "LIST_OF_DOUBLE_ARRAY";
            case LIST_OF_STRING:
                return "LIST_OF_STRING";
            case MULTI_DIMENSIONAL_DATA:
                return "MULTI_DIMENSIONAL_DATA";
        }

        return "STRING";
    }
    
    /**
     * Returns the Java code string corresponding to the default value for this value type.
     * @return The Java code string corresponding to the default value for this value type.
     */
    public String getJavaDefaultValueString()
    {
        // These are Java source snippets, not values. DOUBLE defaults to NaN rather than 0. STRING
        // and the path types fall through to an empty string literal, with its quotes escaped.
        switch(this)
        {
            case BOOLEAN:
                return "false";
            case BOOLEAN_ARRAY:
                return "new Boolean[0]";
            case LONG:
                return "0L";
            case LONG_ARRAY:
                return "new Long[0]";
            case DOUBLE:
                return "Double.NaN";
            case DOUBLE_ARRAY:
            case LIST_OF_DOUBLE:
                return "new Double[0]";
            case DOUBLE_MATRIX:
            case LIST_OF_DOUBLE_ARRAY:
                return "new Double[0][0]";
            case STRING_ARRAY:
            case LIST_OF_STRING:
                return "new String[0]";
            case MULTI_DIMENSIONAL_DATA:
                return "new JSONArray()";
        }
        
        return "\"\"";
    }
}
