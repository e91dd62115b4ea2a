/*
 * Reads comma-separated files whose first line is a header, maps requested column names to
 * positions in that header, and returns each later line as an array of doubles or strings in
 * requested-column order. An instance holds one open BufferedReader. readHeader opens it and fixes
 * the column mapping, and each readData or readRowStrings call consumes one line and records the
 * raw line and per-column validity for getLastReadLine and getLastReadValidity. The static helpers
 * each open their own instance in try-with-resources to load whole data sets, gather per-column
 * min and max, check or count columns and rows, find the last row's date, build training pattern
 * sets, or write a filtered copy of a file. Rows rejected by bad-value or range checks are tallied
 * in a ReasonsCounter.
 */
package com.norsavia.utils.file;

import com.norsavia.common.ColumnInfo;
import com.norsavia.common.InMemPattern;
import com.norsavia.common.InMemPatternSet;
import com.norsavia.common.Pattern;
import com.norsavia.utils.DateTimeParser;
import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.LoadedPatternSet;
import com.norsavia.utils.ReasonsCounter;
import com.norsavia.utils.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.logging.log4j.Logger;

public class CsvFileReader implements AutoCloseable
{
    @SuppressWarnings("unused")
	private static String DELIMITERS = ",\n\r";
    /**
     * Path reopened from the start on every readHeader call, including the rewind in readData and
     * readRowStrings.
     */
    protected String filePath;
    /**
     * Names whose order fixes the order of values returned by readData and readRowStrings; when
     * null at construction, readHeader fills it with every named header column.
     */
    protected String [] columnNames;

    public CsvFileReader(String fileName)
    {
      this(fileName, null);
    }
    
    /**
     * Nothing is opened here; the file is first read by readHeader, either directly or through the
     * first read or header getter.
     */
    public CsvFileReader(String fileName, String [] columns)
    {
        filePath = fileName;
        columnNames = columns;
    }

    /**
     * @return the filePath
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * Returns the column names, reading the header first if
     * no names are known yet.
     * 
     * @return the columnNames
     */
    public String[] getColumnNames()
    {
    	// The header is read lazily only when neither names nor an open reader exist; a failure
    	// only prints the stack trace, so the result can still be null.
    	if( columnNames == null && reader == null )
    	{
    		try
			{
				readHeader();
			}
        	catch (Exception ex)
			{
        		ex.printStackTrace();
			}
    	}
        return columnNames;
    }
    
    public String getColumnNames(int index)
    {
    	if( columnNames == null && reader == null )
    	{
    		try
			{
				this.readHeader();
			}
        	catch (Exception ex)
			{
        		ex.printStackTrace(System.err);
			}
    	}
        return columnNames[index];
    }

    /**
     * When true, reaching the end of the file reopens it and continues with the first data row, so
     * the read methods never return null.
     */
    protected boolean rewindOnEOF = false;
    
    /**
	 * @return the rewindOnEOF
	 */
	public boolean isRewindOnEOF()
	{
		return rewindOnEOF;
	}

	/**
	 * @param rewindOnEOF the rewindOnEOF to set
	 */
	public void setRewindOnEOF(boolean rewindOnEOF)
	{
		this.rewindOnEOF = rewindOnEOF;
	}

	/**
	 * Null means not yet opened or already closed; both read methods then call readHeader, which
	 * starts again at the top of the file.
	 */
	BufferedReader		reader;
	/**
	 * An entry of -1 marks a requested name that the header lacks.
	 */
	int [] columnIndices;			// maps columnNames to columnIndices in the file
	/**
	 * Position among the file's raw tokens, not an index into columnNames; -1 means no header name
	 * matched.
	 */
	int	dateTimeColumnIndex = -1;
	
	/**
	 * Trimmed first line of the file, set by readHeader; an empty file leaves it as an empty
	 * string.
	 */
	private String headerLine;

    /**
     * @return the headerLine
     */
    public String getHeaderLine() throws FileNotFoundException, IOException
    {
    	// Reading the header here leaves the reader just past the header, so a following readData
    	// continues with the first data row.
    	if( headerLine == null )	readHeader();
        return headerLine;
    }

	/**
	 * readHeader sets this false just before throwing for missing columns, so it reads false only
	 * after a failed readHeader whose exception was caught.
	 */
	private boolean hasAllRequiredColumns = true;

    /**
	 * @return the hasAllRequiredColumns
	 */
	public boolean isHasAllRequiredColumns()
	{
		return hasAllRequiredColumns;
	}

	/**
	 * Every call opens a fresh reader at the top of the file, consumes the header line and
	 * rebuilds the column mapping; returning this lets callers chain getColumnNames.
	 */
	public CsvFileReader readHeader() throws FileNotFoundException, IOException
	{
		dateTimeColumnIndex = -1;
		this.reader = new BufferedReader(new FileReader(getFilePath()));
        String line = reader.readLine();
        
        // A null first line (empty file) becomes an empty string, so an empty file and a blank
        // first line both fail the check below.
        headerLine = line == null ? "" : line.trim();
        
        if( headerLine.isEmpty() )
        	throw new IOException("Invalid CSV File");
        
        String [] tokens = TextUtils.tokenize(line, ',', true);
        
        ArrayList<String> columnNamesList = new ArrayList<>();
        
        for (int i = 0; i < tokens.length; i++)
        {
            String token = TextUtils.StripDoubleQuotes(tokens[i]);
			// Only the first matching header wins, compared case-insensitively after quote
			// stripping; for "Id,Sample Time,Label" the index is 1, not 2.
			if( dateTimeColumnIndex < 0
			&& (  token.toLowerCase().contains("date")
			   || token.toLowerCase().contains("time")
			   || token.toLowerCase().contains("label")
			   )
			  )	dateTimeColumnIndex = i;
            columnNamesList.add(token);
        }

        // Remove the trailing column if it is not named
        if ( columnNamesList.get(columnNamesList.size()-1).trim().equals(""))
          columnNamesList.remove(columnNamesList.size()-1);

        if( columnNames == null )
        {
        	// They didn't provide us a list of columnNames
        	columnNames = columnNamesList.toArray(new String[columnNamesList.size()]);
        	columnIndices = new int[columnNames.length];
        	for (int i = 0; i < columnNames.length; i++)	columnIndices[i] = i;       	
        }
        else
        {
        	// We've been given requested columnNames. Find their counterparts in this file's column list
        	columnIndices = new int[columnNames.length];
        	// Reset because a previous readHeader on this instance may have set it false.
        	hasAllRequiredColumns = true;
			for (int i = 0; i < columnNames.length; i++) 
			{
				columnIndices[i] = -1;
				for (int j = 0; j < columnNamesList.size(); j++) 
				{
					// Requested names are compared case-insensitively after quote stripping, and
					// the first equal header is taken, so with duplicate headers the leftmost one
					// is used; requesting "VALUE" against header "Id,Value" gives index 1.
					if( columnNamesList.get(j).equalsIgnoreCase(TextUtils.StripDoubleQuotes(columnNames[i])) )
					{
						columnIndices[i] = j;
						break;
					}
				}
				if( columnIndices[i] < 0 )
					hasAllRequiredColumns = false;
			}
        }
        
        // Collects every requested name that got -1; when names came from the header itself all
        // indices are valid, so this never throws in that case.
        StringBuilder buffer = new StringBuilder("");
        for (int i = 0; i < columnNames.length; i++) 
        {
			if( columnIndices[i] < 0 )
				buffer.append(columnNames[i]).append("\n");
		}
        if( buffer.length() > 0 )
        	throw new IOException("File "+filePath+" doesn't have the following columns: \n"+buffer.toString());
		return this;
	}

    /**
     * Reallocated on every read, one flag per requested column, so callers holding an older array
     * keep that row's flags.
     */
    boolean [] lastReadValid;
    String   lastReadLine;
    
	/**
	 * @return the validity flags of the last read row
	 */
	public boolean [] getLastReadValidity()
	{
		return lastReadValid;
	}

	/**
	 * @return the lastReadLine
	 */
	public String getLastReadLine()
	{
		return lastReadLine;
	}

	public double [] readData() throws FileNotFoundException, IOException
    {
      return readData(null);
    }
    
    /**
     * rowDate is an output parameter changed in place: it is set to the row's parsed date, or to
     * epoch 0 when there is no date column or the date doesn't parse.
     */
    public double [] readData(Date rowDate) throws FileNotFoundException, IOException
    {
        if( reader == null )	readHeader();
        
        double [] data = new double [columnNames.length];
        lastReadValid = new boolean [columnNames.length];
        lastReadLine = null;

        // At end of file the method returns null before touching rowDate or lastReadLine, unless
        // rewinding is on.
        String line = reader.readLine();
        if( line == null )
        {
        	if( !this.rewindOnEOF )
        	{
        		return null;
        	}
        	
        	// Otherwise we are going to re-load
        	reader.close();
        	// readHeader reopens the file and rebuilds the mapping, then the first data row is
        	// read in place of the missing line.
        	readHeader();
        	line = reader.readLine();
        }

        // Only reachable after a rewind of a file that has a header but no data rows.
        if( line == null )
        {
        	throw new IOException("No data");
        }

        lastReadLine = line;
        
        // Reset first so a row without a parsable date can't carry over the previous row's date.
        if( rowDate != null )	rowDate.setTime(0);
        String [] tokens = TextUtils.tokenize(line, ',', true);
        
        int numTokens = tokens.length;
        
        // Strip out any leading and trailing double-quote characters
        for (int i = 0; i < numTokens; i++) 
			tokens[i] = TextUtils.StripDoubleQuotes(tokens[i]);

        if( rowDate != null && dateTimeColumnIndex >= 0 && dateTimeColumnIndex < numTokens )
        {
			Date d = DateTimeParser.parseDateTime( tokens[dateTimeColumnIndex] );
			if( d != null )
				rowDate.setTime(d.getTime());
        }
		
        for (int i = 0; i < columnNames.length; i++) 
        {
			data[i] = DoubleMath.BAD_VALUE;	// default unless we read a valid value
			lastReadValid[i] = false;
			// A requested column that is missing from the file, or cut off by a short row, gives
			// -99999 flagged invalid, as an empty field does.
			if( columnIndices[i] < 0 || columnIndices[i] >= numTokens )
				continue;
			if( tokens[columnIndices[i]].length() == 0 )
            {
                // Missing data: use -99999 as a placeholder
                data[i] = DoubleMath.BAD_VALUE;
            }
            else
            {
                // See if it starts with a numeric character
                char firstChar = tokens[columnIndices[i]].charAt(0);
                // In ASCII this range holds '+', ',', '-', '.', '/' and the digits, so "-3.5" and
                // ".5" are parsed, while "N/A" or "abc" stay BAD_VALUE and invalid without any
                // parse attempt.
                if( firstChar >= '+' && firstChar <= '9' )
                {
                	try
                	{
                		data[i] = (Double.parseDouble(tokens[columnIndices[i]]));
                		lastReadValid[i] = true;
                	}
                	catch (Exception ex)
					{
                		// A token that starts like a number but doesn't parse, such as "12/31/20",
                		// is tried as a date and stored as milliseconds since the epoch. It is
                		// valid only when the date parsed.
                		data[i] = DoubleMath.BAD_VALUE;
                		Date d = DateTimeParser.parseDateTime( tokens[columnIndices[i]] );
        				if( d != null )
        					data[i] = d.getTime();
						lastReadValid[i] = d != null;
					}
                }
                else
                	data[i] = DoubleMath.BAD_VALUE;
            }
        }
        return data;
    }

    public String [] readRowStrings() throws IOException
    {
      return readRowStrings(null);
    }
    
    /**
     * Uses the same line handling, rewind and rowDate logic as readData but returns the unquoted
     * tokens; unlike readData, an empty field counts as valid here.
     */
    public String [] readRowStrings(Date rowDate) throws IOException
    {
        if( reader == null )	readHeader();
        
        String [] data = new String [columnNames.length];
        lastReadValid = new boolean [columnNames.length];
        lastReadLine = null;

        String line = reader.readLine();
        
        if( line == null )
        {
        	if( !this.rewindOnEOF )
        	{
        		return null;
        	}
        	
        	// Otherwise we are going to re-load
        	reader.close();
        	readHeader();
        	line = reader.readLine();
        }

        if( line == null )
        	throw new IOException("No data");

        lastReadLine = line;
        
        if( rowDate != null )	rowDate.setTime(0);
        String [] tokens = TextUtils.tokenize(line, ',', true);
        
        int numTokens = tokens.length;
        
        // Strip out any leading and trailing double-quote characters
        for (int i = 0; i < numTokens; i++) 
			tokens[i] = TextUtils.StripDoubleQuotes(tokens[i]);

        if( rowDate != null && dateTimeColumnIndex >= 0 && dateTimeColumnIndex < numTokens )
        {
			Date d = DateTimeParser.parseDateTime( tokens[dateTimeColumnIndex] );
			if( d != null )
				rowDate.setTime(d.getTime());
        }
		
        for (int i = 0; i < columnNames.length; i++) 
        {
			data[i] = "";	// default unless we read a valid value
			lastReadValid[i] = false;
			// A requested column that the header lacks, or that a short row cuts off, gives an
			// empty string flagged invalid.
			if( columnIndices[i] < 0 || columnIndices[i] >= numTokens )
				continue;
			
			data[i] = tokens[columnIndices[i]];
			lastReadValid[i] = true;
        }
        return data;
    }

	/**
	 * Closes and releases the reader.  
	 */
	@Override
	public void close()
	{
		// An IOException from closing is ignored, and the null reader means a later read reopens
		// the file and rereads the header.
		if( reader != null )
		{
		  try
          {
            reader.close();
          }
		  catch (IOException e) {}
		}
		reader = null;
	}

	/**
	 * 
	 * @param file
	 * @param columnNames
	 * @param includeBadRows if false, rows with bad values are skipped
	 * 
	 * @return an array of values from the file
	 * @throws Exception 
	 */
	public static double [][] loadDataSet( File file
									     , String [] columnNames
									     , boolean includeBadRows
									     ) throws Exception
    {
		return loadDataSet(file, columnNames, null, null, null, null, includeBadRows);
	}
	
	/**
	 * 
	 * @param file
	 * @param columnNames
	 * @param mins
	 * @param maxs
	 * @param normMins
	 * @param normMaxs
	 * @param includeBadRows if false, rows with bad values are skipped
	 * 
	 * @return an array of values from the file, normalized if mins and maxs are given
	 * @throws Exception 
	 */
	public static double [][] loadDataSet( File file
										 , String [] columnNames
										 , double [] mins
  									     , double [] maxs
  									     , double [] normMins
									     , double [] normMaxs
  									     , boolean includeBadRows
									     ) throws Exception
    {
        // columnNames must be non-null; a name missing from the header makes the first readData
        // throw IOException, which propagates to the caller.
        if( !file.exists() )
            throw new Exception("File "+file.toString() + " doesn't exist");

        String [] ioNames = new String [columnNames.length];
        
        ArrayList<double[]> returnList = new ArrayList<>();
		try(CsvFileReader reader = new CsvFileReader(file.getAbsolutePath(), columnNames))
		{
			double [] row;
			
			// The first readData opens the file and reads the header; rewinding stays off, so the
			// loop ends at end of file.
			while( (row = reader.readData()) != null )
			{
		        double [] returnRow = new double [columnNames.length];
		
		        boolean badRow = false;
		
		        boolean [] validity = reader.getLastReadValidity();
		        
		        for (int i = 0; i < columnNames.length; i++) 
		        {
		        	// With includeBadRows true, BAD_VALUE entries are kept and go through the same
		        	// copy or normalization as other values.
		        	if( !includeBadRows )
		        	{
		              if( DoubleMath.IsBad(row[i]) )
		              {
		                  badRow = true;
		                  break;
		              }
		        	}
		        }
		
		        if( badRow )
		            continue;
		
		        else
		        {
	        		// Normalize only when ranges are given
		            for (int i = 0; i < columnNames.length; i++)
		            { 
		            	// When both mins and maxs are given, normMins and normMaxs must also be
		            	// non-null, and all four are indexed by column position.
		            	if( mins != null && maxs != null )
		            	{
			                returnRow[i] = DoubleMath.Normalize(row[i],
			                									mins[i],
			                									maxs[i],
			                									normMins[i],
			                									normMaxs[i] );
		            	}
		            	else
		            		returnRow[i] = row[i];
		            }
		        }
		
		        returnList.add(returnRow);
		    }
		}

        // Now transfer to the array
        double [][] returnArray = new double[returnList.size()][];
        for (int i = 0; i < returnArray.length; i++) 
			returnArray[i] = returnList.get(i);
		        
        return returnArray;
    }
	
	/**
	 * @param file
	 * @return the name, min and max of each column
	 * @throws Exception
	 */
	public static ColumnInfo[] GetColumnInfos(File file) 
	        throws Exception
	{
	  return GetColumnInfos(file, null);
	}
	
	/**
     * @param file
     * @param columnsToRead
     * @return the name, min and max of each column
     * @throws Exception
     */
    public static ColumnInfo[] GetColumnInfos(File file, String[] columnsToRead) 
            throws Exception
    {
        // The column infos follow columnsToRead when it is given, otherwise every named header
        // column.
        if( !file.exists() )
            throw new Exception("File "+file.toString() + " doesn't exists");

        try(CsvFileReader reader = new CsvFileReader(file.getAbsolutePath(), columnsToRead))
        {
            // The header is read first, which throws if the file is empty or any column is missing.
            String [] columnNames = reader.readHeader().getColumnNames();
            ColumnInfo[] retval = new ColumnInfo[columnNames.length];
            
            // Initialize storage for each column
            for (int i = 0; i < columnNames.length; i++)
              retval[i] = new ColumnInfo(columnNames[i]);

            double [] row;
            
            while( (row = reader.readData()) != null )
            {
                for (int i = 0; i < columnNames.length; i++)
                {
                    // BAD_VALUE entries are skipped, but date-derived millisecond values count;
                    // each valid value can only lower the stored min or raise the stored max, so
                    // the result also depends on the bounds ColumnInfo starts with.
                    if( !DoubleMath.IsBad(row[i]) )
                    {
                      if( retval[i].getMin() > row[i] )
                          retval[i].setMin(row[i]);

                      if( retval[i].getMax() < row[i] )
                          retval[i].setMax(row[i]);
                    }
                }
            }

            return retval;

        }
    }

    /**
     * @param file
     * @return the column names of the file
     * @throws Exception
     */
    public static ColumnInfo[] GetColumnInfosNamesOnly(File file) 
            throws Exception
    {
        if( !file.exists() )
            throw new Exception("File "+file.toString() + " doesn't exists");

        // Only the header is read; no data row is consumed.
        try(CsvFileReader reader = new CsvFileReader(file.getAbsolutePath(), null))
        {
            String [] columnNames = reader.readHeader().getColumnNames();
            ColumnInfo[] retval = new ColumnInfo[columnNames.length];
            
            // Initialize storage for each column
            for (int i = 0; i < columnNames.length; i++)
              retval[i] = new ColumnInfo(columnNames[i]);
            
            return retval;
        }
    }

    /**
     * Checks if the file has all columns
     * 
     * @param filePath
     * @param columnNames
     * @return true if the file contains all of the supplied column names, case-insensitive
     */
    public static boolean FileHasColumns(String filePath, String[] columnNames)
    {
        try
        {
            try (CsvFileReader reader = new CsvFileReader(filePath, null))
            {
                // A header that can't be read leaves fileColumns null, and the exception this
                // causes below is caught, giving false.
                String [] fileColumns = reader.getColumnNames();
                // An empty columnNames array passes every check and gives true.
                for (int i = 0; i < columnNames.length; i++)
                {
                    boolean found = false;
                    for (int j = 0; j < fileColumns.length; j++) 
                    {
                        if( TextUtils.StripDoubleQuotes(fileColumns[j]).toLowerCase().equals(
                                TextUtils.StripDoubleQuotes(columnNames[i]).toLowerCase()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if( !found )
                        return false;
                }
                // Made it this far, the file has all of the requested columns
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
    /**
     * Counts the data lines after the header; a missing or empty file, or any read error, gives -1
     * instead of a count.
     */
    public static int CountNumberOfPatterns( String filePath )
    {
        try
        {
            try (CsvFileReader reader = new CsvFileReader(filePath, null))
            {
                int count = 0;
                while( reader.readData() != null )
                    ++count;
                return count;
            }
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
    
    /**
     * Reads the CSV file looking for a datetime column.  
     * It reads it and returns the last date.
     * @param filePath
     * @return the date of the last row, or null on error
     */
    public static Date GetLastPatternDateTime( String filePath )
    {
        Date retDate;
        try
        {
            try (CsvFileReader reader = new CsvFileReader(filePath, null))
            {
                // Starts as the current time, which is returned unchanged when the file has no
                // data rows.
                retDate = new Date();
                // Each readData overwrites retDate with that row's date, and the end-of-file call
                // returns null before resetting it, so the last row's date survives; a last row
                // without a parsable date yields epoch 0.
                while( reader.readData(retDate) != null )
                    ;
                return retDate;
            }
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Passes normalize as false, so the 0.0 and 1.0 bounds are unused and the min/max arrays only
     * filter rows by range.
     */
    public static LoadedPatternSet LoadPatterns ( File trainDataFile
                                                , String [] inputNames
                                                , String [] outputNames
                                                , double [] inputMins
                                                , double [] inputMaxs
                                                , double [] outputMins
                                                , double [] outputMaxs
                                                ) throws Exception
    {
      return LoadPatterns ( trainDataFile
                          , inputNames
                          , outputNames
                          , inputMins
                          , inputMaxs
                          , 0.0
                          , 1.0
                          , outputMins
                          , outputMaxs
                          , 0.0
                          , 1.0
                          , false
                          );
    }

    
    public static LoadedPatternSet LoadPatterns ( File trainDataFile
                                                , String [] inputNames
                                                , String [] outputNames
                                                , double [] inputMins
                                                , double [] inputMaxs
                                                , double   inputNormMin
                                                , double   inputNormMax
                                                , double [] outputMins
                                                , double [] outputMaxs
                                                , double   outputNormMin
                                                , double   outputNormMax
                                                , boolean normalize
                                                ) throws Exception
    {
        if( !trainDataFile.exists() )
            throw new Exception("File "+trainDataFile.toString() + " doesn't exists");

        // Inputs come first and outputs follow, so with inputs {a,b} and outputs {y} the reader
        // returns row[0]=a, row[1]=b, row[2]=y, which is why outputs are read at row[i +
        // inputNames.length].
        String [] ioNames = new String [inputNames.length + outputNames.length];
        System.arraycopy(inputNames, 0, ioNames, 0, inputNames.length);
        System.arraycopy(outputNames, 0, ioNames, inputNames.length, outputNames.length);
        
        ArrayList<Pattern> returnData = new ArrayList<>();
        ReasonsCounter reasonsCounter = new ReasonsCounter();
        try(CsvFileReader reader = new CsvFileReader(trainDataFile.getAbsolutePath(), ioNames))
        {
            // Counts every data row, rejected ones included, so each pattern's number is its
            // 1-based position among the file's data rows.
            int rowNumber = 0;
            double [] row;
            
            while( (row = reader.readData()) != null )
            {
                reasonsCounter.addProcessed();
                ++rowNumber;
                double [] inputPattern = new double [inputNames.length];
                double [] outputPattern = new double [outputNames.length];

                boolean badRow = false;

                // Check validity of input values
                for (int i = 0; i < inputNames.length; i++) 
                {
                    if( DoubleMath.IsBad(row[i]) )
                    {
                      reasonsCounter.addRejected("bad value for " + inputNames[i]);
                      badRow = true;
                      break;
                    }
                    // Bounds are inclusive, and only the first failing column in a row is
                    // recorded; an input x of 12 with max 10 is tallied as "x out of range".
                    if( row[i] < inputMins[i] || row[i] > inputMaxs[i] )
                    {
                      reasonsCounter.addRejected(inputNames[i] + " out of range");
                      badRow = true;
                      break;                      
                    }
                }

                if( badRow )
                    continue;

                // Check validity of output values
                for (int i = 0; i < outputNames.length; i++) 
                {
                    if( DoubleMath.IsBad(row[i + inputNames.length]) )
                    {
                      reasonsCounter.addRejected("bad value for " + outputNames[i]);
                      badRow = true;                      
                      break;
                    }
                    if( row[i + inputNames.length] < outputMins[i] || row[i + inputNames.length] > outputMaxs[i] )
                    {
                      reasonsCounter.addRejected(outputNames[i] + " out of range");
                      badRow = true;                                            
                      break;
                    }

                }
                
                if( badRow )
                    continue;
                else
                {
                    // Without normalization the raw values are copied, though the range checks
                    // above still apply.
                    if( normalize )
                    {
	                    for (int i = 0; i < inputNames.length; i++) 
	                    {
	                        inputPattern[i] = DoubleMath.Normalize(row[i],
	                                                               inputMins[i],
	                                                               inputMaxs[i],
	                                                               inputNormMin,
	                                                               inputNormMax);
	                    }
	                    
	                    for (int i = 0; i < outputNames.length; i++) 
	                    {
	                        outputPattern[i] = DoubleMath.Normalize(row[inputNames.length + i], 
	                                                                outputMins[i], 
	                                                                outputMaxs[i], 
	                                                                outputNormMin, 
	                                                                outputNormMax);
	                    }
                    }
                    else
                    {
                    	System.arraycopy(row, 0, inputPattern, 0, inputNames.length);
                        for (int i = 0; i < outputNames.length; i++) 
                            outputPattern[i] = row[inputNames.length + i];
                    }
                }
                reasonsCounter.addSuccessful();
                returnData.add(new InMemPattern(rowNumber, inputPattern, outputPattern));
            }
        }
        
        Pattern [] patterns = returnData.toArray(new Pattern[0]);
        
        return new LoadedPatternSet( new InMemPatternSet(patterns), reasonsCounter );
    }

    /**
     * Same as the full overload with normalize set to true.
     */
    public static LoadedPatternSet LoadPatterns ( File trainDataFile
                                                , String [] inputNames
                                                , String [] outputNames
                                                , double [] inputMins
                                                , double [] inputMaxs
                                                , double   inputNormMin
                                                , double   inputNormMax
                                                , double [] outputMins
                                                , double [] outputMaxs
                                                , double   outputNormMin
                                                , double   outputNormMax
                                                ) throws Exception
  {
    return LoadPatterns ( trainDataFile
                        , inputNames
                        , outputNames
                        , inputMins
                        , inputMaxs
                        , inputNormMin
                        , inputNormMax
                        , outputMins
                        , outputMaxs
                        , outputNormMin
                        , outputNormMax
                        , true
                        );
  }    

    /**
     * Copies the header and every data line whose requested columns are all valid and within
     * inclusive bounds, returning the tallies.
     */
    public static ReasonsCounter CleanFile( String inputFileName
                               , String outputFileName
                               , String [] columnNames
                               , double [] columnMins
                               , double [] columnMaxs
                               , Logger logger 
                               ) throws Exception
    {
        File inputFile = new File(inputFileName);
        if( !inputFile.exists() )
            throw new Exception("File "+inputFile.toString() + " doesn't exists");

        ReasonsCounter reasonsCounter = new ReasonsCounter();

        // The output file is created and emptied before the input header is read, so a header
        // failure still leaves an empty output file.
        try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputFileName)));
            CsvFileReader reader = new CsvFileReader(inputFileName, columnNames))
        {
            // Reading the header here positions the reader so readData continues with the first
            // data row.
            writer.write(reader.getHeaderLine());
            
            double [] row;
            
            while( (row = reader.readData()) != null )
            {
                reasonsCounter.addProcessed();
                boolean badRow = false;

                // Check validity of values
                for (int i = 0; i < columnNames.length; i++) 
                {
                    if( DoubleMath.IsBad(row[i]) )
                    {
                      reasonsCounter.addRejected("bad value in row");
                      badRow = true;
                      break;
                    }
                    
                    if( row[i] < columnMins[i] || row[i] > columnMaxs[i] )
                    {
                      reasonsCounter.addRejected(columnNames[i] + " out of range");
                      badRow = true;                      
                      break;                    
                    }
                }

                if( badRow )
                    continue;
                else
                {
                    // A newline is written before each kept row, so the output has no trailing
                    // newline, and the raw line keeps columns that were not checked.
                    writer.newLine();
                    writer.write(reader.getLastReadLine());
                    reasonsCounter.addSuccessful();
                }
            }
        }

        // The logger argument only decides whether the summary is logged; the message itself goes
        // through GriffinLogger.
        if( logger != null )
        {
            GriffinLogger.info(inputFileName+ " cleaned: "+reasonsCounter.getNumProcessed()
                                       + " patterns processed, " + reasonsCounter.getNumSuccessful()
                                       + " patterns loaded"
                            );
            if( reasonsCounter.getNumRejected() > 0 )
            {
                GriffinLogger.info(reasonsCounter.getTopReasons());
            }
        }
        return reasonsCounter;
    }

}
