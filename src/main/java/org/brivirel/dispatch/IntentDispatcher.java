package org.brivirel.dispatch;

public interface IntentDispatcher {
}
