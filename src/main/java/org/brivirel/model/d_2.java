package org.brivirel.model;

public class d_2 {
}
