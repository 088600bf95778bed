package org.brivirel.e;

public class a {
}
