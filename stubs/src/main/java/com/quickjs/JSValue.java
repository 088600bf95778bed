// Stand-in for com.quickjs.JSValue of the QuickJS Android binding (quickjs-android), which no
// registry here serves. The QuickJS engine is native code that does not run here: values are held
// on the Java side only, and nothing executes scripts (see JSContext).
package com.quickjs;

public class JSValue {

    public static final JSValue UNDEFINED = new JSValue(null);

    protected JSContext context;
    private boolean released;

    JSValue(JSContext context) {
        this.context = context;
    }

    public JSContext getContext() {
        return context;
    }

    public boolean isUndefined() {
        return this == UNDEFINED;
    }

    public boolean isReleased() {
        return released;
    }

    public void close() {
        released = true;
    }
}
