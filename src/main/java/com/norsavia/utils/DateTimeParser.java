/*
 * Turns text timestamps into Date values in the system time zone by trying a fixed list of
 * patterns, and turns "h:mm" or "h:mm:ss" spans into milliseconds. Each pattern is compiled three
 * times when the class loads: strict, then smart, then lenient. The full scan therefore tries
 * every pattern in a stricter mode before any looser one. parseDateTime remembers the index of the
 * last formatter that succeeded and tries it first on the next call. That shared index is why the
 * method is synchronized.
 */
package com.norsavia.utils;

import com.norsavia.utils.text.TextUtils;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.Date;

public class DateTimeParser
{
    // Supported date formats
    public static final String[] SUPPORTED_DATE_FORMATS =
    {
        "MM/dd/yy HH:mm:ss",
        "MM/dd/yyyy HH:mm:ss",
        "MM/dd/yy HH:mm",
        "MM/dd/yyyy HH:mm",

        "MM/dd/yyyy",

        "dd-MM-yy HH:mm:ss",
        "dd-MM-yyyy HH:mm:ss",
        "dd-MM-yy HH:mm",
        "dd-MM-yyyy HH:mm",
        
        "yyyy-MM-dd HH:mm:ss.SSS",
        
        /* This supports time stamps in the 3/17/2020 10:34 and 
           3/17/2020 1:34 formats */
        "M/d/yyyy H:mm"
    };
    
    // Array of compiled date parsers.
    // Organized into 3 groups thus:
    //
    //              Array of Strict Parsers
    //                                      Array of Smart Parsers
    //                                                          Array of Lenient Parsers
    private static final DateTimeFormatter[] FORMATTERS;
    
    // Static constructor
    static
    {
        // Static constructor to compile date parsers
        FORMATTERS = new DateTimeFormatter[SUPPORTED_DATE_FORMATS.length * 3];

        // Compile array of strict parsers
        for (int i = 0; i < SUPPORTED_DATE_FORMATS.length; i++)
        {
            // With the 11 patterns, index i, 11+i and 22+i hold the same pattern in the three
            // modes, 33 formatters in all; the scan order in parseDateTime comes straight from
            // this layout.
            FORMATTERS[i] = compile(SUPPORTED_DATE_FORMATS[i]).withResolverStyle(ResolverStyle.STRICT);
        }
        
        // Compile array of smart parsers
        for (int i = 0; i < SUPPORTED_DATE_FORMATS.length; i++)
        {
            FORMATTERS[SUPPORTED_DATE_FORMATS.length + i] = compile(SUPPORTED_DATE_FORMATS[i]).withResolverStyle(ResolverStyle.SMART);
        }
        
        // Compile array of lenient parsers
        for (int i = 0; i < SUPPORTED_DATE_FORMATS.length; i++)
        {
            FORMATTERS[(SUPPORTED_DATE_FORMATS.length * 2) + i] = compile(SUPPORTED_DATE_FORMATS[i]).withResolverStyle(ResolverStyle.LENIENT);
        }
        
        lastFormatIndex = -1;
    }
    
    // A format with a date alone parses to midnight of that day
    private static DateTimeFormatter compile(String format)
    {
        return new DateTimeFormatterBuilder().appendPattern(format).parseDefaulting(ChronoField.HOUR_OF_DAY, 0).toFormatter();
    }
    
    /**
     * Hours and minutes must be whole numbers and seconds may have a fraction: "1:30" gives
     * 5,400,000 ms and "0:01:02.5" gives 62,500 ms. Text with no colon or more than two, such as
     * "90", throws NumberFormatException, as does a non-numeric part.
     */
    public static double parseTimeSpan(String timeSpan) throws NumberFormatException
    {
        String[] toks = timeSpan.split(":");
        if (toks.length == 3 || toks.length == 2)
        {
            double hr = Integer.parseInt(toks[0]);
            double min = Integer.parseInt(toks[1]);
            double sec = 0;

            if (toks.length == 3)
            {
                sec = Double.parseDouble(toks[2]);
            }

            double totalSec = hr * 3600 + min * 60 + sec;

            return totalSec * 1000;
        }
        else
        {
            throw new NumberFormatException("Invalid time format");
        }
    }
    
    /**
     * -1 means there is no formatter to try first; the value is shared by all callers and only
     * changed inside the synchronized parseDateTime.
     */
    private static int lastFormatIndex = -1;
    // Entry point for parsing a string to a date object
    public static synchronized Date parseDateTime(String dateString)
    {
        // Check for null or empty string
        if (dateString == null || dateString.equals("")) { return null; }
        
        // Remove surrounding quotes, if present
        String strToParse = TextUtils.StripDoubleQuotes(dateString);        
        // Stripping quotes can leave nothing, and returning here keeps charAt(0) below from
        // failing.
        if (strToParse.equals("")) { return null; }
        char firstChar = strToParse.charAt(0);
        
        // Every supported pattern starts with a digit field, so text starting with anything else
        // returns null without trying any formatter.
        if (firstChar >= '0' && firstChar <= '9')
        {
            // Try the last used formatter to speed up processing
            if (lastFormatIndex >= 0)
            {
                try
                {
                    // A hit here skips the scan; on a miss the scan below starts again from index
                    // 0, with the strict formatters first.
                    return Date.from(LocalDateTime.parse(strToParse, FORMATTERS[lastFormatIndex]).atZone(ZoneId.systemDefault()).toInstant());
                }
                catch (Exception e) {}
            }
            
            for (int i = 0; i < FORMATTERS.length; i++)
            {
                try
                {
                    // The parsed local date-time is placed in the system default zone to get an
                    // instant; for example "3/17/2020 1:34" cannot match the two-digit MM patterns
                    // and is taken by "M/d/yyyy H:mm".
                    Date val = Date.from(LocalDateTime.parse(strToParse, FORMATTERS[i]).atZone(ZoneId.systemDefault()).toInstant());
                    lastFormatIndex = i;
                    return val;
                }
                catch (Exception e) {}
            }
            
            // After a total miss, the next call goes straight to the full scan instead of trying a
            // formatter that failed.
            lastFormatIndex = -1;
            return null;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Parses one sample timestamp with this class and again with SimpleDateFormat and prints both,
     * so the two results can be compared by eye.
     */
    public static void main(String[] args)
    {
        try
        {
            String timeToParse = "2015-03-25 02:02:49.820";
            Date parsedDate = DateTimeParser.parseDateTime(timeToParse);
            System.out.println(parsedDate.toString());
            
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            parsedDate = oldFormat.parse(timeToParse);
            System.out.println(parsedDate.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
