package org.brivirel.bridge;

public class ae {
}
