package org.brivirel.g;

public class a_2 {
}
