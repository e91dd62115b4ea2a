/*
 * Holds the description of one external function: its name, its description, and its ordered call
 * and return parameter lists. It converts that description to and from a JSON object.
 * updateFromJson fills every field from JSON and hands each array element to CallParamInfo or
 * ReturnParamInfo. toJsonObject writes the same keys back, so the two form a round trip, and the
 * JSON constructor simply runs updateFromJson.
 */
package com.norsavia.extcall;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Function class allows for the expression of the external function being registered. It encapsulates all information
 * about the function, including the inputs and outputs.
 */
public class Function implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    // JSON attributes
    private static final String JSON_NAME_FIELD = "name";
    private static final String JSON_DESC_FIELD = "description";
    private static final String JSON_CALL_PARAMS_FIELD = "call_params";
    private static final String JSON_RETURN_PARAMS_FIELD = "return_params";
    
    // attributes
    protected String name = "";
    protected String description = "";
    /**
     * Both lists start empty, so a default-constructed function serialises with empty parameter
     * lists.
     */
    protected CallParamInfo[] callParameters = new CallParamInfo[0];
    protected ReturnParamInfo[] returnParameters = new ReturnParamInfo[0];
    
    public Function()
    {
    
    }
    
    public Function(JSONObject jsonObj)
    {
        updateFromJson(jsonObj);    
    }
    
    public void updateFromJson(JSONObject jsonObj)
    {
        // Name and description are required, since org.json getString throws a JSONException when
        // either key is absent; a failure on description leaves name already replaced.
        name = jsonObj.getString(JSON_NAME_FIELD);
        description = jsonObj.getString(JSON_DESC_FIELD);

        // A missing or JSON-null call_params key gives an empty array rather than null; for
        // example, call_params holding two objects yields a length-2 array, while absent
        // return_params yields length 0.
        if(jsonObj.has(JSON_CALL_PARAMS_FIELD) && !jsonObj.isNull(JSON_CALL_PARAMS_FIELD))
        {
            JSONArray arr = jsonObj.getJSONArray(JSON_CALL_PARAMS_FIELD);
            this.callParameters = new CallParamInfo[arr.length()];

            for(int i = 0; i < callParameters.length; i++)
                callParameters[i] = new CallParamInfo(arr.getJSONObject(i));                        
        }        
        else
            callParameters = new CallParamInfo[0];

        if(jsonObj.has(JSON_RETURN_PARAMS_FIELD) && !jsonObj.isNull(JSON_RETURN_PARAMS_FIELD))
        {
            JSONArray arr = jsonObj.getJSONArray(JSON_RETURN_PARAMS_FIELD);
            this.returnParameters = new ReturnParamInfo[arr.length()];

            for(int i = 0; i < returnParameters.length; i++)
                returnParameters[i] = new ReturnParamInfo(arr.getJSONObject(i));                        
        }
        else
            returnParameters = new ReturnParamInfo[0];
    }
    
    public String getName() 
    { 
        return name; 
    }
        
    public String getDescription() 
    { 
        return description; 
    }
    
    /**
     * Returns the stored array itself, so changes to its elements alter this function.
     */
    public CallParamInfo[] getCallParameters() 
    { 
        return callParameters; 
    }
    
    public ReturnParamInfo[] getReturnParameters() 
    { 
        return returnParameters; 
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setCallParameters(CallParamInfo[] callParameters)
    {
        this.callParameters = callParameters;
    }
    
    public void setReturnParameters(ReturnParamInfo[] returnParameters)
    {
        this.returnParameters = returnParameters;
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
        
        // A null array stored through a setter omits the key entirely, and updateFromJson then
        // reads it back as an empty array, so null does not survive the round trip.
        if(callParameters != null)
        {
            JSONArray arr = new JSONArray();
            
            for(CallParamInfo param : callParameters)
                arr.put(param.toJsonObject());
    
            obj.put(JSON_CALL_PARAMS_FIELD, arr);
        }
            
        if(returnParameters != null)
        {
            JSONArray arr = new JSONArray();
    
            for(ReturnParamInfo param : returnParameters)
                arr.put(param.toJsonObject());
    
            obj.put(JSON_RETURN_PARAMS_FIELD, arr);
        }
            
            
        return obj;
    }
     
}
