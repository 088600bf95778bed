package org.brivirel.common;

public class a_2 {
}
