package org.brivirel.render;

public class f_2 {
}
