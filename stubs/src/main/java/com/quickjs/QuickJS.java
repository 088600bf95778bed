// Stand-in for com.quickjs.QuickJS of the QuickJS Android binding: the runtime. The native engine
// does not run here; contexts hold values only (see JSContext).
package com.quickjs;

public class QuickJS {

    private boolean closed;

    public static QuickJS createRuntime() {
        return new QuickJS();
    }

    public JSContext createContext() {
        return new JSContext(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
