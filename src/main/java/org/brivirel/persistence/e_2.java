package org.brivirel.persistence;

public class e_2 {
}
