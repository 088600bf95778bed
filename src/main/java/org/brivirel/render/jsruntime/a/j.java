package org.brivirel.render.jsruntime.a;

/** A value of a feature call's parameters could not be read or written (the script side's serialize failure). */
public class j extends Exception {

    public j(String message) {
        super(message);
    }

    public j(String message, Throwable cause) {
        super(message, cause);
    }
}
