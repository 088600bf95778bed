package org.brivirel.bridge;

public class f_2 {
}
