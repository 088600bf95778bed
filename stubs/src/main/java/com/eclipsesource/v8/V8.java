// Stand-in for com.eclipsesource.v8.V8 of J2V8, the V8 runtime. V8 is native code whose library
// does not load here (UnsatisfiedLinkError): the runtime keeps its globals and Java methods on the
// Java side, and running a script throws V8ScriptException ("not supported", with the script's first
// line as the source line that failed).
package com.eclipsesource.v8;

public class V8 extends V8Object {

    long objectReferences;

    private V8() {
        this.v8 = this;
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    /** Handles made in this runtime and not released yet. */
    public long getObjectReferenceCount() {
        return objectReferences;
    }

    public void release(boolean reportMemoryLeaks) {
        release();
    }

    /** No executor runs scripts for this runtime here, so none is left to shut down. */
    public void shutdownExecutors(boolean forceTerminate) {
    }

    public Object executeScript(String script) {
        throw notSupported(script, "", 0);
    }

    public boolean executeBooleanScript(String script) {
        throw notSupported(script, "", 0);
    }

    public void executeVoidScript(String script) {
        throw notSupported(script, "", 0);
    }

    public void executeVoidScript(String script, String scriptName, int lineNumber) {
        throw notSupported(script, scriptName, lineNumber);
    }

    /** As J2V8 tells a script's error, with the source line that failed: here the script's first. */
    private static V8ScriptException notSupported(String script, String scriptName, int lineNumber) {
        String sourceLine = script == null ? null : script.split("\n", 2)[0];
        return new V8ScriptException(scriptName, lineNumber, "V8 engine not supported here", sourceLine);
    }
}
