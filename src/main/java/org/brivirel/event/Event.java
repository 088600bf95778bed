package org.brivirel.event;

public interface Event {
}
