// Stand-in for com.eclipsesource.v8.V8ScriptException of J2V8: an error of a script, with the file
// and line it names.
package com.eclipsesource.v8;

public class V8ScriptException extends V8RuntimeException {

    private final String sourceLine;

    V8ScriptException(String fileName, int lineNumber, String jsMessage, String sourceLine) {
        super(fileName + ":" + lineNumber + ": " + jsMessage);
        this.sourceLine = sourceLine;
    }

    public String getSourceLine() {
        return sourceLine;
    }
}
