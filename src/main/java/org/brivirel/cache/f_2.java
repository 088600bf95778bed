package org.brivirel.cache;

public class f_2 {
}
