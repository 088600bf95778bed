package com.vivo.playersdk.player.extra;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Process;

import com.vivo.playersdk.model.PlayerParams;

/**
 * Samples the bytes this app receives once a second while playback runs and reports the download
 * speed (bytes per second) to its listener on the given handler's thread. Sampling is off unless
 * the playback asked for traffic statistics.
 */
public class TrafficStatics {
    private static final int INTERVAL_MS = 1000;

    public interface TrafficStaticsListener {
        void onBufferingSpeedUpdate(long velocity);
    }

    private final Handler handler;
    private final TrafficStaticsListener listener;
    private boolean enabled;
    private boolean running;
    private long lastBytes = -1;
    private long lastTime;
    private long recentSpeed;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            sample();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public TrafficStatics(Context context, Handler handler, TrafficStaticsListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void setPlayerParams(PlayerParams params) {
        enabled = params != null && params.isOpenTrafficStat();
    }

    public void start() {
        if (!enabled || running) {
            return;
        }
        running = true;
        lastBytes = -1;
        handler.post(sampler);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(sampler);
    }

    public void stop() {
        pause();
        recentSpeed = 0;
    }

    public long getRecentBufferingSpeed() {
        return recentSpeed;
    }

    void sample() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = System.currentTimeMillis();
        if (bytes == TrafficStats.UNSUPPORTED) {
            return;
        }
        if (lastBytes >= 0 && now > lastTime) {
            recentSpeed = (bytes - lastBytes) * 1000 / (now - lastTime);
            if (listener != null) {
                listener.onBufferingSpeedUpdate(recentSpeed);
            }
        }
        lastBytes = bytes;
        lastTime = now;
    }
}
