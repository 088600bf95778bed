package org.brivirel.widgets.video;

public class g {
}
