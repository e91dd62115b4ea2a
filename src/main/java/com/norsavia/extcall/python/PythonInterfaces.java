/*
 * Keeps one registry entry per Python executable path and, for each, manages helper scripts in the
 * home directory's python folder. getPythonFunctions starts a short-lived interface to list a
 * script's functions and caches that list until the script file's modification time passes the
 * recorded one. getPythonInterface keeps one long-running interface per script and replaces it
 * once it is no longer alive or reports stale. Start failures store the interface's error lines
 * under the script name for getPythonErrors, and each instance registers a shutdown hook that
 * closes its long-running interfaces.
 */
package com.norsavia.extcall.python;

import com.norsavia.common.PlatformSettings;
import com.norsavia.extcall.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class PythonInterfaces {

    /**
     * Keyed by the lower-cased executable path, so "Python" and "python" share one instance.
     */
    private static HashMap<String, PythonInterfaces> pythonRuntimes = new HashMap<>();

    final String pyPath;
    final HashMap<String, Function[]> pythonFunctionMap = new HashMap<>();
    final HashMap<String, Long> pythonFunctionMapUpdateTimes = new HashMap<>();
    final HashMap<String, String[]> pythonErrors = new HashMap<>();
    final HashMap<String, PythonInterface> pythonInterfaces = new HashMap<>();

    private PythonInterfaces(String pyPath) {
        this.pyPath = pyPath;
        // Each instance adds its own hook, and the shown code never removes an instance from the
        // registry, so each hook runs at JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> closeAll()));
    }

    public static synchronized PythonInterfaces getPythonInterfaces(String pyPath) {
        // A null path means the plain executable name python.
        if (pyPath == null)
            pyPath = "python";
        PythonInterfaces retval = pythonRuntimes.get(pyPath.toLowerCase());
        if (retval == null) {
            retval = new PythonInterfaces(pyPath);
            pythonRuntimes.put(pyPath.toLowerCase(), retval);
        }
        return retval;
    }

    public Function[] getPythonFunctions(String pythonFileName, Map<String, String> envList) throws Exception{
        File pythonFile = new File(getPythonDir(), pythonFileName);
        // Both maps are written together on success, so a cached list always has a time. A script
        // is loaded when it is first asked for or when its file is newer; a file that later
        // vanishes has lastModified 0 and keeps its cached list.
        if (!pythonFunctionMap.containsKey(pythonFileName) || pythonFunctionMapUpdateTimes.get(pythonFileName) < pythonFile.lastModified()) {
            // The listing interface is closed by try-with-resources once the list is read and is
            // never put into pythonInterfaces.
            try (PythonInterface pyInterface = new PythonInterface(pyPath, pythonFile, envList, null)) {
                try {
                    pyInterface.start();
                    Function[] funcs = pyInterface.getFunctions();
                    pythonFunctionMap.put(pythonFileName, funcs);
                    pythonFunctionMapUpdateTimes.put(pythonFileName, pythonFile.lastModified());
                } catch (Exception ex) {
                    // Errors replace any earlier entry for the name; a later success does not
                    // clear them.
                    pythonErrors.put(pythonFileName, pyInterface.getErrorLines());
                    throw ex;
                }
            }
        }
        return pythonFunctionMap.get(pythonFileName);
    }

    public Function getPythonFunction(String pythonFileName, Map<String, String> envList, String functionName) throws Exception{
        Function[] funcs = getPythonFunctions(pythonFileName, envList);
        for (Function func : funcs) {
            if (func.getName().equals(functionName))
                return func;
        }
        // Null when no listed function has exactly that name; failures while loading the list
        // propagate instead.
        return null;
    }

    public String[] getPythonErrors(String pythonFileName) {
        return pythonErrors.get(pythonFileName);
    }

    private File getPythonDir() {
        return new File(PlatformSettings.GetHomeDirectory(), "python");
    }

    private PythonInterface createPythonInterface(String pythonFile, Map<String, String> envList, Logger errorLog) throws Exception {
        PythonInterface pyInterface = new PythonInterface(pyPath, new File(getPythonDir(), pythonFile), envList, errorLog);
        try {
            pyInterface.start();
        } catch (Exception ex) {
            pythonErrors.put(pythonFile, pyInterface.getErrorLines());
            throw ex;
        }
        // Registered only after start succeeds, so a failed start leaves any previous entry in
        // place.
        pythonInterfaces.put(pythonFile, pyInterface);
        return pyInterface;
    }

    public PythonInterface getPythonInterface(String pythonFile, Map<String, String> envList, Logger errorLog) throws Exception {
        PythonInterface pyInterface = pythonInterfaces.get(pythonFile);

        if (pyInterface != null && pyInterface.isAlive() && !pyInterface.isStale()) {
            return pyInterface;
        }
        // A dead or stale interface is closed before it is replaced; close errors are ignored so
        // that a new one can still be started.
        if (pyInterface != null)
            try { pyInterface.close(); } catch (Exception ex) { }
        return createPythonInterface(pythonFile, envList, errorLog);
    }

    public void closePythonInterface(String pythonFile) {
        // Removed before closing, so the next getPythonInterface call starts a fresh interface.
        PythonInterface pyInterface = pythonInterfaces.remove(pythonFile);
        if (pyInterface != null)
            pyInterface.close();
    }

    public String[] getPythonFilePaths() {
        ArrayList<String> retlist = new ArrayList<>();
        // Lists .py files at the top level and one directory level down, skipping "griffin".
        // Nested entries are relative paths such as "tools" + separator + "x.py". A missing python
        // folder lists none.
        if (!getPythonDir().isDirectory())
            return new String[]{};
        Collections.addAll(retlist, getPythonDir().list((dir, name) -> name.endsWith(".py")));
        for (File d : getPythonDir().listFiles(f -> f.isDirectory())) {
            if (d.getName().equals("griffin"))
                continue;
            for (String pyFile : d.list((dir, name) -> name.endsWith(".py"))) {
                retlist.add(d.getName() + File.separator + pyFile);
            }
        }
        // Top-level names come first, then each subfolder's names; within each group the order
        // follows File.list, which guarantees none.
        return retlist.toArray(new String[]{});
    }

    public void closeAll() {
        // Closes entries without removing them; the shutdown hook calls this.
        for (PythonInterface py : pythonInterfaces.values())
            py.close();
    }
}
