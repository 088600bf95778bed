package org.brivirel.widgets.video.a;

public interface b_2 {
}
