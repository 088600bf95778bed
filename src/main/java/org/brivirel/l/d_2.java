package org.brivirel.l;

public class d_2 {
}
