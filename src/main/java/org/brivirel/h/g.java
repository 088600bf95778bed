package org.brivirel.h;

public class g {
}
