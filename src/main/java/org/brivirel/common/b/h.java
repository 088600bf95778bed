package org.brivirel.common.b;

public class h {
}
