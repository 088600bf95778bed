/*
 * Wraps a V8 script exception so that logging shows the JavaScript location, message and stack
 * instead of the default Throwable text.
 */
package org.dornetor.render.jsruntime;

import com.eclipsesource.v8.V8ScriptException;

/**
 * 对 V8ScriptException 包装，优化打印的日志信息
 */
public class V8ScriptExceptionWrap extends Throwable {

    private final V8ScriptException scriptException;

    /**
     * Instantiates a new v8 script exception wrap.
     *
     * @param scriptException the script exception
     */
    public V8ScriptExceptionWrap(V8ScriptException scriptException) {
        this.scriptException = scriptException;
        // The cause and stack trace are copied from the wrapped exception, so printed traces match
        // it even though this object was created elsewhere.
        initCause(scriptException.getCause());
        setStackTrace(scriptException.getStackTrace());
    }

    @Override
    public String toString() {
        // The text takes the form "file:line: message", then the JS stack on its own line, then
        // the wrapped class name. For example, "app.js:12: x is not defined" is followed by the
        // stack and the class name. The stack line is left out when normalize returns null.
        StringBuilder message = new StringBuilder();
        String jsMessage = JsStrings.normalize(scriptException.getJSMessage());
        String jsStack = JsStrings.normalize(scriptException.getJSStackTrace());
        message.append(scriptException.getFileName() + ":" + scriptException.getLineNumber()
                + ": " + jsMessage)
                .append((jsStack != null) ? "\n" + jsStack : "")
                .append("\n" + scriptException.getClass().getName());
        return message.toString();
    }

}
