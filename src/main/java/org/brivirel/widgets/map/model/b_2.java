package org.brivirel.widgets.map.model;

public class b_2 {
}
