/*
 * Defines the callback contracts for rewarded video ads, split by stage: loading, showing,
 * playback and errors. Each sub-interface extends the base, so every implementer also provides
 * notifyReady and whatever InstanceRegistry.InstanceHandle requires. Load, show and play results
 * arrive as AdCallback values, and errors arrive as message strings.
 */
package org.dornetor.features.ad.reward;

import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.InstanceRegistry;

public interface RewardedVideoListener extends InstanceRegistry.InstanceHandle {
    void notifyReady();

    /**
     * 激励视频加载相关的回调接口
     */
    public interface LoadCallback extends RewardedVideoListener {
        void onLoaded(AdCallback result);
    }

    /**
     * 激励视频展示相关的回调接口
     */
    public interface ShowCallback extends RewardedVideoListener {
        void onClosed(AdCallback result);

        void onShown(AdCallback result);
    }

    /**
     * 激励视频播放相关的回调接口
     */
    public interface PlayCallback extends RewardedVideoListener {
        void onPlayStart(AdCallback result);

        void onPlayEnd(AdCallback result);
    }

    /**
     * 激励视频错误相关的回调接口
     */
    public interface ErrorCallback extends RewardedVideoListener {
        void onLoadError(String message);

        void onShowError(String message);

        void onDismiss();
    }

}
