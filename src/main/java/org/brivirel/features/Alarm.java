package org.brivirel.features;

public class Alarm {
}
