package org.brivirel.bridge;

public class Navigator {
}
