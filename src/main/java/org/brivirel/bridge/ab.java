package org.brivirel.bridge;

public class ab {
}
