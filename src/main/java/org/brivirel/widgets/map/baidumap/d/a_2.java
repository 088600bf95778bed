package org.brivirel.widgets.map.baidumap.d;

public class a_2 {
}
