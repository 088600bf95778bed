package org.brivirel.cache;

public class b_2 {
}
