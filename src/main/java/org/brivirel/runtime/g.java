package org.brivirel.runtime;

public class g {
}
