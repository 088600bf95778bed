package org.brivirel.runtime;

public class e {
}
