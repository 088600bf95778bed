package org.brivirel.j;

public class j {
}
