package org.brivirel.runtime;

public class e_2 {
}
