/*
 * Pools video players and drives a proxy video cache that preloads URLs ahead of playback, all
 * behind one lazily created singleton. obtainPlayer reuses an idle player whose task matches or
 * creates a new one, releasing the least recently used holders from the front of the players list
 * to stay within a configurable count. preloadVideo sets up the cache on first use, answers at
 * once for keys already cached past the buffer limit, and otherwise startPreload registers a
 * callback, a five-second timeout and a capped list of pending URLs. Cache events, timeouts and
 * evictions all pass through notifyCacheResult to the UI thread and end in handleVideoCallback,
 * which reports once and clears that key's state. Picture-in-picture controls act on the first
 * pooled task flagged as in PiP mode.
 */
package com.vivo.widget.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.mediacache.VideoCacheConfig;
import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playersdk.common.PlaySDKConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.k.HostSysOpProvider.PreloadCallback;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.video.a.PlayerManager;
import org.brivirel.widgets.video.PooledExoVideoPlayer;
import org.brivirel.widgets.video.PooledVideoPlayer;
import org.brivirel.widgets.video.AbstractPooledVideoPlayer;
import org.brivirel.widgets.video.PlayerTask;

public class VivoPlayerManager implements PlayerManager {
    /**
     * Declared volatile so a thread that sees it non-null in getInstance's unlocked check also
     * sees the fully constructed object.
     */
    private static volatile VivoPlayerManager instance;
    /**
     * Guards only the second null check and the construction in getInstance.
     */
    private static final Object instanceLock = new Object();
    /**
     * Static, so it is shared across engines. It is set before the cache setup runs and is reset
     * only by releaseAll(Map), so a failed setup is not retried until then.
     */
    private static boolean cacheInitialized = false;
    /**
     * Overwritten by every buildCacheConfig call. preloadVideo compares each key's
     * cached size against it to decide whether a preload can be skipped.
     */
    private static long maxBufferSize = 819200L;
    /**
     * Read once when the class loads; the value "vivotest" turns on isTestMode's extra diagnostic
     * logging.
     */
    private static final String controlMode = Logger.getSystemProperty("persist.sys.qappvideo.ctrl", "vivopro");
    private final String TAG = "VivoPlayerManager";
    /**
     * Assigned by initVideoCache and cleared by releaseAll. While it is null, startPreload fails
     * at once and preloadVideo first tries to set the cache up.
     */
    private VideoProxyCacheManager cacheManager = null;
    /**
     * Preload callbacks keyed by the URL passed to startPreload; an entry here also makes
     * startPreload refuse the same URL again.
     */
    private final ConcurrentHashMap<String, PreloadCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Pending preload URLs in start order, oldest at index 0. startPreload keeps it at most five
     * long by evicting the oldest with a failure.
     */
    private final List<String> preloadUrls = new ArrayList<>();
    /**
     * Timeout runnables per URL, kept so handleVideoCallback can cancel the one posted on the
     * handler once the key resolves.
     */
    private final ConcurrentHashMap<String, Runnable> delayedTasks = new ConcurrentHashMap<>();
    /**
     * Created on first use in prepareStopTask and bound to the main looper, so timeouts run on the
     * UI thread.
     */
    private Handler handler = null;
    private final int stopDelayMillis = 5000;
    /**
     * Receives every player's state and size changes through onPlayStateChanged and
     * onVideoSizeChanged; addEventListener refuses null and duplicates.
     */
    private List<PooledVideoPlayer.EventListener> eventListeners = new ArrayList<>();
    /**
     * Zero switches the pool limit off, and obtainPlayer then creates a new player on every call.
     * setMaxPlayerCount never stores a negative value.
     */
    private int maxPlayerCount;
    private Context context;
    /**
     * Ordered from least to most recently used: obtainPlayer and markRecentlyUsed move holders to
     * the end, and trimPlayers releases from index 0.
     */
    private List<PlayerHolder> players;
    /**
     * Only the first player created after construction or after resetFirstPlayer() gets
     * setPlayerCreateReport(true). Every later player gets setPlayerCreateReport(false).
     */
    private boolean firstPlayerPending = true;

    /**
     * Gates the verbose Log.w output used when tracing preloads.
     */
    protected boolean isTestMode() {
        return "vivotest".equals(controlMode);
    }

    /**
     * Returns null when either argument is null. Otherwise the clamped limit is also stored in
     * maxBufferSize before the config is built.
     */
    public VideoCacheConfig buildCacheConfig(Context appContext, File cacheDir, long maxCacheSize) {
        if (null == appContext || null == cacheDir) {
            Log.w("VivoPlayerManager", "VideoCacheConfig getVideoCacheConfig error,appContext or cacheDir is not valid.");
            return null;
        }
        // Clamps the per-video buffer limit: 0 or -5 becomes 819200, 2000000 becomes 1048576, and
        // 500000 is kept as is.
        long clampedBufferSize = maxCacheSize;
        if (maxCacheSize <= 0) {
            clampedBufferSize = 819200L;
        } else if (maxCacheSize >= 1048576) {
            clampedBufferSize = 1048576;
        }
        maxBufferSize = clampedBufferSize;
        // The total cache size, expiry and timeouts are fixed here; maxCacheSize only feeds
        // setLimitBufferSize.
        VideoCacheConfig config = new VideoProxyCacheManager.Build(appContext).setCacheRoot(cacheDir)
            .setCacheSize(209715200L).setFlowControl(true).setLimitBufferSize(clampedBufferSize)
            .setAutoClean(true).setUseBlockingProxy(true).setExpiredTime(1471228928L)
            .setSupportQuic(false).setMp4Enable(true).setIgnoreHeader(true).setUseOkHttp(true).setSupportProxy(false)
            .setSupportHttp2(false).setEvaluateNetworkSpeedEnable(false)
            .setTimeOut(8000, 8000, 8000).buildConfig();
        return config;
    }

    /**
     * Returns null on success or when setup has already run, and an error text otherwise, which
     * initPreloadConfigure passes to the callback's onFailure.
     */
    private String initVideoCache(HapEngine hapEngine, long maxCacheSize) {
        if (null == hapEngine) {
            String errorMessage = "initVideoCache hapEngine is null.";
            Logger.d("VivoPlayerManager", errorMessage);
            return errorMessage;
        }
        Context appContext = hapEngine.getContext();
        if (null == appContext) {
            String errorMessage = "initVideoCache appContext is null.";
            Logger.d("VivoPlayerManager", errorMessage);
            return errorMessage;
        }
        String onAppContext = null;
        // The warm-up, cache directory, config and listener steps run together, at most once until
        // releaseAll clears the flag.
        if (!cacheInitialized) {
            cacheInitialized = true;
            // Decoder warm-up is handed to PlatformExecutors.background() rather than called inline here.
            PlatformExecutors.background().post(() -> VivoPlayerManager.this.preInitDecode());
            // The package name selects which VideoProxyCacheManager instance get() returns.
            String pkName = appContext.getPackageName();
            try {
                // The cache lives in a media_cache folder under the app's cache directory, created
                // if missing.
                File cacheDir = new File(appContext.getCacheDir(), "media_cache");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                VideoCacheConfig config = buildCacheConfig(appContext, cacheDir, maxCacheSize);
                this.cacheManager = VideoProxyCacheManager.get(pkName);
                this.cacheManager.initConfig(config);
            } catch (Exception e) {
                Logger.e("VivoPlayerManager", Log.getStackTraceString(e));
                onAppContext = "initVideoCache initConfig error.";
            }
            // Routes every global cache event to onCacheCallback on whatever thread the cache
            // manager reports on; notifyCacheResult later moves the handling to the UI thread.
            this.cacheManager.setGlobalProxyCacheListener(
                (msgType, params) -> VivoPlayerManager.this.onCacheCallback(msgType, params));
        }
        return onAppContext;
    }

    private void preInitDecode() {
        warmDecoderCache();
    }

    /**
     * Maps cache events to preload results keyed by the event's url: types 6 and 8 count as
     * success, 7 as failure. Any other type, or a missing or non-String url, is ignored. Results
     * are passed on without a delay.
     */
    private void onCacheCallback(int msgType, Map params) {
        if (msgType != 6) {
            if (msgType != 7) {
                if (msgType == 8) {
                    Object urlObject = params.get("url");
                    if (urlObject instanceof String) {
                        notifyCacheResult(false, (String) urlObject, 1, "MSG_VIDEO_CACHE_FINISHED", null);
                    }
                }
            } else {
                Object urlObject = params.get("url");
                if (urlObject instanceof String) {
                    notifyCacheResult(false, (String) urlObject, 0, "MSG_VIDEO_CACHE_ERROR", null);
                }
            }
        } else {
            Object urlObject = params.get("url");
            if (urlObject instanceof String) {
                String url = (String) urlObject;
                if (isTestMode()) {
                    Log.w("VivoPlayerManager", AbstractPooledVideoPlayer.logPrefix + " MSG_VIDEO_LIMIT_CACHE_FINISHED  \n key : " + url);
                }
                notifyCacheResult(false, url, 1, "MSG_VIDEO_LIMIT_CACHE_FINISHED", null);
            }
        }
    }

    /**
     * Fills ExoPlayer's decoder info cache for non-secure, non-tunneled video/avc decoders ahead
     * of playback; a failure is only logged.
     */
    private void warmDecoderCache() {
        try {
            MediaCodecUtil.warmDecoderInfoCache("video/avc", false, false);
        } catch (Exception e) {
            Log.w("VivoPlayerManager", "preInitDecode warmDecoderInfoCache error.");
        }
    }

    /**
     * Runs prepareStopTask directly when ThreadUtils2.isMainThread() holds, and otherwise hands it to
     * ThreadUtils2.runOnUiThread.
     */
    private void notifyCacheResult(final boolean delayedTask, final String key, final int msgCode, final String msg, final HashMap<String, Object> params) {
        // Either way, prepareStopTask and whatever callback it fires run on the UI thread, where
        // the handler and its timeouts also run.
        if (!ThreadUtils2.isMainThread()) {
            ThreadUtils2.runOnUiThread(new Runnable() {
                public void run() {
                    VivoPlayerManager.this.prepareStopTask(delayedTask, key, msgCode, msg, params);
                }
            });
        } else {
            prepareStopTask(delayedTask, key, msgCode, msg, params);
        }
    }

    /**
     * With isDelay set, schedules handleVideoCallback for the key after 5000 ms as a timeout;
     * otherwise resolves the key at once. Empty keys are dropped with a warning.
     */
    private void prepareStopTask(boolean isDelay, final String key, final int msgCode, final String msg, final HashMap<String, Object> params) {
        if (TextUtils.isEmpty(key)) {
            Log.w("VivoPlayerManager", "prepareStopCurTask key is empty.");
            return;
        }
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        if (isDelay) {
            // Reports the given message if the task is still pending after the delay.
            Runnable runnable = new Runnable() {
                public void run() {
                    VivoPlayerManager.this.handleVideoCallback(key, msgCode, msg, params);
                }
            };
            // Stored by key so that a result arriving first can find this runnable in
            // handleVideoCallback and cancel it.
            this.delayedTasks.putIfAbsent(key, runnable);
            this.handler.postDelayed(runnable, (long) 5000);
            return;
        }
        handleVideoCallback(key, msgCode, msg, params);
    }

    /**
     * Resolves a key once. It reports to its callback (msgCode 1 to onSuccess(), anything else to
     * onFailure()), cancels the pending timeout, and removes the callback and preload entry. Later
     * results for the same key find no callback and report nothing.
     */
    private void handleVideoCallback(String key, int msgCode, String msg, HashMap<String, Object> params) {
        if (!TextUtils.isEmpty(key)) {
            boolean callbackContain = false;
            boolean runnableContain = false;
            boolean arrayContain = false;
            // The callback is notified before any state is removed, so a callback that calls
            // startPreload again for the same URL is refused as a duplicate.
            PreloadCallback callback = this.callbacks.get(key);
            if (callback != null) {
                if (msgCode == 1) {
                    callback.onSuccess(1, msg, key, null);
                } else {
                    callback.onFailure(0, msg, key, null);
                }
            }
            if (this.delayedTasks.containsKey(key)) {
                runnableContain = true;
                Runnable runnable = this.delayedTasks.get(key);
                if (!(runnable == null || this.handler == null)) {
                    this.handler.removeCallbacks(runnable);
                }
                this.delayedTasks.remove(key);
            }
            if (this.callbacks.containsKey(key)) {
                callbackContain = true;
                this.callbacks.remove(key);
            }
            if (this.preloadUrls.contains(key)) {
                arrayContain = true;
                this.preloadUrls.remove(key);
            }
            if (isTestMode()) {
                Log.w("VivoPlayerManager", "  PRELOAD_VIDEO_CACHE_VideoProxyCacheManager  handleVideoCallback end  hashcode   : " + key.hashCode() + " msg  : " + msg + " callbackContain : " + callbackContain + " runnableContain : " + runnableContain + " arrayContain : " + arrayContain + " mOnVideoCallbackHashMap size  :  " + this.callbacks.size() + " mRunnableHashMap size : " + this.delayedTasks.size() + " mVideoPreloads size : " + this.preloadUrls.size());
            }
            // Stops the proxy task for the key on every resolution, success included; the null
            // callback keeps stopVideoCacheTask from reporting a second time.
            stopVideoCacheTask(key, (PreloadCallback) null);
        }
    }

    /**
     * Needs an initialized cacheManager and a non-empty URL that does not already hold a callback;
     * each refusal goes to callback.onFailure when a callback is given.
     */
    public void startPreload(PreloadCallback callback, String url, Map<String, String> headers, Map<String, Object> paramsOfClient, Map<String, Object> cacheConfig) {
        if (this.cacheManager != null) {
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFailure(0, "preloadVideo url error  url is empty.", url, null);
                }
            } else if (this.callbacks.containsKey(url)) {
                if (callback != null) {
                    callback.onFailure(0, "preloadVideo url error  url is contain.", url, null);
                }
            } else {
                // Caps pending preloads at five: a sixth URL evicts the oldest, which resolves as
                // a failure and has its cache task stopped. On the UI thread this happens before
                // the new URL is added; from other threads it is posted.
                if (this.preloadUrls.size() >= 5) {
                    notifyCacheResult(false, this.preloadUrls.remove(0), 0, "MSG_VIDEO_CACHE_MAX_COUNT", null);
                }
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.onFailure(0, "preloadVideo url error  url is empty.", url, null);
                    }
                    return;
                }
                // A URL started without a callback never enters callbacks, so it can pass the
                // duplicate check again; this contains check keeps it listed only once.
                if (!this.preloadUrls.contains(url)) {
                    this.preloadUrls.add(url);
                }
                if (callback != null) {
                    this.callbacks.putIfAbsent(url, callback);
                }
                if (isTestMode()) {
                    Log.w("VivoPlayerManager", "  PRELOAD_VIDEO_CACHE_VideoProxyCacheManager  preload  start hashcode  : " + url.hashCode() + " mVideoPreloads size : " + this.preloadUrls.size() + " mOnVideoCallbackHashMap size  :  " + this.callbacks.size());
                }
                // Schedules the five-second timeout, directly on the UI thread and posted
                // otherwise. If no result arrives in time, the key resolves as a failure with
                // MSG_VIDEO_CACHE_LONG_TIME.
                notifyCacheResult(true, url, 0, "MSG_VIDEO_CACHE_LONG_TIME", null);
                try {
                    this.cacheManager.startCacheTask(url, headers, paramsOfClient, cacheConfig);
                } catch (Exception e) {
                    // A throwing startCacheTask resolves the key as a failure right away instead
                    // of waiting for the timeout.
                    notifyCacheResult(false, url, 0, "startCacheTask exception.", null);
                }
            }
        } else if (callback != null) {
            callback.onFailure(0, "preloadVideo env error mVideoProxyCacheManager is null.", url, null);
        }
    }

    /**
     * Sets up the cache lazily with maxCacheSize and picks a cache key. It answers at once when
     * enough of that key is already cached, and otherwise starts a preload tracked by the URL.
     */
    @Override
    public void preloadVideo(HapEngine heapEngine, PreloadCallback callback, Map<String, String> headers, String urlInput, long maxCacheSize, Map<String, Object> cacheConfig) {
        String cacheKey;
        if (heapEngine == null || TextUtils.isEmpty(urlInput)) {
            Log.w("VivoPlayerManager", "preloadVideo params is not valid.");
        } else if (heapEngine == null) {
            Log.w("VivoPlayerManager", "preloadVideo hapEngine is not valid.");
        } else {
            VideoProxyCacheManager videoProxyCacheManager = this.cacheManager;
            if (videoProxyCacheManager == null) {
                // The returned error text is ignored; if cacheManager is still null afterwards,
                // startPreload reports the failure to the callback.
                initVideoCache(heapEngine, maxCacheSize);
            }
            HashMap<String, Object> preloadParams = new HashMap<>();
            preloadParams.put("cache_key", urlInput);
            // A non-empty String under "key" in cacheConfig replaces the URL as cache key and is
            // sent as cache_key; anything else falls back to the URL. For example, a key of "v1"
            // is checked and cached under v1 while callbacks stay keyed by the URL.
            if (cacheConfig == null || !cacheConfig.containsKey("key")) {
                cacheKey = urlInput;
            } else {
                Object keySettings = cacheConfig.get("key");
                if (keySettings instanceof String) {
                    cacheKey = (String) keySettings;
                } else {
                    cacheKey = null;
                }
                if (!TextUtils.isEmpty(cacheKey)) {
                    preloadParams.put("cache_key", cacheKey);
                } else {
                    cacheKey = urlInput;
                }
            }
            if (!TextUtils.isEmpty(cacheKey)) {
                long maxBufferRealSize = maxBufferSize;
                VideoProxyCacheManager currentCacheManager = this.cacheManager;
                long currentCacheSize = -1;
                if (currentCacheManager != null) {
                    currentCacheSize = currentCacheManager.getVideoCacheSize(cacheKey);
                }
                // Skips the download when the cached size already reaches the buffer limit: 900000
                // cached against a maxBufferSize of 819200 reports success under the cache key.
                // Without a cacheManager the size stays -1 and never qualifies; without a callback
                // the preload starts anyway.
                if (currentCacheSize >= maxBufferRealSize && callback != null) {
                    callback.onSuccess(1, "MSG_VIDEO_LIMIT_CACHE_FINISHED", cacheKey, null);
                    return;
                }
            }
            // Only preloadParams, carrying cache_key, reaches the cache task; the cacheConfig
            // argument goes no further than this method.
            startPreload(callback, urlInput, headers, preloadParams, (Map<String, Object>) null);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static VivoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VivoPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the runtime's application context and reads the initial pool limit from config,
     * defaulting to 3.
     */
    private VivoPlayerManager() {
        this.players = new ArrayList<>(3);
        this.context = org.brivirel.runtime.Runtime.getInstance().getContext().getApplicationContext();
        this.maxPlayerCount = ConfigManager2.getInstance(this.context).getInt("maxVideoPlayerCount", 3);
        PlaySDKConfig.getInstance().init(this.context);
    }

    /**
     * A new positive limit trims the pool at once, so 4 holders and a limit of 2 release the two
     * least recently used. Zero only turns the limit off and keeps existing players; negative
     * values are ignored.
     */
    public void setMaxPlayerCount(int maxPlayerCount) {
        if (this.maxPlayerCount != maxPlayerCount) {
            if (maxPlayerCount == 0) {
                this.maxPlayerCount = maxPlayerCount;
            } else if (maxPlayerCount > 0) {
                this.maxPlayerCount = maxPlayerCount;
                trimPlayers(maxPlayerCount);
            }
        }
    }

    /**
     * Called on every obtainPlayer, so a config change takes effect on the next request; a missing
     * or empty entry restores the limit of 3.
     */
    private void refreshMaxPlayerCount() {
        if (TextUtils.isEmpty(ConfigManager2.getInstance(this.context).getString("maxVideoPlayerCount"))) {
            setMaxPlayerCount(3);
        } else {
            setMaxPlayerCount(ConfigManager2.getInstance(this.context).getInt("maxVideoPlayerCount", 3));
        }
    }

    /**
     * Pairs a pooled player with the task currently using it.
     */
    private static class PlayerHolder {
        AbstractPooledVideoPlayer player;
        PlayerTask task;

        PlayerHolder(AbstractPooledVideoPlayer player, PlayerTask task) {
            this.player = player;
            this.task = task;
        }
    }

    /**
     * Returns a player for the task, reusing an idle pooled one when possible and otherwise
     * creating one after making room.
     */
    @Override
    public <P extends PooledVideoPlayer> P obtainPlayer(PlayerTask task) {
        refreshMaxPlayerCount();
        // With the limit off, every call creates a fresh player, which is still appended to the
        // pool.
        if (!isLimitEnabled()) {
            return (P) createPlayerHolder(task).player;
        }
        // Trims first because the limit may have shrunk since the last call.
        trimPlayers(this.maxPlayerCount);
        PlayerHolder idlePlayer = findIdlePlayer(task);
        if (idlePlayer != null) {
            // The reused player's previous task is released via releaseTarget() before the new task takes the
            // player.
            idlePlayer.task.releaseTarget();
            idlePlayer.task = task;
            // Moving the holder to the end marks it most recently used, so trimming reaches it
            // last.
            this.players.remove(idlePlayer);
            this.players.add(idlePlayer);
            Log.w("VivoPlayerManager", AbstractPooledVideoPlayer.logPrefix + "obtainPlayer reuse player mInstances size : " + this.players.size() + " player : " + (idlePlayer.player != null ? (Object) Integer.valueOf(idlePlayer.player.hashCode()) : " null holder.mPlayer "));
        } else {
            // Leaves one slot for the new holder: with a limit of 3 and 3 busy holders, the oldest
            // is released and the pool ends at 3 again.
            trimPlayers(this.maxPlayerCount - 1);
            idlePlayer = createPlayerHolder(task);
        }
        return (P) idlePlayer.player;
    }

    /**
     * Moves the first holder whose task equals the given one to the end of the pool; a holder that
     * is already last, or no match at all, leaves the order unchanged.
     */
    @Override
    public void markRecentlyUsed(PlayerTask task) {
        int count = this.players.size();
        int i = 0;
        while (true) {
            if (i < count) {
                PlayerHolder holder = this.players.get(i);
                if (Objects.equals(holder.task, task) && i != count - 1) {
                    this.players.remove(i);
                    this.players.add(holder);
                    break;
                }
                i++;
            } else {
                break;
            }
        }
    }

    private boolean isLimitEnabled() {
        return this.maxPlayerCount != 0;
    }

    /**
     * A holder is reusable when its task has the same class, both tasks agree on whether getHapEngine()
     * is null, and any non-empty tag getMark() of the new task matches the player's cache key. Also,
     * getErrorCode() must equal getPlayerState() and be 0, -1 or 5.
     */
    private PlayerHolder findIdlePlayer(PlayerTask task) {
        int count = this.players.size();
        // Scans from the least recently used end, so among several idle candidates the oldest one
        // is reused.
        for (int i = 0; i < count; i++) {
            PlayerHolder holder = this.players.get(i);
            if (Objects.equals(task.getClass(), holder.task.getClass()) && (task.getHapEngine() != null || holder.task.getHapEngine() == null) && (task.getHapEngine() == null || holder.task.getHapEngine() != null)) {
                AbstractPooledVideoPlayer player = holder.player;
                if (!(player == null || task == null)) {
                    String myTag = player.getCacheKey();
                    String targetTag = task.getMark();
                    // A non-empty mark must equal the player's cache key; a player with another
                    // key is skipped even when idle.
                    if (!TextUtils.isEmpty(targetTag) && !targetTag.equals(myTag)) {
                        Log.w("VivoPlayerManager", "findAvaiableIdlePlayer targetMark mark not same.");
                        continue;
                    }
                }
                int errorState = player.getErrorCode();
                int playingState = player.getPlayerState();
                if (errorState == playingState && (playingState == 0 || playingState == -1 || playingState == 5)) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * VideoPlayerProxy tasks get a VivoVideoPlayer without engine or size. Tasks with an engine
     * and isSandboxed() true get one with getTaskVideoWidth() and getTaskVideoHeight(). Everything
     * else gets a PooledExoVideoPlayer. The holder is appended as most
     * recent.
     */
    private PlayerHolder createPlayerHolder(PlayerTask task) {
        AbstractPooledVideoPlayer player;
        if (task instanceof VideoPlayerProxy) {
            player = new VivoVideoPlayer(this.context, null, false, task != null ? task.getMark() : null, -1, -1);
        } else if (task == null || task.getHapEngine() == null || !task.isSandboxed()) {
            player = new PooledExoVideoPlayer(this.context, task != null ? task.getHapEngine() : null, false, task != null ? task.getMark() : null);
        } else {
            player = new VivoVideoPlayer(this.context, task != null ? task.getHapEngine() : null, true, task != null ? task.getMark() : null, task != null ? task.getTaskVideoWidth() : -1, task != null ? task.getTaskVideoHeight() : -1);
        }
        if (this.firstPlayerPending) {
            this.firstPlayerPending = false;
            player.setPlayerCreateReport(true);
        } else {
            player.setPlayerCreateReport(false);
        }
        PlayerHolder holder = new PlayerHolder(player, task);
        this.players.add(holder);
        return holder;
    }

    /**
     * Releases one player, matched by identity. Its task gets releaseTarget() and the player gets
     * detachView(). Players
     * not in the pool are ignored.
     */
    @Override
    public void releasePlayer(PooledVideoPlayer player) {
        if (player == null) {
            return;
        }
        int count = this.players.size();
        int i = 0;
        while (i < count) {
            PlayerHolder holder = this.players.get(i);
            if (holder.player != player) {
                i++;
                continue;
            }
            // The holder is taken out of the pool before its task and view are released, and
            // nulling both fields drops its references to them.
            this.players.remove(i);
            holder.task.releaseTarget();
            holder.task = null;
            holder.player.detachView();
            holder.player = null;
            break;
        }
    }

    /**
     * VideoStateListener yields a VideoPlayerProxy. Any other class yields a plain PlayerTask.
     */
    @Override
    public <P extends PooledVideoPlayer> P createPlayer(Class<P> videoPlayerCls) {
        if (Objects.equals(videoPlayerCls, VideoStateListener.class)) {
            return (P) new VideoPlayerProxy();
        }
        return (P) new PlayerTask<>();
    }

    /**
     * Sets up the cache with the default 819200 buffer limit; a second call does nothing until
     * releaseAll.
     */
    @Override
    public void setUp(HapEngine hapEngine) {
        if (hapEngine != null) {
            initVideoCache(hapEngine, 819200L);
        } else {
            Logger.d("VivoPlayerManager", "initPlayerManager hapEngine is null.");
        }
    }

    /**
     * For status 3 or 4 with any preload state pending, cancels the timeout and stops the cache
     * task of every key that has a callback, then empties all three preload collections. The
     * callbacks are dropped without being notified.
     */
    @Override
    public void onAppStatusChanged(HapEngine hapEngine, int status) {
        if ((status == 3 || status == 4) && (this.callbacks.size() > 0 || this.preloadUrls.size() > 0 || this.delayedTasks.size() > 0)) {
            for (Map.Entry<String, PreloadCallback> entry : this.callbacks.entrySet()) {
                String key = entry.getKey();
                if (this.delayedTasks.containsKey(key)) {
                    Runnable runnable = this.delayedTasks.get(key);
                    if (!(runnable == null || this.handler == null)) {
                        this.handler.removeCallbacks(runnable);
                    }
                }
                stopVideoCacheTask(key, (PreloadCallback) null);
            }
            this.callbacks.clear();
            this.preloadUrls.clear();
            this.delayedTasks.clear();
            if (isTestMode()) {
                Log.w("VivoPlayerManager", "  PRELOAD_VIDEO_CACHE_VideoProxyCacheManager  onActivityStatus status : " + status);
            }
        }
    }

    /**
     * Runs initPreloadConfigure on the UI thread, posting it when called from another thread.
     */
    @Override
    public void setUpPreloadCache(final HapEngine hapEngine, final long maxCacheSize, final PreloadCallback callback, final Map<String, Object> map) {
        if (!ThreadUtils2.isMainThread()) {
            ThreadUtils2.runOnUiThread(new Runnable() {
                public void run() {
                    VivoPlayerManager.this.initPreloadConfigure(hapEngine, maxCacheSize, callback, map);
                }
            });
        } else {
            initPreloadConfigure(hapEngine, maxCacheSize, callback, map);
        }
    }

    /**
     * Sets up the cache only when none exists, clamping maxCacheSize as buildCacheConfig does. A
     * null or empty error reports onSuccess with an empty key, and anything else reports
     * onFailure.
     */
    private void initPreloadConfigure(HapEngine hapEngine, long maxCacheSize, PreloadCallback callback, Map<String, Object> map) {
        String errorMsg;
        String initError = null;
        try {
            if (this.cacheManager == null) {
                long onMaxCacheSize = maxCacheSize;
                if (maxCacheSize <= 0) {
                    onMaxCacheSize = 819200L;
                } else if (maxCacheSize >= 1048576) {
                    onMaxCacheSize = 1048576;
                }
                initError = initVideoCache(hapEngine, onMaxCacheSize);
                errorMsg = initError;
            } else {
                errorMsg = null;
            }
        } catch (Exception e) {
            Log.w("VivoPlayerManager", "initPreloadConfigure error : " + e.getMessage());
            errorMsg = "initPreloadConfigure error";
        }
        if (TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onSuccess(1, "initPreload success.", "", (Map) null);
            }
        } else if (callback != null) {
            callback.onFailure(0, errorMsg, "", (Map) null);
        }
    }

    /**
     * Stops the cache task for key on the UI thread and reports the outcome through callback.
     */
    @Override
    public void stopCacheTask(final HapEngine hapEngine, final String key, final PreloadCallback callback, final Map<String, Object> map) {
        if (!ThreadUtils2.isMainThread()) {
            ThreadUtils2.runOnUiThread(new Runnable() {
                public void run() {
                    VivoPlayerManager.this.stopVideoCacheTask(key, callback);
                }
            });
        } else {
            stopVideoCacheTask(key, callback);
        }
    }

    /**
     * Releases every pooled player, detaches and drops the cache manager so the next
     * initVideoCache repeats setup, and clears the event listeners.
     */
    @Override
    public void releaseAll(Map<String, Object> map) {
        trimPlayers(0);
        VideoProxyCacheManager videoProxyCacheManager = this.cacheManager;
        if (videoProxyCacheManager != null) {
            videoProxyCacheManager.setGlobalProxyCacheListener(null);
            cacheInitialized = false;
            this.cacheManager = null;
        }
        this.eventListeners.clear();
    }

    /**
     * Null or already registered listeners are rejected with a warning, so each listener is
     * notified once per event.
     */
    @Override
    public void addEventListener(PooledVideoPlayer.EventListener eventListener) {
        if (eventListener == null || this.eventListeners.contains(eventListener)) {
            Log.w("VivoPlayerManager", "registerEventListener eventListener is not valid");
        } else {
            this.eventListeners.add(eventListener);
        }
    }

    @Override
    public void removeEventListener(PooledVideoPlayer.EventListener eventListener) {
        if (eventListener == null || !this.eventListeners.contains(eventListener)) {
            Log.w("VivoPlayerManager", "unregisterEventListener eventListener is not valid");
        } else {
            this.eventListeners.remove(eventListener);
        }
    }

    /**
     * Notifies listeners in registration order and skips null entries; the size is read once
     * before the loop.
     */
    @Override
    public void onPlayStateChanged(PooledVideoPlayer player, int playState) {
        int count = this.eventListeners.size();
        for (int i = 0; i < count; i++) {
            PooledVideoPlayer.EventListener listener = this.eventListeners.get(i);
            if (listener != null) {
                listener.onPlayerStateChanged(player, playState);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(PooledVideoPlayer player, int width, int height) {
        int count = this.eventListeners.size();
        for (int i = 0; i < count; i++) {
            PooledVideoPlayer.EventListener listener = this.eventListeners.get(i);
            if (listener != null) {
                listener.onVideoSizeChanged(player, width, height);
            }
        }
    }

    /**
     * Scans in pool order and stops at the first task whose isPipMode() is true, then returns that
     * task's getPooledPlayer().
     */
    public PooledVideoPlayer getPipPlayer() {
        PlayerTask proxy = null;
        if (this.players != null) {
            int count = this.players.size();
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                }
                PlayerTask task = this.players.get(i).task;
                if (task != null && task.isPipMode()) {
                    proxy = task;
                    break;
                }
                i++;
            }
        } else {
            Log.w("VivoPlayerManager", "  PIP_MODE_TAG  getPipPlayerProxy mInstances is null.");
        }
        // Null when no task is in PiP mode or the matching task has no pooled player; both cases
        // are logged with the pool size.
        PooledVideoPlayer result = proxy != null ? proxy.getPooledPlayer() : null;
        if (result == null) {
            Object sizeInfo = "null mInstances";
            StringBuilder append = new StringBuilder().append("  PIP_MODE_TAG  getPipPlayerProxy player is null,  proxy is null : ").append(proxy == null).append(" mInstances size : ");
            List<PlayerHolder> list = this.players;
            if (list != null) {
                sizeInfo = Integer.valueOf(list.size());
            }
            Log.w("VivoPlayerManager", append.append(sizeInfo).toString());
        }
        return result;
    }

    /**
     * Clears PiP mode on every pooled task that has it set, so getPipPlayer then finds none.
     */
    @Override
    public void notifyPlayersStateChanged(Map<String, Object> map) {
        List<PlayerHolder> list = this.players;
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                PlayerTask playHolderProxy = this.players.get(i).task;
                if (playHolderProxy != null && playHolderProxy.isPipMode()) {
                    playHolderProxy.setPipMode(false);
                }
            }
            return;
        }
        Log.w("VivoPlayerManager", "  PIP_MODE_TAG  clearPipPlayer mInstances is null.");
    }

    @Override
    public void startPipVideo() {
        PooledVideoPlayer iMediaPlayer = getPipPlayer();
        if (iMediaPlayer != null) {
            iMediaPlayer.start();
        } else {
            Log.w("VivoPlayerManager", "  PIP_MODE_TAG  startPipVideo iMediaPlayer is null.");
        }
    }

    @Override
    public void pausePipVideo() {
        PooledVideoPlayer iMediaPlayer = getPipPlayer();
        if (iMediaPlayer != null) {
            iMediaPlayer.pause();
        } else {
            Log.w("VivoPlayerManager", "  PIP_MODE_TAG  pausePipVideo iMediaPlayer is null.");
        }
    }

    /**
     * Relative seek from getCurrentPosition(). A non-positive start counts as 0, so a position of -1 with delta 5000 seeks
     * to 5000. The sum is not bounded.
     */
    @Override
    public void seekPipVideo(long delta) {
        PooledVideoPlayer iMediaPlayer = getPipPlayer();
        if (iMediaPlayer != null) {
            long startPosition = iMediaPlayer.getCurrentPosition();
            if (startPosition <= 0) {
                Log.w("VivoPlayerManager", "  PIP_MODE_TAG  seekPipVideo position is : " + startPosition);
                startPosition = 0;
            }
            iMediaPlayer.seekTo(startPosition + delta);
            return;
        }
        Log.w("VivoPlayerManager", "  PIP_MODE_TAG  seekPipVideo iMediaPlayer is null.");
    }

    @Override
    public void resetFirstPlayer() {
        // The next created player will again get setPlayerCreateReport(true).
        this.firstPlayerPending = true;
    }

    /**
     * Succeeds only when key is non-empty, a cache manager exists and stopCacheTask does not
     * throw; the optional callback then gets onSuccess, and otherwise onFailure.
     */
    private void stopVideoCacheTask(String key, PreloadCallback callback) {
        boolean success;
        try {
            if (!TextUtils.isEmpty(key) && this.cacheManager != null) {
                this.cacheManager.stopCacheTask(key);
                success = true;
            } else {
                Log.w("VivoPlayerManager", new StringBuilder().append("stopVideoCacheTask url empty : ").append(TextUtils.isEmpty(key)).append(" mVideoProxyCacheManager is valid : ").append(this.cacheManager != null).toString());
                success = false;
            }
        } catch (Exception e) {
            Log.w("VivoPlayerManager", "stopVideoCacheTask error : " + e.getMessage());
            success = false;
        }
        if (success) {
            if (callback != null) {
                callback.onSuccess(1, "stopLoadVideoTask url success.", key, null);
            }
        } else if (callback != null) {
            callback.onFailure(0, "stopLoadVideoTask url error  url is empty.", key, null);
        }
    }

    /**
     * Releases holders from the least recently used end until at most targetSize remain, after
     * clamping targetSize into 0..maxPlayerCount. With the limit off, maxPlayerCount 0 clamps any
     * target to 0, so every pooled player is released.
     */
    private void trimPlayers(int targetSize) {
        if (targetSize > this.maxPlayerCount) {
            targetSize = this.maxPlayerCount;
        } else if (targetSize < 0) {
            targetSize = 0;
        }
        int count = this.players.size();
        if (count > targetSize) {
            int trimCount = count - targetSize;
            for (int i = 0; i < trimCount; i++) {
                PlayerHolder remove = this.players.remove(0);
                remove.task.releaseTarget();
                remove.player.detachView();
                remove.player = null;
            }
        }
    }
}
