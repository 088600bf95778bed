package org.brivirel.cache;

public class a_2 {
}
