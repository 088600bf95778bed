package org.brivirel.bridge;

public class an {
}
