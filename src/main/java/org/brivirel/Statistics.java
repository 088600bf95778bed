package org.brivirel;

public class Statistics {
}
