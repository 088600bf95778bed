/*
 * Extends the base audio feature so that a "play" request also ties playback to the page
 * lifecycle. createAudioPlayer keeps the player that the base class builds. registerPlayListener
 * adds at most one lifecycle listener, which resumes that player when the page resumes. When the
 * page is destroyed, the listener releases the player and the feature, then removes itself.
 */
package org.dornetor.vivo.audio;

import android.content.Context;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.common.resident.ResidentManager;
import org.brivirel.features.audio.AudioPlayer;

public class Audio extends org.brivirel.features.adapter.audio.Audio {
    private LifecycleListener playListener;
    private AudioPlayer audioPlayer;
    @Override
    protected AudioPlayer createAudioPlayer(Context context, String appId, ResidentManager pkgContext) {
        // Keeps the player so the lifecycle listener can resume and release this same instance.
        audioPlayer = super.createAudioPlayer(context, appId, pkgContext);
        return audioPlayer;
    }
    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {
        if("play".equals(request.getAction())) {
            registerPlayListener(request);
        }
        return super.handleRequest(request);
    }
    // 页面恢复时继续播放，页面销毁时释放播放器并移除监听
    private void registerPlayListener(final ApiRequest request) {
        // Only the first play request registers a listener; later requests find the field already
        // set and skip this block.
        if (playListener == null) {
            playListener = new LifecycleListener() {
                @Override
                public void onResume() {
                    audioPlayer.resume();
                    super.onResume();
                }
                @Override
                public void onDestroy() {
                    audioPlayer.release(true);
                    Audio.this.release(request.getAction());
                    request.getHybridManager().removeLifecycleListener(this);
                    super.onDestroy();
                }
            };
            request.getHybridManager().addLifecycleListener(playListener);
        }
    }
}
