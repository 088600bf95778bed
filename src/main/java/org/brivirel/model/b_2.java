package org.brivirel.model;

public class b_2 {
}
