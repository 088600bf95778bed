package org.brivirel.widgets.map.baidumap;

public class b_2 {
}
