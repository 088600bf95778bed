package com.vivo.playersdk.core;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the report of one player: the loading timings of the current playback, its first-frame
 * info and the report parameters the owner adds.
 */
public class PlayerCore {
    private static final String TAG = "PlayerCore";
    /** Info codes MediaStateController also reads: buffering started, first frame rendered. */
    private static final int INFO_BUFFERING_START = 1002;
    private static final int INFO_RENDER_START = 1003;

    private final String appId;
    private final Map<String, String> reportParams = new HashMap<>();
    private final Map<String, String> firstFrameInfo = new HashMap<>();
    private MediaLoadingInfo info = new MediaLoadingInfo();
    private int seekCount;
    private int seekRenderCount;
    private boolean loading;

    public PlayerCore(String appId) {
        this.appId = appId;
    }

    public synchronized void addReportParams(Map<String, String> params) {
        if (params != null) {
            reportParams.putAll(params);
        }
    }

    public synchronized void onOpenPlay(PlayerParams params, Constants.PlayerType playerType, boolean preloadEnabled) {
        info = new MediaLoadingInfo();
        info.openTime = System.currentTimeMillis();
        firstFrameInfo.clear();
        firstFrameInfo.put("app_id", String.valueOf(appId));
        firstFrameInfo.put("player_type", String.valueOf(playerType));
        firstFrameInfo.put("preload", String.valueOf(preloadEnabled));
        if (params != null && params.getPlayUrl() != null) {
            firstFrameInfo.put("play_url", params.getPlayUrl());
        }
        loading = true;
    }

    public synchronized void onInfo(int what, int extra, long time) {
        if (what == INFO_BUFFERING_START && info.bufferingStartTime == 0) {
            info.bufferingStartTime = time;
        } else if (what == INFO_RENDER_START && info.renderStartTime == 0) {
            info.renderStartTime = time;
            firstFrameInfo.put("first_frame_cost", String.valueOf(time - info.openTime));
            loading = false;
        }
    }

    public synchronized void onError() {
        info.errorCount++;
        loading = false;
    }

    public synchronized void onSeekComplete() {
        seekCount++;
    }

    public synchronized void onSeekRenderStarted() {
        seekRenderCount++;
    }

    public synchronized void cancelLoading() {
        if (loading) {
            LogEx.i(TAG, "loading cancelled after " + (System.currentTimeMillis() - info.openTime) + " ms");
        }
        loading = false;
    }

    public synchronized void clearLoadingState() {
        loading = false;
        info = new MediaLoadingInfo();
    }

    public synchronized MediaLoadingInfo getLoadingInfo() {
        return info.copy();
    }

    public synchronized Map<String, String> getMediaFirstFrameInfo() {
        Map<String, String> result = new HashMap<>(reportParams);
        result.putAll(firstFrameInfo);
        result.put("seek_count", String.valueOf(seekCount));
        result.put("seek_render_count", String.valueOf(seekRenderCount));
        return result;
    }
}
