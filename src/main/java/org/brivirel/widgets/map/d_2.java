package org.brivirel.widgets.map;

public class d_2 {
}
