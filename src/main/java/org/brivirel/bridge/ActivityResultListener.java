package org.brivirel.bridge;

public class ActivityResultListener {
}
