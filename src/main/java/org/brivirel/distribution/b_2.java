package org.brivirel.distribution;

public class b_2 {
}
