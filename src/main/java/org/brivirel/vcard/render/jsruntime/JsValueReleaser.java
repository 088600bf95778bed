package org.brivirel.vcard.render.jsruntime;

import com.quickjs.JSValue;

/** Releases the card's QuickJS values; null or one released before is left alone. */
public class JsValueReleaser {

    public static void release(JSValue value, JSValue... others) {
        close(value);
        if (others != null) {
            for (JSValue other : others) {
                close(other);
            }
        }
    }

    private static void close(JSValue value) {
        if (value != null && !value.isReleased()) {
            value.close();
        }
    }
}
