package org.brivirel.bridge;

public class ad {
}
