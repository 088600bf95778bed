/*
 * Static helpers for the play engine. They read cache size, completion state and bitrate estimates
 * from the video proxy cache manager, return the engine's current play model, run a
 * cache-completion check off the main thread, warm up media codecs and define the string codes
 * that tag pause causes. Nothing here keeps state: each call forwards to the cache manager, the
 * engine or the codec manager.
 */
package com.vivo.playengine.engine.util;

import com.google.android.exoplayer2.mediacodec.MediaCodecManager;
import com.vivo.media.proxy.network.bandwidth.BitrateEstimate;
import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playengine.engine.VivoVideoEngine;
import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.ThreadUtils;
import com.vivo.playengine.model.IPlayModel;
import com.vivo.playengine.model.PlayContext;
import com.vivo.popcorn.export.proxycache.CacheUser;

public class VivoVideoEngineUtils {
    private static final String TAG = "SingleRealPlayerUtils";

    /**
     * Source identifiers exposed as constants for callers; nothing in this class compares against
     * them.
     */
    public static final String SOURCE_KS = "S33";
    public static final String SOURCE_KS_OX = "st01";

    /**
     * Delegates to the engine's static accessor, so it returns whatever play model the engine
     * holds at the moment of the call.
     */
    public static IPlayModel getCurrentPlayModel() {
        return VivoVideoEngine.getCurrentPlayModel();
    }

    /**
     * Joins the two strings with a pipe and no checks, e.g. "a" and "b" give "a|b"; a null
     * argument appears as the text null.
     */
    public static String addStack(String oldStack, String newStack) {
        return oldStack + "|" + newStack;
    }

    public static long getCacheSize(VideoProxyCacheManager cacheManager, String url) {
        return cacheManager.getVideoCacheSize(url);
    }

    /**
     * True once the cached size reaches pos, e.g. 500 cached with pos 1000 is false and with pos
     * 500 is true; pos 0 holds for any non-negative size.
     */
    public static boolean isCacheReady(VideoProxyCacheManager cacheManager, String url, long pos) {
        return getCacheSize(cacheManager, url) >= pos;
    }

    public static boolean isVideoComplete(VideoProxyCacheManager cacheManager, String url) {
        return cacheManager.isCacheCompleted(url);
    }

    /**
     * 查询缓存是否完成，同时给出已缓存长度和总大小
     *
     * @param cacheManager VideoProxyCacheManager
     * @param url          String
     * @return CompleteResult
     */
    public static CompleteResult isVideoCompleteByComplex(VideoProxyCacheManager cacheManager, String url) {
        // Wraps the CacheUser returned for url so callers see only the three values of
        // CompleteResult.
        return new CompleteResultImpl(cacheManager.isCacheCompletedByComplex(url));
    }

    public interface CompleteResult {
        boolean completed();

        long length();

        long total();
    }

    /**
     * Each accessor reads the wrapped CacheUser at call time instead of copying values in the
     * constructor.
     */
    public static class CompleteResultImpl implements CompleteResult {
        CacheUser mCache;

        public CompleteResultImpl(CacheUser cache) {
            this.mCache = cache;
        }

        @Override
        public boolean completed() {
            return mCache.complete();
        }

        @Override
        public long length() {
            return mCache.length();
        }

        @Override
        public long total() {
            return mCache.totalSize();
        }
    }

    /**
     * Single-method callback that asyncIsVideoComplete uses to deliver its result.
     */
    public interface Callback<T> {
        void callback(T data);
    }

    /**
     * 在任务线程查询，结果回调到主线程
     */
    public static void asyncIsVideoComplete(VideoProxyCacheManager cacheManager, String url,
                                            Callback<Boolean> callback) {
        // The query runs on the task thread and the result is posted to the main thread, so the
        // callback must be non-null and is invoked only on the main thread.
        ThreadUtils.getTaskThread().execute(() -> {
            boolean result = isVideoComplete(cacheManager, url);
            ThreadUtils.getMainThread().execute(() -> callback.callback(result));
        });
    }

    /**
     * Starts a new plain thread on every call; codec pre-creation for HEVC, AVC and AAC audio runs
     * in that order, and the first exception skips the remaining types but the end marker is still
     * logged.
     */
    public static void preloadPlayerSdk() {
        new Thread(() -> {
            BBKLog.d(TAG, "getDecoderInfos start");
            try {
                MediaCodecManager.preCreateMediaCodec("video/hevc", false);
                MediaCodecManager.preCreateMediaCodec("video/avc", false);
                MediaCodecManager.preCreateMediaCodec("audio/mp4a-latm", false);
            } catch (Exception e) {
                BBKLog.d(TAG, "getDecoderInfos failed", e);
            }
            BBKLog.d(TAG, "getDecoderInfos end");
        }).start();
    }

    public static float getAvgBitrateFromPlayer(PlayContext ctx) {
        // Divides the manager's overall estimate by 1000, e.g. 1500000 becomes 1500; if that
        // estimate is an integer type, the remainder is dropped before the result widens to float.
        return ctx.getVideoProxyCacheManager().getBitrateEstimate() / 1000L;
    }

    /**
     * The type argument is passed through unchanged to the cache manager, which decides what it
     * selects.
     */
    public static BitrateEstimate getBitrateEstimate(PlayContext ctx, String url, int type) {
        return ctx.getVideoProxyCacheManager().getBitrateEstimate(url, type);
    }

    public static BitrateEstimate getBitrateEstimate(PlayContext ctx, int type) {
        return ctx.getVideoProxyCacheManager().getBitrateEstimate(type);
    }

    /**
     * 暂停原因码
     */
    public interface PauseReasonCode {
        /**
         * Every value in this set is distinct; a new reason needs a code not already in use, or it
         * could not be told apart from the existing one.
         */
        String SINGLE_REAL_PLAYER_PAUSE_WHEN_RELEASE = "1_1";
        String SINGLE_REAL_PLAYER_PAUSE_WHEN_LAST_PLAYER = "1_2";
        String PLAYER_CONTROLER_PAUSE = "1_3";
        String PLAYER_CONTROLER_PAUSE_WHEN_AUDIO_LOSS = "1_4";
        String PLAYER_CONTROLER_PAUSE_WHEN_FOCUS_CHANGE = "1_5";
        String PLAYER_CONTROLER_PAUSE_BY_USER = "1_6";
        String PLAYER_WRAPPER_PAUSE = "2_3";
        String CONTROL_VIEW_PAUSE_WHEN_FULL_SCREEN_BACK = "2_2";
        String CONTROL_VIEW_PAUSE_WHEN_ERROR = "2_4";
        String CONTROL_VIEW_PAUSE_WHEN_UPDATESTATEWHENMOBILENETWORK = "2_5";
        String CONTROL_VIEW_PAUSE_WHEN_ONPLAYPOSITIONUPDATE = "2_6_1";
        String CONTROL_VIEW_PAUSE_WHEN_RECEIVE_PAUSE_EVENT = "2_1";
        String CONTROL_VIEW_PAUSE_WHEN_ONPLAYPOSITIONUPDATE_IS_PLAYING = "2_6_2";
        String CONTROL_VIEW_PAUSE_WHEN_STARTED = "2_7";
        String CONTROL_VIEW_PAUSE_WHEN_APP_STATUS_CHANGED = "2_8";
        String CONTROL_VIEW_PAUSE_WHEN_DLNA = "2_9";
        String CONTROL_VIEW_PAUSE_WHEN_BY_USER = "2_10";
        String CONTROL_VIEW_PAUSE_WHEN_MEDIA_SESSION = "2_11";
        String CONTROL_VIEW_PAUSE_WHEN_DOUBLE_TAP = "3_5";
        String CONTROL_VIEW_PAUSE_WHEN_SINGLE_TAP = "3_6";
        String CONTROL_VIEW_PAUSE_WHEN_HEADSET_BROADCAST = "3_7";
        String CONTROL_VIEW_PAUSE_WHEN_FULL_PLAYER_CLICK = "3_9";
        String CONTROL_VIEW_PAUSE_INIT_CONTROL_VIEW = "3_10";
        String PAGE_CONTROLLER_PAUSE_WHEN_INVISIABLE = "3_1";
        String SEARCH_CHANGE_STATUS = "3_3";
        String BG_PLAYER_PAUSE_WHEN_PLAY_NOTIFY = "3_8";

        String COMPONENT_CLOSE_LIVE_ONLINE_VIDEO = "5_1";
        String COMPONENT_VIDEO_PAUSE_WHEN_PLAY = "5_2";
        String COMPONENT_PAUSE_WHEN_PAGE_SELECTED = "5_3";
        String COMPONENT_PAUSE_WHEN_USER_PROTOCOL = "5_4";
        String COMPONENT_USER_VISIBLE_HINT = "4_1";
        String COMPPONENT_PLAYER_SMALL_PAUSE_EVNENT = "4_2";
        String COMPONENT_ON_PAUSED = "6_1";
        String COMPONENT_ON_REFRESH = "6_2";
        String SEARCH_PLAY_PAUSE = "3_2";
        String FULL_PLAYER_DESTORY = "3_4";

    }
}
