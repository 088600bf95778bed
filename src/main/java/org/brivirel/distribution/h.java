package org.brivirel.distribution;

public class h {
}
