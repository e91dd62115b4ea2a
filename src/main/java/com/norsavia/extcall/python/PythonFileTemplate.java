/*
 * Holds an ordered list of Python function templates and renders them as one Python script. The
 * functions live in a plain array. addMethod and removeFunctions replace it with a fresh copy on
 * each change, while getFunctions hands out the current array itself. toSourceCode writes the
 * shared import line and then every function body in list order. It ends with a main block that
 * registers each function and calls serve().
 */
package com.norsavia.extcall.python;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PythonFileTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty array, so a new instance never gives null to toSourceCode or to the
	 * lookup loops.
	 */
	private PythonFunctionTemplate[] functions = new PythonFunctionTemplate[0];
	
	public PythonFunctionTemplate[] getFunctions() {return this.functions;}	
    public void setMethods(PythonFunctionTemplate[] functions) {this.functions = functions;}
	
    /**
     * Names are compared case-sensitively. On a clash an exception is thrown and the list is left
     * as it was.
     */
    public void addMethod(PythonFunctionTemplate function) throws Exception {
    	for (PythonFunctionTemplate func : this.functions) {
    		if (func.getName().equals(function.getName())) {
    			throw new Exception("Function name \"" + function.getName() + "\" already in use. Use a different name.");
    		}
    	}
    	// Grows by one slot: with three functions, a four-slot array is filled from slots 0-2 and
    	// the new function goes in slot 3.
    	PythonFunctionTemplate[] newMethods = new PythonFunctionTemplate[this.functions.length+1];
    	System.arraycopy(this.functions, 0, newMethods, 0, this.functions.length);
    	newMethods[this.functions.length] = function;
    	this.functions = newMethods;
    }
    
    /**
     * Returns null when no function has exactly this name.
     */
    public PythonFunctionTemplate getFunction(String name) {
    	for (PythonFunctionTemplate func : this.functions) {
    		if (func.getName().equals(name)) {
    			return func;
    		}
    	}
    	return null;
    }
    
    /**
     * An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public PythonFunctionTemplate getFunction(int index) {
    	return this.functions[index];
    }

	void removeFunctions(int[] selIndices) {
		// Sorts the caller's array in place, so the caller sees its order changed after the call.
		Arrays.sort(selIndices);
		ArrayList<PythonFunctionTemplate> list = new ArrayList<>(Arrays.asList(this.functions));
		// Remove from the highest index down so earlier removals do not shift later indices
		for (int i = selIndices.length - 1; i >= 0; i--) {
			// This calls the remove(int) overload, not remove(Object), because the argument is a
			// primitive int.
			list.remove(selIndices[i]);
		}
		this.functions = list.toArray(new PythonFunctionTemplate[list.size()]);
	}
	
    public String toSourceCode() {
    	StringBuilder code = new StringBuilder();
    	code.append("from griffin.core import register_function, serve, CallParameter, ReturnParameter, ValueType").append("\n\n");
    	for (PythonFunctionTemplate func : this.functions) {
    		code.append(func.generatePythonFunctionTemplate()).append("\n\n");    			
    	}
    	code.append("# Main function\n");
    	code.append("if __name__ == '__main__':\n\n");
    	code.append("    # Register all functions\n");
    	// Each register line comes indented by four spaces, which places it inside the if block
    	// opened above.
    	for (PythonFunctionTemplate func : this.functions) {
    		code.append(func.generatePythonFunctionRegisterCode()).append("\n\n");    			
    	}    	
    	code.append("    # This function must be called to talk to the Griffin application. This function will not return.\n");
    	code.append("    # When Griffin application decides to exit, the Griffin application will issue a EXIT command and the\n");
    	code.append("    # Python process with exit from within this function.\n");
    	code.append("    serve()\n");
    	
    	return code.toString();    	
    }

}
