/*
 * Runs an external command as a child process and exchanges text with it line by line through its
 * standard input and output. The constructor starts the process at once. Callers then either pair
 * sendCommand with getResponse for request-and-reply exchanges or drain everything with
 * readAllOutput. Both share the one reader, so a line taken by one is gone for the other. close
 * must follow use: it closes both pipes, then gives the process one second to exit before
 * destroying it.
 */
package com.norsavia.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CommandExecutor implements  AutoCloseable
{
    BufferedReader outputReader;
    BufferedWriter inputWriter;
    
    Process process;
    
    public CommandExecutor(String[] command) throws IOException
    {
        // Its error stream is never read: it is discarded, so that a command writing much there cannot block
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        
        // Get input and output streams from the command shell
        outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Both streams use the platform default charset, since no charset is passed to the reader
        // or writer.
        inputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
    }
    
    @Override
    public void close()
    {        
        if (inputWriter != null)
        {
            try { inputWriter.close(); } catch (Exception e) {}
            // Nulling the field makes a second close skip it; sendCommand or getResponse after
            // close throws NullPointerException.
            inputWriter = null;
        }

        if (outputReader != null) 
        { 
            try { outputReader.close(); } catch (Exception e) {}
            outputReader = null;
        }
        
        /* This ensures that the process.destroy() method is called if necessary */
        try
        {
            // Closing standard input first lets a command that stops at end of input exit within
            // this one-second wait; only a process still running after it is destroyed.
            if (!process.waitFor(1, TimeUnit.SECONDS))
            {
                process.destroy();
            }
        }
        catch (InterruptedException ignore)
        {
            /* if the above method throws an exception, check again to see if the process is alive */
            if (process.isAlive()) { process.destroy(); }
        }
    }
    
    public BufferedReader getOutputReader()
    {
        return outputReader;
    }
    
    public BufferedWriter getInputWriter()
    {
        return inputWriter;
    }
    
    public void sendCommand(String input) throws IOException
    {
        inputWriter.write(input);
        // The newline ends the request as a line, and flush pushes it out of the buffer; without
        // the flush the text stays in this process and the command waits for input.
        inputWriter.newLine();
        inputWriter.flush();
    }
    
    public String getResponse() throws IOException
    {
        // Blocks until the command writes a whole line; returns null once its output has ended.
        return outputReader.readLine();
    }
    
    public String[] readAllOutput() throws Exception
    {
        ArrayList<String> retList = new ArrayList<>();
        StringBuilder errMsg = new StringBuilder();
        
        String line = null;
        boolean isError = false;
        boolean firstLine = true;
        while ((line = outputReader.readLine()) != null) 
        { 
            // If the first line is an error, then treat everything as an error message
            if (firstLine)
            {
                firstLine = false;
                // Leading spaces and case are ignored, so "  ERROR x" also switches to error mode.
                if (line.trim().toLowerCase().startsWith("error"))
                {
                    isError = true;
                }
            }
            
            if (!isError)
            {
                retList.add(line);
            }
            else
            {
                errMsg.append(line).append("\n");
            }
        }
        
        if (isError) { throw new Exception(errMsg.toString()); }
        
        return retList.toArray(new String[retList.size()]);
    }
}
