/*
 * Runs a command in the platform runtime directory and hands its standard error and standard
 * output to two StreamLogger instances, each with its own logger and reading on its own thread.
 * The constructor only stores the settings. start must run before waitFor, which would otherwise
 * meet null fields. The line getters and close also work on an instance that was never started.
 */
package com.norsavia.utils;

import com.norsavia.common.PlatformSettings;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class ExternalProcess implements Closeable
{
    Process process;
    StreamLogger outputLogger;
    StreamLogger errorLogger;
    BufferedWriter inputWriter;
    
    final String[] command;
    final Logger errorLog;
    final Logger outputLog;
    
    public ExternalProcess(String[] command, Logger errorLog, Logger outputLog)
    {
        this.command = command;
        this.errorLog = errorLog;
        this.outputLog = outputLog;
    }
    
    public void start() throws Exception
    {
        ProcessBuilder builder = new ProcessBuilder(this.command);
        builder.directory(PlatformSettings.GetRuntimeDirectory());
        process = builder.start();
        
        inputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        errorLogger = new StreamLogger(process.getErrorStream(), this.errorLog, true, true);
        // The two StreamLoggers differ only in their logger and their first flag; both are started
        // only once both exist.
        outputLogger = new StreamLogger(process.getInputStream(), this.outputLog, false, true);
        
        errorLogger.start();
        outputLogger.start();
    }
    
    /* Returns once the process has ended and both readers have reached the end of their streams */
    public int waitFor() throws InterruptedException
    {
        // The reader threads are joined after the exit code is known, so that both threads have
        // finished with their streams before this returns.
        int exitValue = process.waitFor();
        outputLogger.loggerThread.join();
        errorLogger.loggerThread.join();
        return exitValue;
    }
    
    public String[] getErrorLines()
    {
        // Before start the loggers are null, and an empty array is returned instead.
        if (errorLogger != null)
        {
            return errorLogger.getLines();
        }
        else
        {
            return new String[0];
        }
    }
    
    public String[] getOutputLines()
    {
        if (outputLogger != null)
        {
            return outputLogger.getLines();
        }
        else
        {
            return new String[0];
        }
    }
    
    @Override
    public void close() throws IOException
    {
        if (inputWriter != null)
        {
            try { inputWriter.close(); } catch (Exception e) {}
            inputWriter = null;
        }
        
        /* This ensures that the process.destroy() method is called if necessary */
        try
        {
            // The null check lets close run on an instance that was never started; closing
            // standard input first lets a command that waits for input end within the one-second
            // wait.
            if (process != null && !process.waitFor(1, TimeUnit.SECONDS))
            {
                process.destroy();
            }
        }
        catch (InterruptedException ignore)
        {
            /* if the above method throws an exception, check again to see if the process is alive */
            if (process.isAlive()) { process.destroy(); }
        }
        
        /* The readers are closed last: closing one waits for its thread to leave readLine() */
        if (errorLogger != null) { try { errorLogger.close(); } catch (Exception ignore) {} }
        if (outputLogger != null) { try { outputLogger.close(); } catch (Exception ignore) {} }
    }
}
