package org.brivirel.bridge;

public class h {
}
