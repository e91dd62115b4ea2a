/*
 * Runs Python scripts through one PythonInterfaces instance, after copying the griffin package
 * from the repository into the test home. Scripts are either generated with PythonFileTemplate,
 * with the placeholder bodies replaced by real code, or written by hand. The tests list the
 * scripts, read the functions each one declares, call them with JSON arguments, and read typed
 * results or error text. Further tests cover a script that fails at start, a changed script
 * getting a new interpreter, quoting in generated code, a missing python folder, and a file
 * parameter with no extension.
 */
package com.norsavia.extcall.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.PlatformSettings;
import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.Function;
import com.norsavia.extcall.ReturnParameterValues;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs scripts under python3 in the home the surefire configuration gives (GRIFFIN_HOME =
 * target/griffin-home), laid out as the repository's home: python/ with the griffin module, and
 * runtime/.
 */
@Timeout(60)
public class PythonInterfacesTest {

    /**
     * getPythonFilePaths lists scripts relative to this folder.
     */
    static final File PYTHON_DIR = new File(PlatformSettings.GetHomeDirectory(), "python");
    /**
     * One instance, using the python3 command, is shared by every test.
     */
    static final PythonInterfaces PY = PythonInterfaces.getPythonInterfaces("python3");

    /**
     * This runs once before all tests, because scripts import griffin.core and the package must
     * sit beside them.
     */
    @BeforeAll
    static void homeLayout() throws Exception {
        Path griffin = new File(PYTHON_DIR, "griffin").toPath();
        Files.createDirectories(griffin);
        Files.createDirectories(PlatformSettings.GetRuntimeDirectory().toPath());
        // The files come from python/griffin relative to the working directory, and any copy from
        // an earlier run is replaced.
        for (String name : new String[]{"__init__.py", "core.py"})
            Files.copy(Path.of("python", "griffin", name), griffin.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A generated script with two functions, the handlers' code put where the template asks for it. */
    static void writeCalcScript(String fileName) throws Exception {
        PythonFileTemplate file = new PythonFileTemplate();
        // The JSON is written with unquoted keys and values, which org.json accepts.
        file.addMethod(new PythonFunctionTemplate(new JSONObject("{name: add, description: 'Adds', call_params: ["
                + "{name: a, description: 'first', value_type: DOUBLE, value_min: 0, value_max: 10},"
                + "{name: b, description: 'second', value_type: DOUBLE}],"
                + "return_params: [{name: s, description: 'sum', value_type: DOUBLE}]}")));
        file.addMethod(new PythonFunctionTemplate(new JSONObject("{name: repeat, description: 'Repeats', call_params: ["
                + "{name: text, description: 't', value_type: STRING, enum_values: [x, y]},"
                + "{name: n, description: 'times', value_type: LONG}],"
                + "return_params: [{name: out, description: 'o', value_type: STRING},"
                + "{name: length, description: 'l', value_type: LONG}]}")));
        // Each replaceFirst swaps the first placeholder line still left. The first call fills add
        // and the second fills repeat, in the order the methods were added. The .* stops at the
        // end of the line, so only the placeholder line is replaced.
        String code = file.toSourceCode()
                .replaceFirst("    # Write your code here.*", "    s = a + b")
                .replaceFirst("    # Write your code here.*", "    if n < 0:\n        raise ValueError('n must not be negative')\n"
                        + "    out = text * n\n    length = len(out)");
        Files.writeString(new File(PYTHON_DIR, fileName).toPath(), code);
    }

    @Test
    void generatedScriptIsListedAndAnswersCalls() throws Exception {
        writeCalcScript("calc.py");
        // Scripts are listed by file name relative to the python folder.
        assertTrue(Arrays.asList(PY.getPythonFilePaths()).contains("calc.py"));

        Function[] funcs = PY.getPythonFunctions("calc.py", null);
        assertEquals("add", funcs[0].getName());
        assertEquals("repeat", funcs[1].getName());
        CallParamInfo a = funcs[0].getCallParameters()[0];
        assertEquals("a", a.getName());
        assertEquals(ExtValueType.DOUBLE, a.getValueType());
        // value_max 10 is read back from the script as 10.0.
        assertEquals(10.0, a.getMaxValue());
        assertEquals("b", funcs[0].getCallParameters()[1].getName());
        assertEquals("[x, y]", Arrays.toString(funcs[1].getCallParameters()[0].getEnumValues()));
        assertEquals(ExtValueType.LONG, funcs[1].getCallParameters()[1].getValueType());
        assertEquals("length", funcs[1].getReturnParameters()[1].getName());

        PythonInterface py = PY.getPythonInterface("calc.py", null, null);
        // a = 2 and b = 3.5 give s = 5.5.
        assertEquals(5.5, py.callFunction("add", new JSONObject("{a: 2, b: 3.5}")).getDoubleValue("s"));
        ReturnParameterValues rep = py.callFunction("repeat", new JSONObject("{text: x, n: 3}"));
        // x repeated 3 times gives xxx, with length 3 as a long.
        assertEquals("xxx", rep.getStringValue("out"));
        assertEquals(3L, rep.getLongValue("length"));
    }

    @Test
    void rejectedArgumentGivesTheErrorAndTheScriptGoesOn() throws Exception {
        // A separate file keeps this test's script apart from calc.py.
        writeCalcScript("calc_errors.py");
        PythonInterface py = PY.getPythonInterface("calc_errors.py", null, null);
        ReturnParameterValues rep = py.callFunction("repeat", new JSONObject("{text: x, n: -1}"));
        // The error text is the exception's class name and message.
        assertEquals("ValueError: n must not be negative", rep.getError());
        // An unknown function gives an error naming it instead of throwing.
        assertTrue(py.callFunction("nosuch", new JSONObject()).getError().contains("nosuch"));
        // The script still answers after two failed calls, so a failed call does not end it.
        assertNull(py.callFunction("add", new JSONObject("{a: 1, b: 1}")).getError());
    }

    @Test
    void scriptFailingOnStartGivesItsErrorLines() throws Exception {
        // This script raises on start, before it can serve any call.
        Files.writeString(new File(PYTHON_DIR, "broken.py").toPath(), "raise RuntimeError('no device')\n");
        assertThrows(Exception.class, () -> PY.getPythonFunctions("broken.py", null));
        // The script's error output is kept line by line, including the exception line.
        assertTrue(Arrays.asList(PY.getPythonErrors("broken.py")).contains("RuntimeError: no device"));
    }

    @Test
    void changedScriptGetsANewInterpreter() throws Exception {
        Path script = new File(PYTHON_DIR, "version.py").toPath();
        // %s and %1$s both take the function name and %d takes the returned value, so each version
        // registers one function returning v.
        String code = "from griffin.core import register_function, serve, ReturnParameter, ValueType\n"
                + "def %s(args):\n    return {'v': %d}\n"
                + "register_function(%1$s, 'v', return_params=[ReturnParameter('v', 'v', ValueType.LONG)])\nserve()\n";
        Files.writeString(script, String.format(code, "one", 1));
        PythonInterface first = PY.getPythonInterface("version.py", null, null);
        assertEquals(1L, first.callFunction("one", new JSONObject()).getLongValue("v"));
        assertEquals("one", PY.getPythonFunctions("version.py", null)[0].getName());

        Files.writeString(script, String.format(code, "two", 2));
        // Moving the modification time two seconds ahead makes the rewrite visible even where file
        // times are coarse.
        script.toFile().setLastModified(System.currentTimeMillis() + 2000);
        PythonInterface second = PY.getPythonInterface("version.py", null, null);
        // The changed script gets a new interface, and the old interpreter has stopped.
        assertNotSame(first, second);
        assertFalse(first.isAlive());
        assertEquals(2L, second.callFunction("two", new JSONObject()).getLongValue("v"));
        assertEquals("two", PY.getPythonFunctions("version.py", null)[0].getName());
    }

    @Test
    void textsWithApostrophesAndBackslashesReadBackFromTheScript() throws Exception {
        PythonFileTemplate file = new PythonFileTemplate();
        // The apostrophes and the backslash must be escaped in the generated Python and read back
        // unchanged.
        file.addMethod(new PythonFunctionTemplate(new JSONObject("{name: cut, description: \"Cuts the user's text\", call_params: ["
                + "{name: text, description: \"the line's text\", value_type: STRING, default_value: \"don't\"}],"
                + "return_params: [{name: part, description: 'C:\\\\new', value_type: STRING}]}")));
        Files.writeString(new File(PYTHON_DIR, "quotes.py").toPath(), file.toSourceCode());
        Function func = PY.getPythonFunctions("quotes.py", null)[0];
        assertEquals("Cuts the user's text", func.getDescription());
        assertEquals("the line's text", func.getCallParameters()[0].getDescription());
        assertEquals("don't", func.getCallParameters()[0].getDefaultValue());
        // The backslash before n must stay a backslash and not become a newline.
        assertEquals("C:\\new", func.getReturnParameters()[0].getDescription());
    }

    @Test
    void missingPythonFolderListsNoScripts() throws Exception {
        // The folder is moved aside and put back in finally, so the later tests still find their
        // scripts.
        Path aside = PYTHON_DIR.toPath().resolveSibling("python-aside");
        Files.move(PYTHON_DIR.toPath(), aside);
        try {
            assertEquals(0, PY.getPythonFilePaths().length);
        } finally {
            Files.move(aside, PYTHON_DIR.toPath());
        }
    }

    @Test
    void fileParameterWithoutExtensionWritesNoNullText() {
        PythonFunctionTemplate func = new PythonFunctionTemplate(new JSONObject("{name: load, description: 'd',"
                + "call_params: [{name: path, description: 'p', value_type: OPEN_FILE_PATH}]}"));
        // An OPEN_FILE_PATH parameter without file_ext must not put the text null into the
        // registration code.
        assertFalse(func.generatePythonFunctionRegisterCode().contains("null"));
    }
}
