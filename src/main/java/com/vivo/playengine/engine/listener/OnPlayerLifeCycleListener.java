/*
 * Callback interface for player lifecycle states: implementors must handle idle, preparing,
 * prepared, started, paused, completed, stopped and released, while the stutter, starting and
 * first-frame hooks default to doing nothing and isDowncastLive defaults to false.
 */
package com.vivo.playengine.engine.listener;

import com.vivo.playengine.model.CatonFrameInfo;
import com.vivo.playengine.model.FirstFrameInfo;
import com.vivo.playengine.model.IPlayModel;

public interface OnPlayerLifeCycleListener {
    void onIdle();

    void onPreparing();

    void onPrepared();

    void onCompleted();

    void onStopped();

    void onReleased();

    void onStarted();

    void onPaused();

    default boolean isDowncastLive(IPlayModel playModel) {
        return false;
    }

    /**
     *
     * @param catonFrameInfo caton frame info
     */
    default void onCarton(CatonFrameInfo catonFrameInfo) {

    }

    default void onStarting(boolean needAudioFocus) {

    }

    /**
     * 视频首帧的回调，里面包含了首帧首屏等信息
     * @param info 流程中需要的一些信息
     */
    default void onFirstFrame(FirstFrameInfo info) {}
}
