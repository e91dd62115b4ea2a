package com.norsavia.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Map;

public class ObjectToDouble {

	/**
	 * Looked up by exact runtime class, so subclasses of BigInteger or BigDecimal find no handler.
	 */
	private static final Map<Class, Handler> dispatch = new HashMap<>();
	
	private interface Handler { double toDouble(Object o); }

	static {
		dispatch.put(String.class, o -> {
			String str = (String) o;
			
			// First see if it's just a normal double string value
		    try {
		        // parseDouble also accepts "NaN", "Infinity" and surrounding whitespace, so those
		        // strings never reach date parsing.
		        return Double.parseDouble(str);}
		    catch (NumberFormatException ex) {}
		    
			// test if any format works
		    return parseISODateTime(str);
		});

		dispatch.put(Integer.class, o -> ((Integer) o).intValue());
		// Longs beyond 2^53 lose precision as doubles.
		dispatch.put(Long.class, o -> ((Long) o).longValue());
		dispatch.put(Double.class, o -> (Double) o);
		dispatch.put(Float.class, o -> ((Float) o).floatValue());
		dispatch.put(Byte.class, o -> ((Byte) o).byteValue());
		dispatch.put(Short.class, o -> ((Short) o).shortValue());
		// true and false map to 1.0 and 0.0, as in Data.setDigitalValue.
		dispatch.put(Boolean.class, o -> ((Boolean) o)?1.0:0.0);
		dispatch.put(BigInteger.class, o -> ((BigInteger) o).doubleValue());
		dispatch.put(BigDecimal.class, o -> ((BigDecimal) o).doubleValue());
	}

    // Date/time formats tried in order
    private static final DateTimeFormatter[] isoFormatters = {
		    DateTimeFormatter.ISO_INSTANT,                 		  	// "2024-09-15T16:45:00Z"
		    DateTimeFormatter.ISO_OFFSET_DATE_TIME,           	   	// "2024-09-15T12:45:00-04:00"
		    DateTimeFormatter.ISO_ZONED_DATE_TIME,            	   	// "2024-09-15T16:45Z"
		    DateTimeFormatter.RFC_1123_DATE_TIME,             	   	// "Sun, 15 Sep 2024 16:45:00 GMT"
		    DateTimeFormatter.ISO_LOCAL_DATE_TIME,				  	// 2024-09-16T17:03:19.695
		    DateTimeFormatter.ISO_DATE,                        		// e.g.,  "2024-09-15"
		    DateTimeFormatter.ISO_OFFSET_DATE,                 		// e.g.,  "2024-09-15-04:00"
		    DateTimeFormatter.ISO_LOCAL_DATE,                  		// e.g.,  "2024-09-15"
		    DateTimeFormatter.BASIC_ISO_DATE,                  		// e.g.,  "20240915"
		    DateTimeFormatter.ISO_LOCAL_TIME,                  		// e.g.,  "16:45"
		    DateTimeFormatter.ISO_OFFSET_TIME                  		// e.g.,  "16:45-05:00"
		    };
    
	// Return result, or -99999.0
    private static double parseISODateTime(String str) {
    	// just test them
        for (int i = 0; i < isoFormatters.length; i++)
        {
			try {
				// Instant.from needs an instant to be derivable from the parsed fields; when it is
				// not, the exception falls through to the next formatter. A date-time with no zone
				// or offset is read in the system's zone.
				return Instant.from(isoFormatters[i].withZone(ZoneId.systemDefault()).parse(str)).toEpochMilli();
			}
			catch (Exception e) {}
        }
        // A date alone is read as midnight, at its offset if it has one and otherwise in the
        // system's zone, as DateTimeParser does.
        try {
            return Instant.from(new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_DATE)
                    .parseDefaulting(ChronoField.NANO_OF_DAY, 0).toFormatter().withZone(ZoneId.systemDefault()).parse(str)).toEpochMilli();
        }
        catch (Exception e) {}
        // A time alone is read as that time today, at its offset if it has one and otherwise in
        // the system's zone.
        try {
            return Instant.from(new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_TIME)
                    .parseDefaulting(ChronoField.EPOCH_DAY, LocalDate.now().toEpochDay()).toFormatter().withZone(ZoneId.systemDefault()).parse(str)).toEpochMilli();
        }
        catch (Exception e) {}
        // A failed parse cannot be told apart from a real -99999.0.
        return Data.BAD_VALUE;
    }

	
    
    /**
     * Generic to Double casting (based on just the object type coming in).
     * 
     * There are a bunch of common/simple types converted here.
     * 
     * @param o
     * @return
     * @throws Exception
     */
	public static double toDouble(Object o) throws Exception {
		// A null argument throws NullPointerException here.
		Handler h = dispatch.get(o.getClass());
		if (h == null) {
			throw new Exception("No known handler to conver " + o.getClass() + " to Double");
		}
		return h.toDouble(o);
	}

}
