package org.brivirel.bridge;

public class Callback2 {
}
