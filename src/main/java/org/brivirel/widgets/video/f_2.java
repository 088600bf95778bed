package org.brivirel.widgets.video;

public class f_2 {
}
