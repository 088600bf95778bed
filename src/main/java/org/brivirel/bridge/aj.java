package org.brivirel.bridge;

public class aj {
}
