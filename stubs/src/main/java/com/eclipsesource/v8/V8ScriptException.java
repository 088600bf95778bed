// Stand-in for com.eclipsesource.v8.V8ScriptException of J2V8: an error of a script, with the file
// and line it names.
package com.eclipsesource.v8;

public class V8ScriptException extends V8RuntimeException {

    private final String sourceLine;

    V8ScriptException(String fileName, int lineNumber, String jsMessage, String sourceLine) {
        // J2V8's message: the file and line, the error, then the source line that failed
        super(fileName + ":" + lineNumber + ": " + jsMessage
                + (sourceLine == null || sourceLine.isEmpty() ? "" : "\n" + sourceLine));
        this.sourceLine = sourceLine;
    }

    public String getSourceLine() {
        return sourceLine;
    }
}
