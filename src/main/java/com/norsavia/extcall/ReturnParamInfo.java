package com.norsavia.extcall;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The ReturnParamInfo class encapsulates information about return parameters from an external call.
 */
public class ReturnParamInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    // JSON attributes
    private static final String JSON_NAME_FIELD = "name";
    private static final String JSON_VALUE_TYPE_FIELD = "value_type";
    private static final String JSON_DESC_FIELD = "description";
    
    // attributes
    protected String name = "";
    protected String description = "";
    /**
     * DOUBLE until a JSON constructor or setValueType replaces it.
     */
    protected ExtValueType valueType = ExtValueType.DOUBLE;
    
    public ReturnParamInfo()
    {
    
    }
    
    /**
     * Creates a new ReturnParamInfo object by deep-copying the specified input object.
     * @param from The input from which to copy data.
     */
    public ReturnParamInfo(ReturnParamInfo from)
    {
        // Copies by way of JSON. toJsonObject must write every field the JSON constructor reads,
        // or the copy loses it.
        this(from.toJsonObject());
    }

    public ReturnParamInfo(JSONObject jsonObj)
    {
        name = jsonObj.getString(JSON_NAME_FIELD);
        description = jsonObj.getString(JSON_DESC_FIELD);
        // value_type is required. An unknown number or name leaves valueType null.
        Object valueTypeObj = jsonObj.get(JSON_VALUE_TYPE_FIELD);
        
        // the value type may be given either as its integer value or as its name
        if(valueTypeObj instanceof Number)
            valueType = ExtValueType.fromIntValue(jsonObj.getInt(JSON_VALUE_TYPE_FIELD));        
        else
            valueType = ExtValueType.fromStringValue(valueTypeObj.toString());
    }
    
    public String getName() 
    { 
        return name; 
    }
    
    public ExtValueType getValueType() 
    { 
        return valueType; 
    }
    
    public String getDescription() 
    { 
        return description; 
    }
   
     public void setName(String name)
    {
        this.name = name;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setValueType(ExtValueType valueType)
    {
        this.valueType = valueType;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
    
    public JSONObject toJsonObject()
    {
        JSONObject obj = new JSONObject();
        
        obj.put(JSON_NAME_FIELD, name);
        obj.put(JSON_DESC_FIELD, description);
        // Stores the enum object itself. When this object is read back, as the copy constructor
        // does, the value is not a Number, so it resolves through fromStringValue using the enum's
        // name. An unknown (null) type is stored as JSON null, which reads back as null.
        obj.put(JSON_VALUE_TYPE_FIELD, valueType == null ? JSONObject.NULL : valueType);
            
            
        return obj;
    }
}
