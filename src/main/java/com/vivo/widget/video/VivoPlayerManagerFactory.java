/*
 * Returns the single shared VivoPlayerManager instance as the PlayerManager on every
 * getPlayerManager call.
 */
package com.vivo.widget.video;

import org.brivirel.widgets.video.a.PlayerManager;
import org.brivirel.widgets.video.a.PlayerManagerFactory;

public class VivoPlayerManagerFactory implements PlayerManagerFactory {
    @Override
    public PlayerManager getPlayerManager() {
        return VivoPlayerManager.getInstance();
    }
}
