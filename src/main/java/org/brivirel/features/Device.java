package org.brivirel.features;

public class Device {
}
