package org.brivirel.runtime;

public class t {
}
