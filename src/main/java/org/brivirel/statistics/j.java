package org.brivirel.statistics;

public class j {
}
