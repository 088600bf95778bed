package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

/** Thrown when a serialized parameter is missing or of another type than the one asked for. */
public class SerializeException extends Exception {
    public SerializeException(String message) {
        super(message);
    }

    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
