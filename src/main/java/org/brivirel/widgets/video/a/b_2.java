package org.brivirel.widgets.video.a;

/** Hands out the video player manager. */
public interface b_2 {
    a_2 a();
}
