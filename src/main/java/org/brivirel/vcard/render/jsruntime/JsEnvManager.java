package org.brivirel.vcard.render.jsruntime;

/**
 * The script engine the host's cards run in: the mode (0 J2V8, 1 QuickJS) that starts each
 * runtime's instance id, and whether the scripts run in the platform's script service.
 */
public class JsEnvManager {
    public static final int MODE_V8 = 0;
    public static final int MODE_QUICK_JS = 1;

    private volatile int jsEnvMode = MODE_V8;
    private volatile boolean useProxyV8;

    private static class Holder {
        static final JsEnvManager INSTANCE = new JsEnvManager();
    }

    public static JsEnvManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setJsEnvMode(int mode) {
        jsEnvMode = mode;
    }

    public int getJsEnvMode() {
        return jsEnvMode;
    }

    public void setUseProxyV8(boolean useProxyV8) {
        this.useProxyV8 = useProxyV8;
    }

    public boolean isUseProxyV8() {
        return useProxyV8;
    }
}
