package org.brivirel.common.utils.event;

/** Told of an event it is registered for: onNotify gets the event's parameter and its value. */
public abstract class Notifier {

    public abstract void onNotify(Object param, Object value);
}
