package org.brivirel.debug;

public class c_2 {
}
