/*
 * Holds the description of one parameter of an external call and converts it to and from a
 * JSONObject. The JSON constructor reads the required name, description and value_type keys. For
 * every optional key, absence or JSON null maps to a sentinel: NaN for the numeric bounds, null
 * for the enum list and the strings, and false for the booleans. toJsonObject writes those
 * sentinels back as absent keys, so a round trip preserves them. The copy constructor reuses this
 * pair, so a copy never shares its enum array with the source.
 */
package com.norsavia.extcall;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describes an external call parameter
 */
public class CallParamInfo implements Serializable {

	private static final long serialVersionUID = 1l;
	private static final String JSON_NAME_FIELD = "name";
	private static final String JSON_DESC_FIELD = "description";
	private static final String JSON_VALUE_TYPE_FIELD = "value_type";
	private static final String JSON_ENUM_VALUES_FIELD = "enum_values";
	private static final String JSON_VALUE_MIN_FIELD = "value_min";
	private static final String JSON_VALUE_MAX_FIELD = "value_max";
	private static final String JSON_VALUE_STEP_FIELD = "value_step";
	private static final String JSON_USE_VAR_FIELD = "use_griffin_variable";
	private static final String JSON_DEFAULT_VALUE_FIELD = "default_value";
	private static final String JSON_FILE_EXT_FIELD = "file_ext";
	private static final String JSON_FILE_EXT_DESC_FIELD = "file_ext_desc";
	private static final String JSON_OPTIONAL_FIELD = "optional";

	/**
	 * The field initializers differ from the JSON constructor's sentinels: a default-constructed
	 * instance has empty strings and an empty enum array, while one read from JSON without those
	 * keys has nulls.
	 */
	protected String name 					= "";
	protected ExtValueType valueType 		= ExtValueType.DOUBLE;
	protected String description 			= "";
	protected String[] enumValues 			= new String[0];
	/**
	 * NaN marks a bound or step as not set, and toJsonObject leaves NaN fields out.
	 */
	protected double minValue 				= Double.NaN;
	protected double maxValue 				= Double.NaN;
	protected double stepValue 				= Double.NaN;
	protected boolean useGriffinVariable 	= false;
	protected String defaultValue			= "";
	protected String fileExt				= "";
	protected String fileExtDesc			= "";
	protected boolean optional				= false;

	/**
	 * Creates a new instance of this object
	 */
	public CallParamInfo() {

	}

	/**
	 * Creates a new instance of this object
	 * 
	 * @param from object to copy from
	 */
	public CallParamInfo(CallParamInfo from) {

		// Copies by serializing to JSON and parsing the result, so the copy follows the same
		// absent-key rules as a loaded instance: an empty defaultValue stays empty and a null one
		// stays null.
		this(from.toJsonObject());
	}

	/**
	 * Creates a new instance of this object
	 * 
	 * @param jsonObj JSON representation to read from
	 */
	public CallParamInfo(JSONObject jsonObj) {

		// getString throws a JSONException when the key is missing, so name and description are
		// required.
		name = jsonObj.getString(JSON_NAME_FIELD);
		description = jsonObj.getString(JSON_DESC_FIELD);

		// value_type may be stored as a number or as text, and the instanceof check picks which
		// ExtValueType factory parses it. In a copy the value is the enum object itself, so it
		// goes through toString and fromStringValue. A missing key makes get throw.
		Object valueTypeObj = jsonObj.get(JSON_VALUE_TYPE_FIELD);

		if (valueTypeObj instanceof Number) {

			valueType = ExtValueType.fromIntValue(jsonObj.getInt(JSON_VALUE_TYPE_FIELD));
		} else {

			valueType = ExtValueType.fromStringValue(valueTypeObj.toString());
		}

		// An absent or null enum_values key leaves enumValues null rather than empty, and
		// toJsonObject then omits it.
		if (jsonObj.has(JSON_ENUM_VALUES_FIELD) && !jsonObj.isNull(JSON_ENUM_VALUES_FIELD)) {

			JSONArray strArr = jsonObj.getJSONArray(JSON_ENUM_VALUES_FIELD);
			enumValues = new String[strArr.length()];

			for (int i = 0; i < enumValues.length; i++) {

				enumValues[i] = strArr.getString(i);
			}
		} else {

			enumValues = null;
		}

		// "value_min": 0 yields 0.0, while a missing or null key restores NaN, so the bound counts
		// as unset again.
		if (jsonObj.has(JSON_VALUE_MIN_FIELD) && !jsonObj.isNull(JSON_VALUE_MIN_FIELD)) {

			minValue = jsonObj.getDouble(JSON_VALUE_MIN_FIELD);
		} else {

			minValue = Double.NaN;
		}

		if (jsonObj.has(JSON_VALUE_MAX_FIELD) && !jsonObj.isNull(JSON_VALUE_MAX_FIELD)) {

			maxValue = jsonObj.getDouble(JSON_VALUE_MAX_FIELD);
		} else {

			maxValue = Double.NaN;
		}

		if (jsonObj.has(JSON_VALUE_STEP_FIELD) && !jsonObj.isNull(JSON_VALUE_STEP_FIELD)) {

			stepValue = jsonObj.getDouble(JSON_VALUE_STEP_FIELD);
		} else {

			stepValue = Double.NaN;
		}
		
		if (jsonObj.has(JSON_USE_VAR_FIELD) && !jsonObj.isNull(JSON_USE_VAR_FIELD)) {

			useGriffinVariable = jsonObj.getBoolean(JSON_USE_VAR_FIELD);
		} else {

			useGriffinVariable = false;
		}
		
		// An absent default_value, file_ext or file_ext_desc becomes null, not the empty string of
		// the field initializers.
		if (jsonObj.has(JSON_DEFAULT_VALUE_FIELD) && !jsonObj.isNull(JSON_DEFAULT_VALUE_FIELD)) {

			defaultValue = jsonObj.getString(JSON_DEFAULT_VALUE_FIELD);
		} else {

			defaultValue = null;
		}
		
		if (jsonObj.has(JSON_FILE_EXT_FIELD) && !jsonObj.isNull(JSON_FILE_EXT_FIELD)) {

			fileExt = jsonObj.getString(JSON_FILE_EXT_FIELD);
		} else {

			fileExt = null;
		}
		
		if (jsonObj.has(JSON_FILE_EXT_DESC_FIELD) && !jsonObj.isNull(JSON_FILE_EXT_DESC_FIELD)) {

			fileExtDesc = jsonObj.getString(JSON_FILE_EXT_DESC_FIELD);
		} else {

			fileExtDesc = null;
		}
		
		if (jsonObj.has(JSON_OPTIONAL_FIELD) && !jsonObj.isNull(JSON_OPTIONAL_FIELD)) {

			optional = jsonObj.getBoolean(JSON_OPTIONAL_FIELD);
		} else {

			optional = false;
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {

		return name;
	}

	/**
	 * @return the valueType
	 */
	public ExtValueType getValueType() {

		return valueType;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * @return the enumValues
	 */
	public String[] getEnumValues() {

		// Returns the stored array rather than a copy, so changes to its elements show up in this
		// instance and in its JSON output.
		return enumValues;
	}

	/**
	 * @return the minValue
	 */
	public double getMinValue() {

		return minValue;
	}

	/**
	 * @return the maxValue
	 */
	public double getMaxValue() {

		return maxValue;
	}

	/**
	 * @return the stepValue
	 */
	public double getStepValue() {

		return stepValue;
	}

	/**
	 * @return the useGriffinVariable
	 */
	public boolean isUseGriffinVariable() {

		return useGriffinVariable;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {

		return defaultValue;
	}

	/**
	 * @return file extension
	 */
	public String getFileExt() {

		return fileExt;
	}

	/**
	 * @return file extension description
	 */
	public String getFileExtDesc() {

		return fileExtDesc;
	}

	/**
	 * @return the optional
	 */
	public boolean isOptional() {

		return optional;
	}

	/**
	 * @param name value of name
	 */
	public void setName(String name) {

		this.name = name;
	}

	/**
	 * @param valueType value of valueType
	 */
	public void setValueType(ExtValueType valueType) {

		this.valueType = valueType;
	}

	/**
	 * @param description value of description
	 */
	public void setDescription(String description) {

		this.description = description;
	}

	/**
	 * @param enumValues value of enumValues
	 */
	public void setEnumValues(String[] enumValues) {

		// Passing null removes enum_values from the JSON output; an empty array is still written.
		this.enumValues = enumValues;
	}

	/**
	 * @param minValue value of minValue
	 */
	public void setMinValue(double minValue) {

		// Passing NaN marks the minimum as unset, so it is left out of the JSON.
		this.minValue = minValue;
	}

	/**
	 * @param maxValue value of maxValue
	 */
	public void setMaxValue(double maxValue) {

		this.maxValue = maxValue;
	}

	/**
	 * @param stepValue value of stepValue
	 */
	public void setStepValue(double stepValue) {

		this.stepValue = stepValue;
	}

	/**
	 * @param useGriffinVariable value of useGriffinVariable
	 */
	public void setUseGriffinVariable(boolean useGriffinVariable) {

		this.useGriffinVariable = useGriffinVariable;
	}

	/**
	 * @param defaultValue value of defaultValue
	 */
	public void setDefaultValue(String defaultValue) {

		// A null default value is left out of the JSON, whereas an empty string is written.
		this.defaultValue = defaultValue;
	}

	/**
	 * @param fileExt value of file extension
	 */
	public void setFileExt(String fileExt) {

		this.fileExt = fileExt;
	}

	/**
	 * @param fileExtDesc value of file extension description
	 */
	public void setFileExtDesc(String fileExtDesc) {

		this.fileExtDesc = fileExtDesc;
	}

	/**
	 * @param optional value of optional
	 */
	public void setOptional(boolean optional) {

		this.optional = optional;
	}

	@Override
	public String toString() {

		// Each call builds a new JSONObject, so the text reflects the field values at the time of
		// the call.
		return toJsonObject().toString();
	}

	/**
	 * @return a JSON representation of this instance
	 */
	public JSONObject toJsonObject() {

		JSONObject obj = new JSONObject();
		obj.put(JSON_NAME_FIELD, name);
		obj.put(JSON_DESC_FIELD, description);
		// A null valueType is written as JSON null, so the key is always present, which the
		// constructor requires when it reads the object back.
		obj.put(JSON_VALUE_TYPE_FIELD, valueType == null ? JSONObject.NULL : valueType);
		obj.put(JSON_USE_VAR_FIELD, useGriffinVariable);
		obj.put(JSON_OPTIONAL_FIELD, optional);

		if (enumValues != null) {

			obj.put(JSON_ENUM_VALUES_FIELD, new JSONArray(Arrays.asList(enumValues)));
		}

		// NaN values are skipped because JSON has no literal for NaN; reading back restores NaN
		// for the missing keys.
		if (!Double.isNaN(minValue)) {

			obj.put(JSON_VALUE_MIN_FIELD, minValue);
		}

		if (!Double.isNaN(maxValue)) {

			obj.put(JSON_VALUE_MAX_FIELD, maxValue);
		}

		if (!Double.isNaN(stepValue)) {

			obj.put(JSON_VALUE_STEP_FIELD, stepValue);
		}
		
		// Null strings are omitted rather than written as JSON null, and the constructor maps the
		// missing keys back to null.
		if (defaultValue != null) {
			
			obj.put(JSON_DEFAULT_VALUE_FIELD, defaultValue);
		}

		if (fileExt != null) {

			obj.put(JSON_FILE_EXT_FIELD, fileExt);
		}

		if (fileExtDesc != null) {

			obj.put(JSON_FILE_EXT_DESC_FIELD, fileExtDesc);
		}

		return obj;
	}
}
