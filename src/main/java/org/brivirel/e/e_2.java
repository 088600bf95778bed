package org.brivirel.e;

public class e_2 {
}
