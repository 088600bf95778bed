package org.brivirel.l;

public class g {
}
