// Stand-in for com.quickjs.JSContext of the QuickJS Android binding. The QuickJS engine is native
// code that does not run here ("not supported"): the context keeps its globals and Java methods,
// and any script throws QuickJSException; a call of a function only a script would define does nothing.
package com.quickjs;

public class JSContext extends JSObject {

    private final QuickJS quickJS;

    JSContext(QuickJS quickJS) {
        super(null);
        this.quickJS = quickJS;
        this.context = this;
    }

    public QuickJS getQuickJS() {
        return quickJS;
    }

    public Object executeScript(String source, String fileName) {
        throw new QuickJSException("QuickJS engine not supported here");
    }

    public void executeVoidScript(String source, String fileName) {
        throw new QuickJSException("QuickJS engine not supported here");
    }

    public boolean executeBooleanScript(String source, String fileName) {
        throw new QuickJSException("QuickJS engine not supported here");
    }

    public String executeStringScript(String source, String fileName) {
        throw new QuickJSException("QuickJS engine not supported here");
    }
}
