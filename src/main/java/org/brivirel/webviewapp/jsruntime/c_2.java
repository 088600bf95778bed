package org.brivirel.webviewapp.jsruntime;

/**
 * WebJsThreadPool under the name the platform's start calls: b() makes the spare JS thread ready
 * before the first web app needs it.
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public void b() {
        WebJsThreadPool.getInstance().release();
    }
}
