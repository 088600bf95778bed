package org.brivirel.persistence;

public class c_2 {
}
