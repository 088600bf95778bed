/*
 * Process-wide singleton that forwards obtaining, releasing, adding and looking up players to one
 * PlayerManager. That manager comes from the registered PlayerManagerProvider when one exists and
 * returns a manager, and from DefaultPlayerManager otherwise.
 */
package org.dornetor.widgets.video;

import org.brivirel.runtime.ProviderManager;
import org.dornetor.widgets.video.manager.PlayerManager;
import org.dornetor.widgets.video.manager.PlayerManagerProvider;

public class VideoPlayerManager {

    private static volatile VideoPlayerManager sInstance;
    private static Object sInstanceLock = new Object();

    private PlayerManager videoPlayerManager;

    public static VideoPlayerManager getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new VideoPlayerManager();
                }
            }
        }
        return sInstance;
    }

    private VideoPlayerManager() {
        PlayerManagerProvider provider = (PlayerManagerProvider) ProviderManager.getDefault().getProvider("PlayerManagerProvider");
        PlayerManager videoPlayerManager = null;
        if (provider != null) {
            videoPlayerManager = provider.getPlayerManager();
        }
        // Covers both a missing provider and a provider that returns null, so videoPlayerManager
        // is never null after construction.
        if (videoPlayerManager == null) {
            videoPlayerManager = DefaultPlayerManager.newInstance();
        }
        this.videoPlayerManager = videoPlayerManager;
    }

    <P extends VideoPlayerInterface> P obtainPlayer(VideoPlayerImpl sender) {
        return videoPlayerManager.obtainPlayer(sender);
    }

    void releasePlayer(VideoPlayerImpl sender) {
        videoPlayerManager.releasePlayer(sender);
    }

    void addPlayer(VideoPlayerInterface player) {
        videoPlayerManager.addPlayer(player);
    }

    /**
     * Builds a VideoPlayerImpl directly; the manager is not involved here.
     */
    public VideoPlayerInterface newPlayer() {
        return new VideoPlayerImpl<>();
    }

    public <P extends VideoPlayerInterface> P getPlayer(Class<P> playerClass) {
        return videoPlayerManager.getPlayer(playerClass);
    }
}
