package org.brivirel.runtime;

public class h {
}
