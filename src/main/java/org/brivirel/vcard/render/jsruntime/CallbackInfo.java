package org.brivirel.vcard.render.jsruntime;

/**
 * A script callback to fire on the JS thread: the page it belongs to, its id and the values it is
 * called with.
 */
public class CallbackInfo {
    public final int pageId;
    public final String callbackId;
    public final Object[] params;

    public CallbackInfo(int pageId, String callbackId, Object... params) {
        this.pageId = pageId;
        this.callbackId = callbackId;
        this.params = params;
    }
}
