package org.brivirel.bridge;

public class CallbackContext {
}
