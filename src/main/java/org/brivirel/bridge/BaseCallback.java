package org.brivirel.bridge;

public class BaseCallback {
}
