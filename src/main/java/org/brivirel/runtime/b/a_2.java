package org.brivirel.runtime.b;

public class a_2 {
}
