package org.brivirel.bridge;

public class g {
}
