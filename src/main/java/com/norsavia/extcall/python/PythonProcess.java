/*
 * Runs a Python child process and exchanges JSON messages with it over standard input and output.
 * start launches the command in the runtime directory with extra environment settings, wraps the
 * pipes and hands standard error to a StreamLogger. sendMessageWithResponse then writes one framed
 * message and reads the next framed reply, logging any other stdout lines along the way. close
 * asks the script to exit, closes the streams and ends the process, and start must run before any
 * message is sent.
 */
package com.norsavia.extcall.python;

import com.norsavia.common.PlatformSettings;
import com.norsavia.utils.StreamLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class PythonProcess implements Closeable {

    /**
     * Marker lines bracket each JSON message in both directions; readMessage compares them after
     * trimming.
     */
    private static final String START_OF_MESSAGE = "__START__";
    private static final String END_OF_MESSAGE = "__END__";

    BufferedWriter inputWriter;
    BufferedReader outputReader;
    StreamLogger errorLogger;
    Process process;

    final String[] command;
    final Logger errorLog;
    final Logger outputLog;
    final Map<String, String> envList;

    public PythonProcess(String[] command, Map<String, String> envList, Logger errorLog, Logger outputLog) {
        this.command = command;
        this.envList = envList;
        this.errorLog = errorLog;
        this.outputLog = outputLog;
    }

    public void start() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(PlatformSettings.GetRuntimeDirectory());
        builder.environment().put("GRIFFIN_HOME", PlatformSettings.GetHomeDirectory().getAbsolutePath());
        builder.environment().put("GRIFFIN_RUNTIME_DIR", PlatformSettings.GetRuntimeDirectory().getAbsolutePath());
        // Makes Python flush its output at once, so replies reach outputReader without waiting for
        // a buffer to fill.
        builder.environment().put("PYTHONUNBUFFERED", "1");
        String currentPythonPath = builder.environment().get("PYTHONPATH");
        String griffinModulePath = PlatformSettings.GetHomeDirectory() + File.separator + "python";
        String newPythonPath;
        if (currentPythonPath != null && !currentPythonPath.isEmpty()) {
            // The home python folder goes first, so its modules are found before any modules of
            // the same name elsewhere on the inherited path.
            newPythonPath = griffinModulePath + File.pathSeparator + currentPythonPath;
        } else {
            newPythonPath = griffinModulePath;
        }
        builder.environment().put("PYTHONPATH", newPythonPath);
        if (envList != null) {
            // Applied last, so caller entries override every setting above, PYTHONPATH included.
            for (Map.Entry<String, String> entry : envList.entrySet()) {
                builder.environment().put(entry.getKey(), entry.getValue());
            }
        }
        process = builder.start();
        inputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Standard error goes to a StreamLogger, which also backs getErrorLines.
        errorLogger = new StreamLogger(process.getErrorStream(), errorLog);
        errorLogger.start();
    }

    public String[] getErrorLines() {
        if (errorLogger != null)
            return errorLogger.getLines();
        // Empty before start and after close.
        return new String[]{};
    }

    public boolean isAlive() {
        return process != null && process.isAlive();
    }

    @Override
    public void close() throws IOException {
        JSONObject msg = new JSONObject();
        msg.put("command", "EXIT");
        try {
            // EXIT is sent before the writer is closed; send errors, such as those from a process
            // that already ended, are ignored.
            sendMessage(msg);
        } catch (Exception e) {}
        if (errorLogger != null) {
            try { errorLogger.close(); } catch (Exception e) {}
            errorLogger = null;
        }
        if (inputWriter != null) {
            try { inputWriter.close(); } catch (Exception e) {}
            inputWriter = null;
        }
        if (outputReader != null) {
            try { outputReader.close(); } catch (Exception e) {}
            outputReader = null;
        }
        try {
            // Gives the script up to three seconds to exit on its own before it is destroyed.
            process.waitFor(3L, TimeUnit.SECONDS);
        } catch (Exception e) {}
        if (process.isAlive())
            process.destroy();
    }

    /**
     * Synchronized so that two threads cannot interleave one request with another request's reply.
     */
    public synchronized JSONObject sendMessageWithResponse(JSONObject message) throws Exception {
        sendMessage(message);
        return readMessage();
    }

    private synchronized void sendMessage(JSONObject jsonMessage) throws IOException {
        // Message layout on the pipe: a blank line, the start marker, the JSON on one line, then
        // the end marker.
        inputWriter.newLine();
        inputWriter.write(PythonProcess.START_OF_MESSAGE);
        inputWriter.newLine();
        inputWriter.write(jsonMessage.toString());
        inputWriter.newLine();
        inputWriter.write(PythonProcess.END_OF_MESSAGE);
        inputWriter.newLine();
        inputWriter.flush();
    }

    private synchronized JSONObject readMessage() throws IOException {
        StringBuilder msg = new StringBuilder();
        String line;
        boolean inMessage = false;
        // Lines outside a frame go to outputLog. Inside a frame, a repeated start marker discards
        // the partial body, and the end marker stops reading.
        while ((line = outputReader.readLine()) != null) {
            if (!inMessage) {
                if (line.trim().equals(PythonProcess.START_OF_MESSAGE))
                    inMessage = true;
                else
                    outputLog.info(line);
            } else {
                if (line.trim().equals(PythonProcess.START_OF_MESSAGE))
                    msg.setLength(0);
                else if (line.trim().equals(PythonProcess.END_OF_MESSAGE))
                    break;
                else
                    msg.append(line).append("\n");
            }
        }
        // If the stream ends after a start marker but before the end marker, the collected text is
        // still parsed; if it ends before any start marker, an IOException is thrown.
        if (inMessage)
            return new JSONObject(msg.toString());
        throw new IOException("No message received from the Python runtime");
    }
}
