/*
 * Tracks end of stream separately for audio and video and reports play end once both have ended.
 * As an AudioTrack position listener, reaching the playback marker marks audio as ended, while the
 * periodic callback only logs. Both flags start true.
 */
package com.vivo.videoeditorsdk.deprecated;

import android.media.AudioTrack;

import com.vivo.videoeditorsdk.util.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaRender extends BaseRender implements AudioTrack.OnPlaybackPositionUpdateListener {
    String tag = "MediaRender";

    ColorConvert colorConvert;

    final int channels = 2;

    boolean audioEos = true;
    boolean videoEos = true;
    Status status = Status.Idle;
    long startTime = -1;
    long audioEosTime = -1;
    int counter = 0;

    Lock lock;

    public MediaRender() {
        Logger.debug(tag, "Constructor");
        lock = new ReentrantLock();
        enabled = true;

        colorConvert = new DefaultColorConvert();
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
        Logger.debug(tag, "onMarkerReached");
        setEos(false, true);
    }

    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
        Logger.debug(tag, "onPeriodicNotification");

    }

    /**
     * Sets the flag for the chosen track. Whenever both flags are true afterwards, status returns
     * to Idle and notifyPlayEnd is called, so this happens on every call that leaves both set.
     */
    private void setEos(boolean bVideo, boolean bEos) {
        Logger.debug(tag, "setEos bVideo " + bVideo + " is eos " + bEos);
        if (bVideo == true) {
            videoEos = bEos;
        } else if (bVideo == false) {
            // Only the first audio call records the time, because the -1 sentinel stops later
            // calls from overwriting it.
            if (audioEosTime == -1) {
                audioEosTime = System.currentTimeMillis();
            }

            audioEos = bEos;
        }

        if (videoEos && audioEos) {
            Logger.info(tag, "Play end");
            status = Status.Idle;
            notifyPlayEnd();
        }
    }

    enum Status {
        Idle,
        Started,
        Paused
    }


}
