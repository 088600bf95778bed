package org.brivirel.runtime;

public class v {
}
