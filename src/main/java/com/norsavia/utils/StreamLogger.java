package com.norsavia.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.logging.log4j.Logger;

/**
 * Reads a stream line by line on its own thread and writes each line to a logger, optionally
 * keeping the most recent 100.
 */
public class StreamLogger implements Closeable
{

	Thread loggerThread;

	BufferedReader streamReader;

	Logger logger;

	// default to 100 lines max
	final ConcurrentLinkedDeque<String> lines = new ConcurrentLinkedDeque<>();

	boolean holdLines;

	boolean isErrorStream;

	/**
	 * Log InputStream to log as errors, keeping the last lines
	 * (falls back to GriffinLogger when log is null)
	 * @param stream
	 * @param log
	 */
	public StreamLogger(InputStream stream, Logger log)
	{
		this(stream, log, true, true);
	}

	/**
	 * Log InputStream to log, optionally keeping up to the last 100 lines
	 * @param stream
	 * @param log
	 * @param errorStream
	 * @param holdLines
	 */
	public StreamLogger(InputStream stream, Logger log, boolean errorStream, boolean holdLines)
	{
		this.holdLines = holdLines;
		this.isErrorStream = errorStream;
		logger = log;
		streamReader = new BufferedReader(new InputStreamReader(stream));
	}

	/**
	 * Copy of the lines held so far, oldest first. Empty when holdLines is false.
	 */
	public String[] getLines()
	{
		return lines.toArray(new String[lines.size()]);
	}

	public void start()
	{
		loggerThread = new Thread(() ->
		{
			String line;
			try
			{
				// Runs until end of stream. Any exception ends the loop silently.
				while ((line = streamReader.readLine()) != null)
				{
					if (logger != null)
					{
						if (isErrorStream)
						{
							logger.error(line);
						}
						else
						{
							logger.info(line);
						}
					}
					else
					{
						if (isErrorStream)
						{
							GriffinLogger.error(line);
						}
						else
						{
							GriffinLogger.info(line);
						}
					}

					if (holdLines)
					{
						// Drops the oldest lines so at most 100 remain after the add.
						while (lines.size() >= 100)
						{
							lines.remove();
						}
						lines.add(line);
					}
				}
			}
			catch (Exception ex)
			{

			}
		});
		loggerThread.start();
	}

	@Override
	public void close()
	{
		if (loggerThread != null)
		{
			loggerThread.interrupt();
		}
		if (streamReader != null)
		{
			try
			{
				streamReader.close();
				// Cleared only when close succeeds, so a failed close can be tried again.
				streamReader = null;
			}
			catch (Exception ex)
			{
			}
		}
	}

}
