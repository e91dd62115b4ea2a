/*
 * Checks that a CustomClass built from JavaMethod snippets compiles into a class whose methods can
 * be called by name. Arguments are passed by position, and results come back as a map keyed by
 * return parameter name. Compile errors surface as DynamicCompilerException carrying the
 * compiler's diagnostics. Calling a method of a class that does not compile fails with a fixed
 * message. The last two tests check that compiling again picks up edits without holding files
 * open, and that main returns once its editor dialog is closed.
 */
package com.norsavia.extcall.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParamInfo;
import com.norsavia.utils.dyncompiler.DynamicCompilerException;
import com.norsavia.utils.ui.SwingKit;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class CustomClassTest {

    /**
     * The first callTypes.length names become call parameters and the rest become return
     * parameters. For example, two types with "x", "factor", "product" give inputs x and factor
     * and output product. Return types are left unset.
     */
    static JavaMethod method(String name, String code, ExtValueType[] callTypes, String... params) {
        JavaMethod meth = new JavaMethod();
        meth.setName(name);
        meth.setMethodCode(code);
        CallParamInfo[] calls = new CallParamInfo[callTypes.length];
        for(int i = 0; i < calls.length; i++) {
            calls[i] = new CallParamInfo();
            calls[i].setName(params[i]);
            calls[i].setValueType(callTypes[i]);
        }
        ReturnParamInfo[] rets = new ReturnParamInfo[params.length - calls.length];
        for(int i = 0; i < rets.length; i++) {
            rets[i] = new ReturnParamInfo();
            rets[i].setName(params[calls.length + i]);
        }
        meth.setCallParameters(calls);
        meth.setReturnParameters(rets);
        return meth;
    }

    @Test
    void twoMethodsCompileAndCallGiveComputedValues() throws Throwable {
        CustomClass custom = new CustomClass();
        custom.addMethod(method("scale", "product = x * factor;",
                new ExtValueType[] {ExtValueType.DOUBLE, ExtValueType.DOUBLE}, "x", "factor", "product"));
        custom.addMethod(method("sumRows",
                "total = 0.0;\nfor(int i = 0; i < data.length(); i++) for(Object v : data.getJSONArray(i)) total += ((Number) v).doubleValue();",
                new ExtValueType[] {ExtValueType.MULTI_DIMENSIONAL_DATA}, "data", "total"));

        // x = 2.5 and factor = 4.0 give product 10.0.
        HashMap<String, Object> scaled = custom.callMethod("scale", new Object[] {2.5, 4.0});
        assertEquals(10.0, scaled.get("product"));
        // The rows sum to 1 + 2 + 3.5 = 6.5. MULTI_DIMENSIONAL_DATA arrives as a JSONArray, which
        // the snippet walks with length and getJSONArray.
        HashMap<String, Object> summed = custom.callMethod("sumRows", new Object[] {new JSONArray("[[1, 2], [3.5]]")});
        assertEquals(6.5, summed.get("total"));
        assertThrows(Exception.class, () -> custom.callMethod("missing", new Object[0]));
        // A second method with an existing name is refused.
        assertThrows(Exception.class, () -> custom.addMethod(method("scale", "", new ExtValueType[0])));
    }

    @Test
    void codeThatDoesNotCompileGivesDiagnostics() throws Exception {
        CustomClass custom = new CustomClass();
        custom.addMethod(method("broken", "result = undefinedThing + 1;", new ExtValueType[0], "result"));

        DynamicCompilerException ex = assertThrows(DynamicCompilerException.class, () -> CustomClass.compileToClass(custom));
        assertTrue(ex.getDiagnostics().contains("undefinedThing"), ex.getDiagnostics());
        // The exception names the generated class, the same name getFullClassName gives.
        assertEquals(custom.getFullClassName(), ex.getClassName());
        Exception callEx = assertThrows(Exception.class, () -> custom.callMethod("broken", new Object[0]));
        assertEquals("Error generating custom class instance", callEx.getMessage());
    }

    @Test
    void compilingAgainGivesTheEditedClassAndLeavesNoFileOpen() throws Exception {
        CustomClass custom = new CustomClass();
        custom.addMethod(method("first", "", new ExtValueType[0]));
        CustomClass.compileToClass(custom);
        // Open file descriptors are counted through /proc/self/fd, so this check needs Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 5; i++) {
            custom.addMethod(method("next" + i, "", new ExtValueType[0]));
            // Each compile must contain every method added so far, the first one plus i + 1 new
            // ones, so the count is i + 2.
            assertEquals(i + 2, CustomClass.compileToClass(custom).getDeclaredMethods().length);
        }
        // Ten descriptors of slack allow for ones the JVM opens for unrelated reasons, while five
        // compiles that each left files open would still be caught.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    @Timeout(30)
    void mainEndsWithNoWindowLeftOnceTheEditorIsClosed() throws Exception {
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // main runs on its own thread because it blocks until the editor is closed.
        Thread main = new Thread(() -> CustomClass.main(new String[0]));
        main.start();
        SwingKit.press(SwingKit.showing(CustomClassEditorDialog.class), "Close");
        main.join();
        for (Frame frame : Frame.getFrames()) {
            // Any frame that did not exist before must have been disposed.
            assertTrue(before.contains(frame) || !frame.isDisplayable(), frame.toString());
        }
    }
}
