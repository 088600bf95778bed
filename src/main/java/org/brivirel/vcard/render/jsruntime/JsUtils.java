package org.brivirel.vcard.render.jsruntime;

/**
 * Values written into the scripts the card runtime sends.
 */
public class JsUtils {

    public static String toJsBoolean(boolean value) {
        return value ? "true" : "false";
    }
}
