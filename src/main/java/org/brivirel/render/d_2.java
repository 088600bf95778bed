package org.brivirel.render;

public class d_2 {
}
