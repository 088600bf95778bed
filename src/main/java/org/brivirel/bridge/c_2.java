package org.brivirel.bridge;

public class c_2 {
}
