package org.brivirel.component;

public class e_2 {
}
