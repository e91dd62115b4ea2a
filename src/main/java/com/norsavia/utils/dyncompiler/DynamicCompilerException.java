/*
 * Checked exception for a failed dynamic compile, carrying the requested class name and javac's
 * diagnostics text beside the message and cause.
 */
package com.norsavia.utils.dyncompiler;

public class DynamicCompilerException extends Exception {
    private final String className;
    private final String diagnostics;

    public DynamicCompilerException(String message, Throwable cause, String className, String diagnostics) {
        super(message, cause);
        this.className = className;
        this.diagnostics = diagnostics;
    }

    /**
     * Holds newline-joined "line:col: kind: message" entries, or the close error's text when the
     * file manager fails to close.
     */
    public String  getDiagnostics(){
        return this.diagnostics;
    }
    public String getClassName(){
        return this.className;
    }
}
