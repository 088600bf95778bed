package org.brivirel.bridge;

public class ao {
}
