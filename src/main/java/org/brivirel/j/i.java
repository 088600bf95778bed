package org.brivirel.j;

public class i {
}
