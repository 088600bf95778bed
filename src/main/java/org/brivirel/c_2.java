package org.brivirel;

public class c_2 {
}
