package org.brivirel.bridge;

public class ActivityHost {
}
