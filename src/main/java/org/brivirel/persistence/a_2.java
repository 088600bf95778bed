package org.brivirel.persistence;

public class a_2 {
}
