package org.brivirel.runtime;

public class c_2 {
}
