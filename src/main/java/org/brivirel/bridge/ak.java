package org.brivirel.bridge;

public class ak {
}
