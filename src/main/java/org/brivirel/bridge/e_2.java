package org.brivirel.bridge;

public class e_2 {
}
