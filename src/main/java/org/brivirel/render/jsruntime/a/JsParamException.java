package org.brivirel.render.jsruntime.a;

/** A value of a feature call's parameters could not be read or written (the script side's serialize failure). */
public class JsParamException extends Exception {

    public JsParamException(String message) {
        super(message);
    }

    public JsParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
