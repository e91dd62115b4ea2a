/*
 * Wraps the JSON reply of an external call, splitting out an optional error message and an
 * optional object of named return values. Typed getters each read one named value and convert it
 * to the matching Java type. The original JSON object is kept as received, so toString reproduces
 * it.
 */
package com.norsavia.extcall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class wraps the values of the return parameters to allow for easy getting of the
 * values.
 */
public class ReturnParameterValues {
    
    // JSON attributes
    private static final String JSON_ERROR_FIELD = "error";
    private static final String JSON_VALUES_FIELD = "values";
    /**
     * Kept only so toString can return the reply exactly as received.
     */
    private final JSONObject jsonObject;

    private final String error;
    private final JSONObject values;
    
    public ReturnParameterValues(JSONObject jsonObj)
    {
        this.jsonObject = jsonObj;
        
        // Absent and JSON-null keys are treated alike, so error and values can each end up null.
        if(jsonObj.has(JSON_ERROR_FIELD) && !jsonObj.isNull(JSON_ERROR_FIELD))
            error = jsonObj.getString(JSON_ERROR_FIELD);
        else
            error = null;
        
        if(jsonObj.has(JSON_VALUES_FIELD) && !jsonObj.isNull(JSON_VALUES_FIELD))
            values = jsonObj.getJSONObject(JSON_VALUES_FIELD);
        else
            values = null;
    }
    
    public String getError()
    {
        return error;        
    }
    
    /**
     * Every getter reads from values, so when the reply had no values object each one throws a
     * NullPointerException; a missing name or a value of the wrong kind makes org.json throw a
     * JSONException.
     */
    public String getStringValue(String paramName)
    {
        return values.getString(paramName);
    }
    
    public String[] getStringArrayValue(String paramName)
    {
        JSONArray arr = values.getJSONArray(paramName);        
        // Elements are copied into a new array, so editing the result does not change the stored
        // reply.
        String[] retval = new String[arr.length()];
        
        for(int i = 0; i < retval.length; i++)
            retval[i] = arr.getString(i);
        
        return retval;        
    }
    
    public Double[][] getDoubleMatrixValue(String paramName)
    {
        JSONArray arr = values.getJSONArray(paramName);        
        // Each row is sized separately, so the result can be jagged: [[1,2],[3]] gives rows of
        // length 2 and 1.
        Double[][] retval = new Double[arr.length()][];
        
        for(int i = 0; i < retval.length; i++)
        {
            JSONArray innerArr = arr.getJSONArray(i);
            retval[i] = new Double[innerArr.length()];
            for(int j = 0; j < retval[i].length; j++)
                retval[i][j] = innerArr.getDouble(j);
        }
        
        return retval;        
    }
    
    public Boolean getBooleanValue(String paramName)
    {
        return values.getBoolean(paramName);
    }
    
    public Boolean[] getBooleanArrayValue(String paramName)
    {
        JSONArray arr = values.getJSONArray(paramName);        
        Boolean[] retval = new Boolean[arr.length()];
        
        for(int i = 0; i < retval.length; i++)
            retval[i] = arr.getBoolean(i);
        
        return retval;        
    }
    
    public Long getLongValue(String paramName)
    {
        return values.getLong(paramName);
    }
    
    public Long[] getLongArrayValue(String paramName)
    {
        JSONArray arr = values.getJSONArray(paramName);        
        Long[] retval = new Long[arr.length()];
        
        for(int i = 0; i < retval.length; i++)
            retval[i] = arr.getLong(i);
        
        return retval;        
    }
    
    public Double getDoubleValue(String paramName)
    {
        return values.getDouble(paramName);
    }
    
    public Double[] getDoubleArrayValue(String paramName)
    {
        JSONArray arr = values.getJSONArray(paramName);        
        Double[] retval = new Double[arr.length()];
        
        for(int i = 0; i < retval.length; i++)
            retval[i] = arr.getDouble(i);
        
        return retval;        
    }
 
    /**
     * Returns the nested JSON array unconverted, the form ExtValueType names as the Java type for
     * MULTI_DIMENSIONAL_DATA.
     */
    public JSONArray getJSONAray(String paramName)
    {
        return values.getJSONArray(paramName);
    }
    
    @Override
    public String toString()
    {
        return jsonObject.toString();
    }
}
