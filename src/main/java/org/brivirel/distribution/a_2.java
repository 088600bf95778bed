package org.brivirel.distribution;

public class a_2 {
}
