package org.brivirel.render.jsruntime.serialize;

/** A failure of reading or writing a script value. */
public class JsException extends Exception {

    public JsException(String message) {
        super(message);
    }

    public JsException(String message, Throwable cause) {
        super(message, cause);
    }
}
