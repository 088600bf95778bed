package org.brivirel.runtime;

public class j {
}
