package org.brivirel.widgets.video.a;

public interface a_2 {
}
