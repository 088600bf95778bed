package org.brivirel.model;

public class r {
}
