package org.brivirel.j;

public class g {
}
