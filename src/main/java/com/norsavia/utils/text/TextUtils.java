/*
 * Static helpers that clean, compare, split and format strings, numbers and arrays. FormatObject
 * dispatches on runtime type to the double and string formatters, and every tokenize overload
 * funnels into the four-argument version. The two static DecimalFormat arrays are picked by index
 * from their end, so their order is part of how the formatters work. FormatDoubleCsv turns off
 * digit grouping on its shared formats the first time it runs, guarded by csvFormatConfigured.
 * replaceTokensInJavaCode splits code on DELIMITERS and checks each piece against the math-name
 * set built in the static block before trying the caller's map.
 */
package com.norsavia.utils.text;

import com.norsavia.utils.DoubleMath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.DateTimeException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Text utility functions -- TextUtils
 */
public class TextUtils
{
	public static String ToAlphaNumericAndUnderscore(String value)
	{
		// Trimming first keeps outer spaces from becoming underscores; every other
		// non-ASCII-alphanumeric character, including inner spaces, becomes one underscore, so "
		// a-b c " gives "a_b_c".
		return value.trim().replaceAll("[^a-zA-Z0-9]", "_");
	}
	
	public static boolean IsStringInArrayNoCase(final String value, final String[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			// Both sides are lowercased on every pass, so a null value or element throws
			// NullPointerException; the first match wins.
			if (array[i].toLowerCase().equals(value.toLowerCase()))
				return true;
		}
		return false;
	}

	public static int StringIndexInArrayNoCase(final String value, final String[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].toLowerCase().equals(value.toLowerCase()))
				return i;
		}

		// Also reached for an empty array.
		return -1;
	}
	
	public static String StripDoubleQuotes(String val)
	{
		String retval = val.trim();
		// A lone double quote has length 1 and is returned as is, while a leading single quote is
		// removed even without a closing one, so "'abc" gives "abc" and "'" gives "".
		if (retval.length() > 1 && retval.startsWith("\"") && retval.endsWith("\""))
		{
			return retval.substring(1, retval.length() - 1).trim();
		}
		else if (retval.startsWith("'"))
		{
			if (retval.length() > 1 && retval.endsWith("'"))
			{
				return retval.substring(1, retval.length() - 1).trim();
			}
			else
			{
				return retval.substring(1).trim();
			}
		}
		else
		{
			return retval;
		}
	}

	public static boolean isValidDateTimeFormat(final String format)
	{
		boolean retval = false;
		// Null or blank patterns return false without being parsed.
		if (format != null && !format.trim().isEmpty())
		{
			try
			{
				// Just invoking this will result in an exception when it is in an invalid format
				// or has an invalid character
				DateTimeFormatter.ofPattern(format);
				retval = true;
			}
			catch (IllegalArgumentException | DateTimeException ex)
			{
				// An invalid character or invalid pattern letter count
			}
		}
		return retval;
	}

	/**
	 * Ordered from most to fewest fraction digits; callers index from the end, so length-1 is the
	 * whole-number pattern and length-5 keeps five digits. These use the default locale's
	 * separator.
	 */
	private static DecimalFormat[] decimalFormats = {
			new DecimalFormat("0.#####"),
			new DecimalFormat("0.####"),
			new DecimalFormat("0.###"),
			new DecimalFormat("0.##"),
			new DecimalFormat("0"),
	};

	/**
	 * Same ladder as decimalFormats with an extra nine-digit pattern at index 0, and US symbols so
	 * the decimal separator is always a dot in CSV output.
	 */
	private static DecimalFormat[] csvDecimalFormats = {
			new DecimalFormat("0.#########", DecimalFormatSymbols.getInstance(Locale.US)),
			new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US)),
			new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)),
			new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)),
			new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)),
			new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US)),
	};

	private static NumberFormat csvDecimalFormatGeneric = NumberFormat.getInstance(Locale.US);
	static boolean csvFormatConfigured = false;

	public static String FormatDoubleCsv(Double val)
	{
		// Grouping is switched off once, on the first call, so the generic US format cannot emit
		// "12,345.5" and split a CSV field.
		if (!csvFormatConfigured)
		{
			for (int i = 0; i < csvDecimalFormats.length; i++)
			{
				csvDecimalFormats[i].setGroupingUsed(false);
			}
			csvDecimalFormatGeneric.setGroupingUsed(false);
			csvFormatConfigured = true;
		}


		if (val == null || DoubleMath.IsBad(val))
		{
			return "BAD";
		}

		double absVal = Math.abs(val);

		// Whole numbers within long range match here; beyond it Math.round saturates, the test
		// fails and the value drops through the range checks.
		if (Math.round(val) == val)
		{
			// It is an integer?
			return csvDecimalFormats[csvDecimalFormats.length - 1].format(val);
		}
		else if (absVal >= 100.0 && absVal < 10000.0)
		{
			// 100 to under 10000 keeps two digits: 1234.5678 gives "1234.57".
			return csvDecimalFormats[csvDecimalFormats.length - 2].format(val);
		}
		else if (absVal >= 10.0 && absVal < 100.0)
		{
			return csvDecimalFormats[csvDecimalFormats.length - 3].format(val);
		}
		else if (absVal >= 0.001 && absVal < 10.0)
		{
			// 0.001 to under 10 keeps four digits: 3.14159 gives "3.1416".
			return csvDecimalFormats[csvDecimalFormats.length - 4].format(val);
		}
		else if (absVal > 0.0009 && absVal < 0.001)
		{
			// Index length-5 is the five-digit pattern, so 0.00095 gives "0.00095".
			return csvDecimalFormats[csvDecimalFormats.length - 5].format(val);
		}
		else if (val < 0.000001 && val > -0.000001)
		{
			return "0";
		}
		else if (absVal < 0.001)
		{
			// Nine fraction digits keep 0.000001 to 0.0009 readable: 0.000123456 gives "0.000123456".
			return csvDecimalFormats[csvDecimalFormats.length - 6].format(val);
		}
		else
		{
			// Reached for non-whole values of 10000 or more: 348543.23 gives "348543.23", and the
			// generic format keeps at most three fraction digits.
			return csvDecimalFormatGeneric.format(val);
		}
	}

	/**
	 * Uses the same magnitude bands as FormatDoubleCsv but with default-locale patterns and
	 * Double.toString as the fallback.
	 */
	public static String FormatDouble(Double val)
	{
		if (val == null || DoubleMath.IsBad(val))
		{
			return "BAD";
		}

		double absVal = Math.abs(val);

		if (Math.round(val) == val)
		{
			// It is an integer?
			return decimalFormats[decimalFormats.length - 1].format(val);
		}
		else if (absVal >= 100.0 && absVal < 10000.0)
		{
			return decimalFormats[decimalFormats.length - 2].format(val);
		}
		else if (absVal >= 10.0 && absVal < 100.0)
		{
			return decimalFormats[decimalFormats.length - 3].format(val);
		}
		else if (absVal >= 0.001 && absVal < 10.0)
		{
			return decimalFormats[decimalFormats.length - 4].format(val);
		}
		else if (absVal > 0.0009 && absVal < 0.001)
		{
			return decimalFormats[decimalFormats.length - 5].format(val);
		}
		else if (val < 0.000001 && val > -0.000001)
		{
			return "0";
		}
		else
		{
			// Non-whole values of 10000 or more, or between 0.000001 and 0.0009, land here:
			// 12345.6 gives "12345.6" and 0.0005 gives "5.0E-4".
			return val.toString();
		}
	}

	public static String FormatObject(final Object obj)
	{
		// A null obj fails every instanceof test and yields "Unknown object type".
		if (obj instanceof Double)
			return FormatDouble((Double)obj);
		else if (obj instanceof Double[])
			return FormatDoubleArray((Double[])obj);
		else if (obj instanceof String)
			return "\"" + obj + "\"";
		else if (obj instanceof String[])
			return FormatStringArray((String[])obj);
		else
			return "Unknown object type";
	}

	public static String FormatStringArray(final String[] values)
	{
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++)
		{
			// Elements are quoted without escaping, and a null element shows as "null" inside
			// quotes.
			sb.append("\"").append(values[i]).append("\"");
			if (i < values.length - 1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

	public static String FormatDoubleArray(final Double[] values)
	{
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++)
		{
			// A null element becomes "BAD" through FormatDouble.
			sb.append(FormatDouble(values[i]));
			if (i < values.length - 1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

	public static String[] tokenize(String line, int delimiter)
	{
		// A maxTokens of -1 means no limit.
		return tokenize(line, delimiter, -1);
	}

	public static String[] tokenize(String line, int delimiter, boolean trim)
	{
		return tokenize(line, delimiter, -1, trim);
	}

	public static String[] tokenize(String line, int delimiter, int maxTokens)
	{
		return tokenize(line, delimiter, maxTokens, false);
	}

	public static String[] tokenize(String line, int delimiter, int maxTokens, boolean trim)
	{
		ArrayList<String> list = new ArrayList<String>();
		int pos = 0;

		int numTokens = 0;
		// With a limit, only maxTokens-1 splits are made and the rest of the line, delimiters
		// included, becomes the last token: "hello.Acme.gdfd" with 2 gives "hello" and
		// "Acme.gdfd". A limit of 1 returns the whole line.
		if (maxTokens > 0)
		{
			while (numTokens + 1 < maxTokens)// -1 so the rest can be added to the list as the last token
			{
				int end = line.indexOf(delimiter, pos);
				if (end < 0)
					break; // there are no more remaining tokens

				String token = line.substring(pos, end);
				if (trim)
				{
					token = token.trim();
				}
				list.add(token);
				numTokens++;
				pos = end + 1;// +1 to skip the actual delimiter
			}
		}
		else
		{
			int end;
			// Adjacent delimiters yield empty tokens: "hello.Acme..." gives "hello", "Acme", "",
			// "".
			while ((end  = line.indexOf(delimiter, pos)) >= 0)
			{
				String token = line.substring(pos, end);
				if (trim)
				{
					token = token.trim();
				}
				list.add(token);
				numTokens++;
				pos = end + 1;// +1 to skip the actual delimiter
			}
		}

		// The last token runs to the end of the line
		if (pos < line.length())
		{
			String token = line.substring(pos);
			if (trim)
			{
				token = token.trim();
			}
			list.add(token);
			numTokens++;
		}

		return list.toArray(new String[numTokens]);
	}

    public static <T extends Enum<T>> String[] EnumValuesToStringArray(T[] values)
    {
        String[] result = new String[values.length];
        int i = 0;
        for (T value : values)
        {
            // Uses name(), so overridden toString output is ignored.
            result[i++] = value.name();
        }
        return result;
    }

	public static String[] GetArraySubscripts(String variable)
	{
		ArrayList<String> retval = new ArrayList<String>();
		int i = 0;
		int level = 0;
		// Collects the text inside each top-level bracket pair; level counts nested brackets so
		// "Variable[subscript[0][1]][another[][]]" gives "subscript[0][1]" and "another[][]". An
		// unclosed bracket stops the scan, keeping what was found.
		int startIndex = variable.indexOf('[');
		while (startIndex >= 0)
		{
			// There is an array subscript in this variable
			boolean nomatch = true;
			for (i = startIndex + 1; i < variable.length() ; i++)
			{
				if (variable.charAt(i) == '[')
				{
					level++;
				}
				else if (variable.charAt(i) == ']')
				{
					if (level > 0)
					{
						level--;
					}
					else
					{
						retval.add(variable.substring(startIndex + 1, i).trim());
						// Searching from the closing bracket finds the next top-level opening
						// bracket.
						startIndex = variable.indexOf('[', i);
						nomatch = false;
						break;
					}
				}
			}
			if (nomatch)
				break;
		}

		return retval.toArray(new String[retval.size()]);
	}

	public static boolean isDouble(String val)
	{
		if (val == null || val.isEmpty())
		{
			return false;
		}

		// First do a quick filter to check if the string definitely isn't a valid number
		char first = val.charAt(0);
		// Rejects any first character that cannot start a form Double.parseDouble accepts, such as
		// NaN, Infinity, a sign, a dot or leading whitespace, so plain words fail without
		// throwing.
		if (!((first >= '0' && first <= '9')
			|| first == '-'
			|| first == '+'
			|| first == '.'
			|| first == 'N'
			|| first == 'I'
			|| Character.isWhitespace(first)))
		{
			return false;
		}

		// Now attempt to parse it
		try 
		{
			Double.parseDouble(val);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		return true;
	}

	public static double toDouble(String val)
	{
		// Any case of "bad", padded or not, reads back as DoubleMath.BAD_VALUE, pairing with the
		// "BAD" text the formatters write.
		if (val.trim().equalsIgnoreCase("bad"))
		{
			return DoubleMath.BAD_VALUE;
		}
		else
		{
			return Double.parseDouble(val);
		}
	}

	public static boolean equals(Object val1, Object val2)
	{
		if (val1 == null && val2 == null)
		{
			return true;
		}
		else if (val1 != null && val2 != null)
		{
			// Arrays inside compare by identity, since only equals is called.
			return val1.equals(val2);
		}

		// They are not equal if one is null but the other is not
		return false;
	}

	/**
	 * Compares element by element with equals above, without recursing into nested arrays.
	 */
	public static boolean deepEquals(final Object[] val1, final Object[] val2)
	{
		if (val1 == null && val2 == null)
		{
			return true;
		}
		else if (val1 != null && val2 != null)
		{
			// Both arrays are now non-null
			if (val1.length != val2.length)
			{
				return false;
			}

			for (int i = 0; i < val1.length; i++)
			{
				if (!equals(val1[i], val2[i]))
				{
					return false;
				}
			}

			return true;
		}
		// One was null but not the other
		else
		{
			return false;
		}
	}

	public static String[] AddStringToArrayCheckIgnoreCase(String[] arr, String entry)
	{
		return AddStringToArrayCheckIgnoreCase(arr, entry, true);
	}

	public static String[] AddStringToArrayCheckIgnoreCase(String[] arr, String entry, boolean beginning)
	{
		// Null, empty and case-insensitive duplicate entries return the same array instance, not a
		// copy.
		if (entry == null || entry.equals(""))
		{
			// do not include null or empty strings
			return arr;
		}

		// Check if the string already exists
		for (String mem : arr)
		{
			if (mem.equalsIgnoreCase(entry))
				return arr;
		}
		String[] newArr = new String[arr.length + 1];
		// With beginning true, ["b"] plus "a" gives ["a","b"]; otherwise the entry is appended.
		if (beginning)
		{
			newArr[0] = entry;
			System.arraycopy(arr, 0, newArr, 1, arr.length);
		}
		else
		{
			newArr[arr.length] = entry;
			System.arraycopy(arr, 0, newArr, 0, arr.length);
		}
		return newArr;
	}

	//---------------------------------------------------------------------------------------------
	public static String[] removeDuplicates(final String[] inputArray, boolean ignoreCase)
	//---------------------------------------------------------------------------------------------
	{
		// Keeps the first occurrence and the original order; with ignoreCase, ["A","a","b"] gives
		// ["A","b"].
		HashSet<String>added = new HashSet<String>();
		ArrayList<String>list = new ArrayList<String>();
		if (ignoreCase)
		{
			for (String item : inputArray)
			{
				if (!added.contains(item.toLowerCase()))
				{
					added.add(item.toLowerCase());
					list.add(item);
				}
			}
		}
		else
		{
			for (String item : inputArray)
			{
				if (!added.contains(item))
				{
					added.add(item);
					list.add(item);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	//---------------------------------------------------------------------------------------------
	public static String replaceTokensInJavaCode(final String code, final Map<String, String> tokenMap)
	//---------------------------------------------------------------------------------------------
	{
		StringBuilder buffer = new StringBuilder();
		// Delimiters are returned as tokens and copied through, so spacing is kept; dots and
		// brackets are not delimiters, so "a.b" stays one token. Math names are checked before the
		// map, so "sqrt(x)" with x mapped to "v" gives "Math.sqrt(v)".
		StringTokenizer tokenizer = new StringTokenizer(code, DELIMITERS, true);

		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (isMathFunction(token))
			{
				buffer.append("Math.").append(token);
			}
			else if (tokenMap.containsKey(token))
			{
				buffer.append(tokenMap.get(token));
			}
			else
			{
				buffer.append(token);
			}
		}

		return buffer.toString();
	}


	//---------------------------------------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------------------------------------

	final static String DELIMITERS = "=+-/*(,);&^|?:<>!% \t\n\r";

	private static final Set<String> VALID_MATH_FUNCTION_NAMES;

	static
	{
		// Matching is case-sensitive, so names must be spelled exactly as the java.lang.Math
		// methods.
		String[] validNames = { "abs", "acos", "asin", "atan", "atan2", "ceil", "cos",
				"exp", "exp", "floor", "IEEEremainder", "log", "log10", "max", "min",
				"pow", "random", "rint", "round", "sin", "sqrt", "tan", "toDegrees",
				"toRadians", "cbrt" };
		VALID_MATH_FUNCTION_NAMES = Collections.unmodifiableSet(new HashSet<String>(
						Arrays.asList(validNames)));
	}

	private static boolean isMathFunction(String name)
	{
		return VALID_MATH_FUNCTION_NAMES.contains(name);
	}

	//Test code here
	public static void main(String[] args)
	{
		// Prints "subscript[0][1]" and "another[][]".
		String test = "Variable[subscript[0][1]][another[][]]";
		String[] subscripts = GetArraySubscripts(test);
		for (int i = 0; i < subscripts.length; i++)
		{
			System.out.println(subscripts[i]);
		}

		String[] tokens = tokenize("hello.Acme.sis", '.');
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}

		System.out.println("END OF TEST");

		tokens = tokenize("hello.Acme...", '.');
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}

		System.out.println("END OF TEST");

		tokens = tokenize(".helloAcme", '.');
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}

		System.out.println("END OF TEST");

		tokens = tokenize("helloAcme", '.');
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}

		System.out.println("END OF TEST");

		// Prints "hello" then "Acme.gdfd".
		tokens = tokenize("hello.Acme.gdfd", '.', 2);
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}

		System.out.println("END OF TEST");

		double val = 348543.23;
		System.out.println("Formated number = " + FormatDoubleCsv(val));
	}
}
