package org.brivirel.bridge;

/** A callback context under the name the web-view features that keep listening give it. */
public class BaseCallback extends CallbackContext {

    public BaseCallback(MessageTask feature, String action, Request2 request, boolean reserved) {
        super(feature, action, request, reserved);
    }
}
