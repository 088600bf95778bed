package org.brivirel.event;

public class WideScreenFitEvent {
}
