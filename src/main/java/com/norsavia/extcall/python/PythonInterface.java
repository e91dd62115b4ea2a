/*
 * Starts one interpreter process on a script and exchanges JSON messages with it through
 * PythonProcess. start must run first, since until then process is null. getFunctions and
 * callFunction each send one message and wait for one reply. When the interpreter dies, the failed
 * exchange waits briefly for it to end so that getErrorLines can collect its last error output.
 * isStale compares the script's modification time with the one seen at start, and close ends the
 * process.
 */
package com.norsavia.extcall.python;

import com.norsavia.extcall.Function;
import com.norsavia.extcall.ReturnParameterValues;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One interpreter running one user script, which registers its functions and then serves the
 * messages of griffin.core: LIST_FUNCTIONS gives the registered functions and CALL_FUNCTION calls
 * one of them by name.
 */
public class PythonInterface implements AutoCloseable {

    /**
     * A request is a JSON object such as {"command": "CALL_FUNCTION", "name": "f", "args": {...}};
     * a LIST_FUNCTIONS reply carries "functions", or "error" on failure.
     */
    private static final String COMMAND_FIELD = "command";
    private static final String LIST_FUNCTIONS_COMMAND = "LIST_FUNCTIONS";
    private static final String CALL_FUNCTION_COMMAND = "CALL_FUNCTION";
    private static final String NAME_FIELD = "name";
    private static final String ARGS_FIELD = "args";
    private static final String ERROR_FIELD = "error";
    private static final String FUNCTIONS_FIELD = "functions";

    final String pyPath;
    final File pythonFile;
    final Map<String, String> envList;
    final Logger errorLog;

    PythonProcess process;
    /**
     * The script's modification time when the interpreter was started, for isStale.
     */
    long startedLastModified;

    public PythonInterface(String pyPath, File pythonFile, Map<String, String> envList, Logger errorLog) {
        this.pyPath = pyPath;
        this.pythonFile = pythonFile;
        this.envList = envList;
        this.errorLog = errorLog;
    }

    public void start() throws Exception {
        // Read before the process starts, so an edit made while it starts already counts as stale.
        startedLastModified = pythonFile.lastModified();
        // The script's own output goes to the error log at info level, or to this class's logger
        // when no error log is given.
        Logger outputLog = errorLog != null ? errorLog : LogManager.getLogger(PythonInterface.class);
        // The command line is just the interpreter path followed by the script's absolute path.
        process = new PythonProcess(new String[] { pyPath, pythonFile.getAbsolutePath() }, envList, errorLog, outputLog);
        process.start();
    }

    /**
     * The functions the script registered. Throws when the interpreter gives no answer, e.g. when
     * the script failed on start; getErrorLines then tells why.
     */
    public Function[] getFunctions() throws Exception {
        JSONObject msg = new JSONObject();
        msg.put(COMMAND_FIELD, LIST_FUNCTIONS_COMMAND);
        JSONObject reply = sendMessageWithResponse(msg);
        if (reply.has(ERROR_FIELD))
            throw new Exception(reply.getString(ERROR_FIELD));
        // An empty array gives an empty result; each element becomes one Function.
        JSONArray arr = reply.getJSONArray(FUNCTIONS_FIELD);
        Function[] funcs = new Function[arr.length()];
        for (int i = 0; i < funcs.length; i++)
            funcs[i] = new Function(arr.getJSONObject(i));
        return funcs;
    }

    /**
     * Calls a registered function with its arguments by parameter name. An exception the handler
     * raises comes back in the result's getError.
     */
    public ReturnParameterValues callFunction(String functionName, JSONObject args) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put(COMMAND_FIELD, CALL_FUNCTION_COMMAND);
        msg.put(NAME_FIELD, functionName);
        msg.put(ARGS_FIELD, args);
        // The whole reply object is handed to ReturnParameterValues; nothing in it is checked
        // here.
        return new ReturnParameterValues(sendMessageWithResponse(msg));
    }

    private JSONObject sendMessageWithResponse(JSONObject msg) throws Exception {
        try {
            return process.sendMessageWithResponse(msg);
        } catch (IOException ex) {
            // The interpreter has gone, so let it end (at most 3 seconds): getErrorLines then
            // waits for the rest of its error output.
            process.process.waitFor(3L, TimeUnit.SECONDS);
            // The same exception is rethrown after the wait, so callers still see the failure.
            throw ex;
        }
    }

    /**
     * The interpreter's error output, at most its last 100 lines.
     */
    public String[] getErrorLines() {
        if (process == null)
            return new String[0];
        String[] lines = process.getErrorLines();
        // Error output is read on its own thread. Once the interpreter has ended, wait until no new
        // line has come for 100 ms (at most 2 seconds), so its last lines are not missed.
        if (!process.isAlive()) {
            long end = System.currentTimeMillis() + 2000L;
            int count = -1;
            while (lines.length != count && System.currentTimeMillis() < end) {
                count = lines.length;
                try { Thread.sleep(100L); } catch (InterruptedException ex) { break; }
                lines = process.getErrorLines();
            }
        }
        return lines;
    }

    public boolean isAlive() {
        // False before start and after the process has ended.
        return process != null && process.isAlive();
    }

    /**
     * True when the script file has changed since the interpreter was started.
     */
    public boolean isStale() {
        // File.lastModified returns 0 for a missing file, so deleting the script also makes this
        // true. Any difference counts, not only a later time.
        return pythonFile.lastModified() != startedLastModified;
    }

    /**
     * Sends EXIT and ends the interpreter. Errors are ignored.
     */
    @Override
    public void close() {
        // Does nothing when start was never called.
        if (process != null) {
            try { process.close(); } catch (Exception ex) { }
        }
    }
}
