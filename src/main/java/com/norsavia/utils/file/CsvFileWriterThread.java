/*
 * Collects rows of named tag values from callers into a bounded queue and writes them as
 * comma-separated lines from this thread. addRow stamps each row with the current time and offers
 * it without blocking, counting rows that don't fit and warning at most once per interval. run
 * blocks for the first queued row, drains more up to a batch limit, formats each through
 * CsvRow.toString and flushes once per batch. When a row's day of month differs from the previous
 * one, the file is closed and reopened through openFile, which calls RotateFiles.rotateFile on the
 * path and writes a fresh header.
 */
package com.norsavia.utils.file;

import com.norsavia.common.Data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.Logger;

public class CsvFileWriterThread extends Thread
{
    // Bound the in-memory queue and write in bulk.
    // Rows beyond the capacity are dropped (with a periodic warning).
    private static final int MAX_PENDING_ROWS = 10_000;
    /**
     * take plus drainTo of this limit minus one caps each batch at 500 lines; with 1200 rows
     * queued, one batch writes 500 and leaves 700.
     */
    private static final int MAX_ROWS_PER_FLUSH = 500;
    private static final long DROP_LOG_INTERVAL_MS = 60_000L;

    String[] tagNames;
    File outFile;
    LinkedBlockingQueue<CsvRow> rows;
    Logger logger;
    private long droppedRows = 0;
    /**
     * Starting at 0 makes the first drop log a warning at once.
     */
    private long lastDropLogTime = 0;

    public CsvFileWriterThread(File outFile, String[] tags, Logger logger)
    {
        this.outFile = outFile;
        // Copied so later changes to the caller's array can't alter the column order after the
        // header is written.
        tagNames = Arrays.copyOf(tags, tags.length);
        rows = new LinkedBlockingQueue<>(MAX_PENDING_ROWS);
        this.logger = logger;
    }

    public void addRow(HashMap<String, Data> values)
    {
        // Non-blocking: if the queue is full (writer can't keep up), drop this
        // row rather than letting the queue grow without bound.
        if (!rows.offer(new CsvRow(new Date(), values)))
        {
            // The lock keeps droppedRows and lastDropLogTime consistent when addRow runs on more
            // than one thread.
            synchronized (this)
            {
                ++droppedRows;
                long now = System.currentTimeMillis();
                if (now - lastDropLogTime >= DROP_LOG_INTERVAL_MS)
                {
                    lastDropLogTime = now;
                    logger.warn("CSV file {} cannot be written as fast as rows arrive; {} row(s) dropped so far.",
                            outFile.getAbsolutePath(), droppedRows);
                }
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            BufferedWriter writer = openFile();
            GregorianCalendar cal = new GregorianCalendar();
            // Taken from the start time, so the first row of a later day triggers a new file.
            int previousDate = cal.get(GregorianCalendar.DAY_OF_MONTH);

            ArrayList<CsvRow> batch = new ArrayList<>();
            try
            {
                while (true)
                {
                    // Block until at least one row is available, then drain
                    // further queued rows (up to the batch limit) and write
                    // them all out with a single flush.
                    batch.add(rows.take());
                    rows.drainTo(batch, MAX_ROWS_PER_FLUSH - 1);

                    for (CsvRow row : batch)
                    {
                        cal.setTime(row.timeStamp);

                        // Check for date change and roll over to new file
                        if (previousDate != cal.get(GregorianCalendar.DAY_OF_MONTH))
                        {
                            previousDate = cal.get(GregorianCalendar.DAY_OF_MONTH);
                            writer.close();
                            writer = openFile();
                        }

                        writer.write(row.toString());
                        writer.newLine();
                    }
                    writer.flush();
                    batch.clear();
                }
            }
            finally
            {
                writer.close();
            }
        }
        catch (Exception ex)
        {
            // An interrupt during take or any I/O error ends the loop; after the finally block
            // closes the writer, the error is logged and the thread finishes.
            logger.error("Error writing to CSV file {}", outFile.getAbsolutePath(), ex);
        }
    }

    private BufferedWriter openFile() throws IOException
    {
        // Rotate existing files before starting a new one
        RotateFiles.rotateFile(outFile, 0, 30);
        
        // FileWriter without append truncates, so each open starts an empty file at the same path.
        BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));

        // This name contains "date", so CsvFileReader.readHeader picks column 0 as the date column
        // when reading these files back.
        writer.write("Date Time");
        for (int i = 0; i < this.tagNames.length; i++)
        {
            writer.write(", " + tagNames[i]);
        }
        writer.newLine();

        return writer;
    }

    /**
     * Instance field shared by every CsvRow and used for the first column of each line.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    class CsvRow
    {
        public Date timeStamp;
        public HashMap<String, Data> values;

        public CsvRow(Date timeStamp, HashMap<String, Data> values)
        {
            this.timeStamp = timeStamp;
            this.values = values;
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat.format(timeStamp));
            for (String tagName : tagNames)
            {
                Data val = values.get(tagName);
                if (val != null)
                {
                    // Numeric values are written unquoted and others in double quotes; a tag
                    // absent from the map writes two spaces, so every line keeps one field per
                    // header column.
                    if( val.getValueType() == Data.NUMERIC_VALUE_TYPE )
                        builder.append(", ").append(val.getDoubleValue());
                    else
                        builder.append(", \"").append(val.valueString()).append("\"");
                }
                else
                    builder.append(", ").append("  ");
            }
            return builder.toString();
        }
    }
}
