package org.brivirel.persistence;

public class b_2 {
}
