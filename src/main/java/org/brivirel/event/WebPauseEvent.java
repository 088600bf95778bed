package org.brivirel.event;

public class WebPauseEvent {
}
