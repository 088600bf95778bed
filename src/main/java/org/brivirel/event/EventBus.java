package org.brivirel.event;

public class EventBus {
}
