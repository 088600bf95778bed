package org.brivirel.statistics;

public class h {
}
