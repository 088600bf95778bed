package org.brivirel.features;

public class Notification {
}
