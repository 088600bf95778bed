package com.vivo.widget.video;

import org.brivirel.widgets.video.a.a_2;
import org.brivirel.widgets.video.a.b_2;

/**
 * Every call hands out the same VivoPlayerManager singleton.
 */
public class VivoPlayerManagerFactory implements b_2 {
    @Override
    public a_2 a() {
        return VivoPlayerManager.getInstance();
    }
}
