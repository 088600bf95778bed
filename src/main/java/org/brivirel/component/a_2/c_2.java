package org.brivirel.component.a_2;

public class c_2 {
}
