package org.brivirel.vcard.render.jsruntime.serialize;

/**
 * A parameter of a script call is missing or of another type than the call takes.
 */
public class JsException extends Exception {

    public JsException(String message) {
        super(message);
    }
}
