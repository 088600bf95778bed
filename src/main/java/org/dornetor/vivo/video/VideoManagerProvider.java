/*
 * Supplies the shared VideoPlayerManager singleton to any caller that asks this provider for a
 * player manager.
 */
package org.dornetor.vivo.video;

import org.dornetor.widgets.video.manager.PlayerManager;
import org.dornetor.widgets.video.manager.PlayerManagerProvider;

public class VideoManagerProvider implements PlayerManagerProvider {

    @Override
    public PlayerManager getVideoManager() {
        return VideoPlayerManager.getInstance();
    }
}
