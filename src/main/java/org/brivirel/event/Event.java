package org.brivirel.event;

/** An event handed through the EventBus, known by its name. */
public interface Event {
    String getName();
}
