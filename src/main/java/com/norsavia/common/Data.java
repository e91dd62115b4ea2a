package com.norsavia.common;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Class to hold a data point with a value, timestamp, and status (like
 * Good/Bad/Warning)
 *
 * By default it is a double value, but also stores various other data formats
 * (like string, string array, number array).
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final byte GOOD_STATUS = 0;
	public static final byte WARNING_STATUS = 1;
	public static final byte BAD_STATUS = 2;

	// Just some bad data value we made up
	public static final double BAD_VALUE = -99999.0;

	public static final byte UNKNOWN_VALUE_TYPE = -1;
	public static final byte NUMERIC_VALUE_TYPE = 0;
	public static final byte NUMERIC_ARRAY_VALUE_TYPE = 1;
	public static final byte STRING_VALUE_TYPE = 2;
	public static final byte STRING_ARRAY_VALUE_TYPE = 3;

	/**
	 * Each name's index equals its type code, so codes 0 to 3 map here; UNKNOWN_VALUE_TYPE (-1)
	 * has no name.
	 */
	public static final String VALUE_TYPE_NAMES[] = { "Numeric", "Numeric Array", "String", "String Array" };

	/**
	 * Read only when valueType is NUMERIC_VALUE_TYPE; the other types keep their payload in value.
	 */
	protected double doubleValue = 0.0;
	protected byte statusByte = BAD_STATUS;
	protected long time;
	protected Object value;

	/**
	 * Defaults to numeric, so the double constructors never set it.
	 */
	private byte valueType = NUMERIC_VALUE_TYPE;

	/**
	 * @param timestamp
	 *            time in milliseconds since 1970
	 * @param value
	 * @param status
	 */
	public Data(long timestamp, double value, int status) {
		this.time = timestamp;
		this.doubleValue = value;
		// Status is narrowed to a byte, so ints outside -128..127 wrap.
		this.statusByte = (byte) status;
	}

	/**
	 * Generic data constructor
	 *
	 * @param timestamp
	 *            time in milliseconds since 1970
	 * @param value
	 * @param status
	 */
	public Data(long timestamp, byte valueType, Object value, int status) {
		this.time = timestamp;
		this.value = value;
		// The type code is not checked against the class of value; a mismatch surfaces later as a
		// ClassCastException in equals, hashCode or valueString.
		this.valueType = valueType;
		this.statusByte = (byte) status;
	}

	/**
	 * Bad data constructor, sets time at the current time
	 */
	public Data() {
		time = System.currentTimeMillis();
		doubleValue = BAD_VALUE;
		statusByte = BAD_STATUS;
	}

	/**
	 * Default Double value good data constructor
	 *
	 * @param value
	 */
	public Data(double value) {
		time = System.currentTimeMillis();
		doubleValue = value;
		if (Double.isNaN(value) || DoubleMath.IsBad(value)) {
			statusByte = BAD_STATUS;
		} else {
			this.statusByte = GOOD_STATUS;
		}
	}

	/**
	 * Double array data constructor
	 *
	 * @param value
	 */
	public Data(double[] value) {
		time = System.currentTimeMillis();
		// The array is kept by reference, not copied. Status starts GOOD even if it holds NaN, but
		// isBad still reports it bad through isNaN.
		this.value = value;
		valueType = NUMERIC_ARRAY_VALUE_TYPE;
		statusByte = GOOD_STATUS;
	}

	/**
	 * String data constructor
	 *
	 * @param value
	 */
	public Data(String value) {
		time = System.currentTimeMillis();
		this.value = value;
		valueType = STRING_VALUE_TYPE;
		statusByte = GOOD_STATUS;
	}

	/**
	 * String array data constructor
	 *
	 * @param value
	 */
	public Data(String[] value) {
		time = System.currentTimeMillis();
		this.value = value;
		valueType = STRING_ARRAY_VALUE_TYPE;
		statusByte = GOOD_STATUS;
	}

	/**
	 * copy constructor
	 *
	 * @param from
	 */
	public Data(Data from) {
		// Shallow copy: the value object (array or string) is shared with the source.
		setData(from);
	}

	/**
	 * Method to set this data object to the same values as from
	 *
	 * @param from
	 */
	public void setData(Data from) {
		this.doubleValue = from.doubleValue;
		this.statusByte = from.statusByte;
		this.time = from.time;
		this.value = from.value;
		this.valueType = from.valueType;
	}

	/**
	 * Get the double data value
	 *
	 * @return the double value
	 */
	public double getDoubleValue() {
		return doubleValue;
	}

	/**
	 * Set the double data value
	 *
	 * @param doubleValue
	 */
	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	/**
	 * Get the object data value
	 *
	 * @return double value if valueType is numeric, or the value object
	 *         otherwise
	 */
	public Object getValue() {
		// A numeric Data returns a boxed doubleValue and ignores value.
		return valueType == NUMERIC_VALUE_TYPE ? doubleValue : value;
	}

	/**
	 * Set the object data value
	 *
	 * @param value
	 */
	public void setValue(Object value) {
		// Does not change valueType; the caller must keep the two consistent.
		this.value = value;
	}

	/**
	 * Get the value type
	 *
	 * @return the value type
	 */
	public byte getValueType() {
		return valueType;
	}

	/**
	 * SEt the value type
	 *
	 * @param valueType
	 */
	public void setValueType(byte valueType) {
		this.valueType = valueType;
	}

	/**
	 * Get the status byte value
	 *
	 * @return status byte value
	 */
	public int getStatus() {
		return statusByte;
	}

	/**
	 * Set the status byte value
	 *
	 * @param statusByte
	 */
	public void setStatus(int statusByte) {
		this.statusByte = (byte) statusByte;
	}

	// test the status
	/**
	 * Test if the status is good
	 *
	 * @return true if status is good
	 */
	public boolean isGood() {
		return statusByte == GOOD_STATUS;
	}

	/**
	 * Test is the status is warning
	 *
	 * @return true if warning status
	 */
	public boolean isWarning() {
		return statusByte == WARNING_STATUS;
	}

	/**
	 * Test if the status is bad
	 *
	 * @return true if the status is bad
	 */
	public boolean isBad() {
		// Treat numeric NaN as bad
		return (statusByte == BAD_STATUS) || isNaN();
	}

	/**
	 * Test if the data value is NaN, if the value type is numeric
	 *
	 * @return
	 */
	public boolean isNaN() {
		if (valueType == NUMERIC_VALUE_TYPE) {
			return Double.isNaN(doubleValue);
		} else if (valueType == NUMERIC_ARRAY_VALUE_TYPE) {
			// A null numeric array counts as NaN, so isBad treats it as bad. An empty array is not
			// NaN.
			if (value == null) {
				return true;
			}
			double[] arr = (double[]) value;
			for (int i = 0; i < arr.length; i++) {
				if (Double.isNaN(arr[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Get a digital (true/false) value from the double value
	 *
	 * @return rounded doubleValue != 0
	 */
	public boolean getDigtialValue() {
		// Rounds before testing, so 0.4 gives false and 0.5 gives true. -0.5 rounds to 0 and gives
		// false.
		return (((int) Math.round(doubleValue)) != 0);
	}

	/**
	 * Set a digital (true/false) value with a double internally
	 *
	 * @param val
	 */
	public void setDigitalValue(boolean val) {
		doubleValue = val ? 1.0 : 0.0;
	}

	/**
	 * Get an int value from the internal double
	 *
	 * @return (int)rounded internal double value
	 */
	public int getIntValue() {
		return (int) Math.round(doubleValue);
	}

	/**
	 * Get a long value from the internal double
	 *
	 * @return (long)rounded internal double value
	 */
	public long getLongValue() {
		// Math.round gives 0 for NaN and clamps at Long.MIN_VALUE or Long.MAX_VALUE.
		return Math.round(doubleValue);
	}

	/**
	 * Set the value from an int
	 *
	 * @param val
	 */
	public void setIntValue(int val) {
		doubleValue = val;
	}

	/**
	 * Get the timestamp (time in milliseconds since 1970)
	 *
	 * @return in milliseconds since 1970
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Set the time
	 *
	 * @param time
	 *            in milliseconds since 1970
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Get the time as a Date object
	 *
	 * @return
	 */
	public Date getDate() {
		return new Date(time);
	}

	/**
	 *
	 * {@inheritDoc}
	 *
	 * Return true if the value, status, and timestamp are the same
	 *
	 * Override of the default equals method for value, status, and timestamp
	 * comparison
	 *
	 * @see isSameValueStatusTime for a more descriptive comparison method
	 */
	@Override
	public boolean equals(Object obj) {
		// Includes the timestamp; call isSameValueStatusTime(obj, true) to compare values only.
		return isSameValueStatusTime(obj, false);
	}

	/**
	 * Return true if the value and status are the same, and if the time is the
	 * same (or ways the ignoreTime argument should be set to true)
	 *
	 * @param obj
	 *            object to compare
	 * @param ignoreTime
	 *            true if only the value and status should be compared (ignore
	 *            the timestamp)
	 * @return true if the values are the same
	 */
	public boolean isSameValueStatusTime(final Object obj, boolean ignoreTime) {
		if (this == obj)
			return true;
		// Exact class match, so a subclass instance never equals a plain Data.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Data oth = (Data) obj;

		if (statusByte != oth.statusByte) {
			return false;
		}
		if ((ignoreTime == false) && (time != oth.time)) {
			return false;
		}

		// Test the objects
		if (this.valueType != oth.valueType) {
			return false;
		}

		switch (valueType) {
			case NUMERIC_VALUE_TYPE : {
				// A tolerance is not transitive, so hashCode leaves numeric values out (arrays
				// hash only their length) to keep equal objects hashing alike.
				return DoubleMath.EqualTo(this.doubleValue, oth.doubleValue);
			}
			case NUMERIC_ARRAY_VALUE_TYPE : {
				return DoubleMath.EqualTo((double[]) this.value, (double[]) oth.value);
			}
			case STRING_VALUE_TYPE : {
				// Throws NullPointerException when this string value is null.
				return this.value.equals(oth.value);
			}
			case STRING_ARRAY_VALUE_TYPE : {
				return Arrays.equals((String[]) this.value, (String[]) oth.value);
			}
		}
		// An unknown value type is equal only to the same instance, through the identity check
		// above.
		return false;
	}

	/**
	 * Compute a hashCode that is tolerant of floating noise
	 *
	 * @return hashcode that leaves out the values of the numeric cases
	 */
	@Override
	public int hashCode() {
		// Values within the equals tolerance can round apart, so numeric values are not hashed
		// Start with immutable scalar fields
		int result = Objects.hash(time, statusByte, valueType);

		// Add type-specific value hash; numerics add nothing that equals may tolerate
		int valueHash = 0;
		switch (valueType) {
			case NUMERIC_VALUE_TYPE : {
				// 2.0000006 and 2.0000004 are equal but would round to 2.000001 and 2.0
				valueHash = 0;
				break;
			}
			case NUMERIC_ARRAY_VALUE_TYPE : {
				// A null numeric array throws NullPointerException here.
				double[] arr = (double[]) this.value;
				valueHash = arr.length;
				break;
			}
			case STRING_VALUE_TYPE : {
				valueHash = this.value.hashCode();
				break;
			}
			case STRING_ARRAY_VALUE_TYPE : {
				valueHash = Arrays.hashCode((String[]) this.value);
				break;
			}
			default : {
				valueHash = 0;
				break;
			}
		}
		return result * 31 + valueHash;
	}

	/**
	 * Return the value string
	 */
	public String toString() {
		return valueString();
	}

	/**
	 * Return the value string value
	 *
	 * @return the value string value
	 */
	public String valueString() {
		switch (valueType) {
			case NUMERIC_VALUE_TYPE :
				// Bad status or NaN prints "BAD"; string types below print their text whatever the
				// status.
				return isBad() ? "BAD" : (TextUtils.FormatDouble(doubleValue));
			case NUMERIC_ARRAY_VALUE_TYPE : {
				return isBad() ? "BAD" : Arrays.toString((double[]) this.value);
			}
			case STRING_VALUE_TYPE :
				// Returns a null reference, not the text "null", when the string is null.
				return (String) value;
			case STRING_ARRAY_VALUE_TYPE : {
				String[] strArr = (String[]) value;
				if (strArr == null) {
					return "null";
				}
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("[");
				boolean needsComma = false;
				for (String str : strArr) {
					if (needsComma == false) {
						needsComma = true;
					} else {
						strBuilder.append(", ");
					}
					strBuilder.append(str);
				}
				strBuilder.append("]");
				return strBuilder.toString();
			}
		}
		return "UNKNOWN TYPE";
	}

	/**
	 * By default, all number values are doubles
	 *
	 * @return Data array of the number array values, empty if this is not a
	 *         number array
	 */
	public Data[] toNumberArrayValue() {
		if (this.valueType == NUMERIC_ARRAY_VALUE_TYPE) {
			// A null or non-double[] payload yields an empty array rather than an exception.
			if ((value == null) || ((value instanceof double[]) == false)) {
				return new Data[0];
			}
			double[] arr = (double[]) value;
			Data[] retval = new Data[arr.length];
			for (int i = 0; i < arr.length; i++) {
				// Each element inherits this object's timestamp and status.
				retval[i] = new Data(time, arr[i], statusByte);
			}
			return retval;
		}
		return new Data[0];
	}

	/**
	 * @param valtype
	 * @return
	 */
	public static byte toValueType(final String valtype) {
		// Case-insensitive match; the index found is the type code.
		for (byte i = 0; i < VALUE_TYPE_NAMES.length; i++) {
			if (VALUE_TYPE_NAMES[i].equalsIgnoreCase(valtype)) {
				return i;
			}
		}
		// If we never find the type, default to numeric
		return NUMERIC_VALUE_TYPE;
	}

	/**
	 * Return the double value as Double.NaN if it is bad. Otherwise return the
	 * doubleValue
	 *
	 * @return double value with NaN when bad
	 */
	public double getDoubleValueWithNaNForBad() {
		// Only BAD status maps to NaN; a WARNING value is returned unchanged.
		return statusByte != BAD_STATUS ? doubleValue : Double.NaN;
	}

	/**
	 * Return status string
	 * 
	 * @return GOOD, WARNING, BAD
	 */
	public String statusString() {
		// Any status other than GOOD or WARNING reports as BAD.
		switch (statusByte) {
			case GOOD_STATUS :
				return "GOOD";
			case WARNING_STATUS :
				return "WARNING";
		}
		return "BAD";
	}

};
