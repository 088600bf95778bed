package org.brivirel.widgets.video;

public class b_2 {
}
