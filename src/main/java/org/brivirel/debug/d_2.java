package org.brivirel.debug;

public class d_2 {
}
