/*
 * Connects the vivo player SDK to the runtime's video widget. doPrepare takes one of two paths:
 * sandboxed with an engine, prepareProxy builds a ProxyPlayer with proxy caching, a cache key, an
 * info listener and an optional buffer range, then calls openPlay; otherwise prepare builds a
 * UnitedPlayer and uses setDataSource and prepareAsync. Both paths turn SDK state changes into the
 * base's numeric states (0, 2, 3, 6, -1) and loading notifications. All transport and query
 * methods share the single player field and do nothing while it is null. doRelease clears the
 * field, so the next prepare creates a fresh player.
 */
package com.vivo.widget.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.util.Util;
import com.vivo.hybrid.m.Logger;
import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.ProxyPlayer;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.HapEngine;

class VivoVideoPlayer extends BaseVideoPlayer {

    /**
     * Read once when the class loads, with "vivopro" as the default; isPreloadTest is true only
     * when the property equals "vivotest".
     */
    private static final String videoCtrl = Logger.getSystemProperty("persist.sys.qappvideo.ctrl", "vivopro");

    /**
     * setLoopMode compares its trimmed argument with this value; the parameter there shadows the
     * field, so the field is reached as this.loopMode.
     */
    private final String loopMode = "infinite";
    private PlayerEventListener playerEventListener;
    private final int shortTimeout = 5000;
    private final int longTimeout = 10000;
    private PlayerParams params = null;
    /**
     * Bits are ORed in by infoListener and never cleared here; maxInfoValue is only printed beside
     * them in the log.
     */
    int infoFlags = 0;
    int maxInfoValue = 511;

    /**
     * onError sets these two together when extra falls in [errorCodeMin, errorCodeMax], so 200404
     * marks the URL and 300001 does not; doPrepare clears them only on the proxy path.
     */
    private boolean hasError;
    private String errorUrl;
    private final int errorCodeMin = 200000;
    private final int errorCodeMax = 299999;

    /**
     * loading state control params
     */
    private int minBuffer = -1;
    /**
     * -1 means unset. The constructor fills both, setCurrentIndex overwrites minBuffer and
     * setAudioStreamType overwrites maxBuffer. prepareProxy uses a custom load control only when
     * both are positive and max is larger: 2000 and 5000 turn it on, while 5000 and 2000 or -1 and
     * 5000 do not.
     */
    private int maxBuffer = -1;
    private boolean infiniteLoop;

    /**
     * 构造函数
     */
    public VivoVideoPlayer(Context context, HapEngine engine, boolean sandboxed, String cache, int start, int end) {
        super(context, engine, sandboxed);
        this.minBuffer = start;
        this.maxBuffer = end;
        // A null or empty cache name becomes "default" before it is passed to ExoPlayer's
        // user-agent helper. The result is kept in sourceTag for the direct player and for error
        // reports.
        if (TextUtils.isEmpty(cache)) {
            cache = "default";
        }
        sourceTag = Util.getUserAgent(context, cache);
    }

    @Override
    protected boolean isPreloadTest() {
        return "vivotest".equals(videoCtrl);
    }

    @Override
    protected void setBuffering(boolean allow) {
        if (player != null) {
            // The flag is inverted because the SDK call suspends buffering: allow true means
            // suspend false. Without a player, nothing is applied.
            player.setSuspendBuffering(!allow);
        }
    }

    @Override
    protected void applyMute(boolean mute) {
        if (player != null) {
            player.setSilence(mute);
        }
    }

    @Override
    public void prepare() {
        if (player != null) {
            // Resets any existing player, then clears the data source and caption. The casts
            // select the Uri/Map overload of setDataSource.
            player.reset();
        }
        setDataSource((Uri) null, (Map) null);
        setCaptionPath(null);
    }

    @Override
    public boolean isUriSupported(Uri dataUri) {
        // True only when the last recorded error marked this exact URI string as unplayable. For
        // example, after an error with extra 200001 for URI X, X returns true and any other URI
        // returns false.
        return hasError && dataUri != null && !TextUtils.isEmpty(errorUrl) && dataUri.toString().equals(errorUrl);
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    @Override
    public long getDuration() {
        // With no player, the duration is -1, unlike the position and buffer queries, which return
        // 0.
        return (player != null) ? player.getDuration() : -1;
    }

    @Override
    public int getBufferPercent() {
        return player != null ? player.getCurrentBufferedPercent() : 0;
    }

    @Override
    protected void seekInternal(long position) {
        if (player != null) {
            // Set before seeking; the play listener clears it on the next state change.
            rendering = true;
            player.seekTo(position);
        }
    }

    @Override
    protected void doPrepare(boolean start) {
        if (engine != null && sandboxed) {
            // These reset the values that onError writes, so each proxy prepare starts with no
            // recorded failure; the direct path leaves them as they are.
            retryCount = -1;
            mediaTitle = null;
            hasError = false;
            errorUrl = null;
            prepareProxy(start);
        } else {
            prepare(start);
        }
    }

    private void prepare(final boolean start) {
        if (dataUri == null) {
            return;
        }
        // A direct player is built once and reused; later calls only give it a new data source.
        if (player == null) {
            PlayerParams params = new PlayerParams();
            params.setUserAgent(sourceTag);
            params.setRunInWorkThread(true);
            params.setCacheMedia(false);
            player = new UnitedPlayer(appContext, Constants.PlayerType.EXO_PLAYER, params);

            playerEventListener = new PlayerEventListener();
            player.setOnErrorListener(playerEventListener);
            player.setOnVideoSizeChangedListener(playerEventListener);

            if (surface != null) {
                player.setSurface(surface);
            }
            // Turns SDK states into base states and loading notifications. This listener has no
            // ERROR case, so on this path errors reach the base only through onError.
            player.addPlayListener(new EmptyPlayerListener() {
                @Override
                public void onStateChanged(Constants.PlayerState state) {
                    super.onStateChanged(state);
                    switch (state) {
                        case IDLE:
                            updateState(0);
                            break;
                        case PREPARED:
                            updateState(2);
                            break;
                        case BUFFERING_START:
                            notifyLoadingChanged(true, getPlayerState(), 1);
                            break;
                        case BUFFERING_END:
                            notifyLoadingChanged(false, getPlayerState(), 1);
                            break;
                        case STARTED:
                            updateState(3);
                            break;
                        case PLAYBACK_COMPLETED:
                            updateState(6);
                            break;
                    }
                    // Cleared after any state change, including states that are not mapped above,
                    // which ends the rendering flag that seekInternal set.
                    if (rendering) {
                        rendering = false;
                    }
                }
            });
        }
        try {
            player.setDataSource(appContext, dataUri);
        } catch (IOException e) {
            Logger.d("VivoPlayer", "onPrepare: ", e);
            // The failed player is released and the field set to null, so the next prepare builds
            // a new one instead of reusing it.
            player.release();
            player = null;
            updateState(-1);
            return;
        }
        // Whether to start on its own is set before the asynchronous prepare begins.
        player.setPlayWhenReady(start);
        stopped = true;
        player.prepareAsync();
    }

    private IMediaPlayer player;
    /**
     * Each recognised code sets one bit: 100→1, 1002→2 (also reporting the first frame), 107→4,
     * 103→8, 104→0x10, 105→0x20, 106→0x40. 102 and 200 only log. Because the bits are ORed, a
     * repeated code changes nothing; DataReady followed by first frame gives 3. Only the proxy
     * player gets this listener, and returning false leaves the event unconsumed.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == 100) {
                LogEx.i("VivoPlayer_INFO", " DataReady this = " + player);
                infoFlags |= 1;
            } else if (what == 1002) {
                HashMap<String, String> reportEventMap = new HashMap<>();
                reportEventMap.put("planVersionCode", "2");
                reportEventMap.put("playerType", "VivoPlayer");
                reportFirstFrame(reportEventMap);
                LogEx.i("VivoPlayer_INFO", " FirstFrameState this = " + player);
                infoFlags |= 2;
            } else if (what == 107) {
                LogEx.i("VivoPlayer_INFO", " FirstGopFrame this = " + player);
                infoFlags |= 4;
            } else if (what == 102) {
                LogEx.i("VivoPlayer_INFO", " DropFrames this = " + player);
            } else if (what == 103) {
                LogEx.i("VivoPlayer_INFO", " VideoDecodeStart this = " + player);
                infoFlags |= 8;
            } else if (what == 104) {
                LogEx.i("VivoPlayer_INFO", " AudioDecodeStart this = " + player);
                infoFlags |= 0x10;
            } else if (what == 105) {
                LogEx.i("VivoPlayer_INFO", " VideoDecodedEnd this = " + player);
                infoFlags |= 0x20;
            } else if (what == 106) {
                LogEx.i("VivoPlayer_INFO", " AudioDecodedEnd this = " + player);
                infoFlags |= 0x40;
            } else if (what == 200) {
                LogEx.i("VivoPlayer_INFO", " MSG_INFO_MEDIA_REACH_TO_END  this = " + player);
            }
            LogEx.i("VivoPlayer_INFO", " infoValue = " + infoFlags + " maxValue = " + maxInfoValue);
            return false;
        }
    };

    private void prepareProxy(final boolean startPlay) {
        if (dataUri == null) {
            return;
        }
        String packageName = "";
        if (appContext != null) {
            packageName = appContext.getPackageName();
        }

        // Builds a new player when either the player or the stored params are missing. Both are
        // set by the end of this block, and doRelease clears only the player, so the next proxy
        // prepare rebuilds both.
        if (player == null || params == null) {
            // This local shadows the params field until it is stored at the end of the block; the
            // setters below configure the new object.
            PlayerParams params = new PlayerParams();
            params.setPlayUrl(dataUri.toString());
            // Uses the caller's dataSource as cache key when present; otherwise the URI string
            // becomes both the key and dataSource.
            if (!TextUtils.isEmpty(dataSource)) {
                params.setCacheKey(dataSource);
            } else {
                dataSource = dataUri.toString();
                params.setCacheKey(dataSource);
            }
            //应用侧是否传入了缓冲策略
            boolean customControl = minBuffer > 0 && maxBuffer > 0 && maxBuffer > minBuffer;
            if (customControl) {
                params.setUseCustomLoadControl(true);
            }

            params.setRunInWorkThread(true);
            params.setAppId(packageName);
            params.setUseProxyCache(true);
            params.setOpenTrafficStat(true);
            params.setReadTimeoutMillis(longTimeout);
            params.setConnectTimeoutMillis(longTimeout);
            params.setDisableProxy(true);
            params.setRetryWhenPreloadTimeOut(false);

            player = new ProxyPlayer(appContext, Constants.PlayerType.EXO_PLAYER, params);
            player.setPlayWhenReady(startPlay);
            player.setOnInfoListener(infoListener);
            player.setWakeMode(appContext, 26);
            // setLoopMode only updates infiniteLoop, so a change takes effect when a player is next
            // created here.
            player.setLooping(infiniteLoop);
            playerEventListener = new PlayerEventListener();
            player.setOnErrorListener(playerEventListener);
            if (customControl) {
                // The buffer range and the level callback are set up only under custom load
                // control, so onBufferLevelChanged fires only in that case.
                player.setBufferDurationRange(minBuffer, maxBuffer);
                player.setOnBufferChangedListener((mp, state) -> onBufferLevelChanged(mp, state));
            }
            player.setOnVideoSizeChangedListener(playerEventListener);
            if (surface != null) {
                player.setSurface(surface);
            }
            // Same state mapping as the direct path, but ERROR also reports -1 here, besides the
            // -1 that onError reports.
            player.addPlayListener(new EmptyPlayerListener() {
                @Override
                public void onStateChanged(Constants.PlayerState state) {
                    super.onStateChanged(state);
                    switch (state) {
                        case IDLE:
                            updateState(0);
                            break;
                        case PREPARED:
                            updateState(2);
                            break;
                        case BUFFERING_START:
                            notifyLoadingChanged(true, getPlayerState(), 1);
                            break;
                        case BUFFERING_END:
                            notifyLoadingChanged(false, getPlayerState(), 1);
                            break;
                        case STARTED:
                            updateState(3);
                            break;
                        case PLAYBACK_COMPLETED:
                            updateState(6);
                            break;
                        case ERROR:
                            updateState(-1);
                            break;
                    }
                    if (rendering) {
                        rendering = false;
                    }
                }
            });
            this.params = params;
        }
        // Runs for both new and reused players, so the stored params always carry the current URI
        // and cache key before openPlay. The key is taken from getDataSource, with the URI string
        // as fallback.
        String cacheKey = getDataSource();
        if (!TextUtils.isEmpty(cacheKey)) {
            this.params.setCacheKey(cacheKey);
        } else {
            dataSource = dataUri.toString();
            this.params.setCacheKey(dataSource);
        }

        this.params.setPlayUrl(dataUri.toString());
        player.setPlayWhenReady(startPlay);
        HashMap<String, String> reportEventMap = new HashMap<>();
        reportEventMap.put("planVersionCode", "2");
        reportEventMap.put("playerType", "VivoPlayer");
        // cacheSize is added to the start report only when a package name is known and a key
        // exists; the size comes from the proxy cache for that package and key.
        if (!TextUtils.isEmpty(packageName)) {
            String key = dataSource;
            if (TextUtils.isEmpty(key)) {
                if (dataUri != null) {
                    key = dataUri.toString();
                }
            }
            if (!TextUtils.isEmpty(key)) {
                reportEventMap.put("cacheSize", "" + VideoProxyCacheManager.get(packageName).getVideoCacheSize(key));
            }
        }
        if (isPreloadTest()) {
            Log.w("VivoPlayer", "  VIDEOTEST_PRELOAD  openPlay isUserProxy : " + (true
                    + " packageName : " + packageName + " readyToPlay : " + startPlay));
        }
        reportVideoStart(reportEventMap);
        // The creation block leaves params set whenever it runs, so the else branch only logs.
        if (this.params != null) {
            stopped = true;
            player.openPlay(this.params);
        } else {
            Log.w("VivoPlayer", "initProxyPlayer error mParams is null.");
        }
    }

    /**
     * HIGH reports level 1 and LOW reports level 0; other states report nothing. The URL and key
     * become "" when params or its values are missing, and true is always returned.
     */
    private boolean onBufferLevelChanged(IMediaPlayer mp, Constants.BufferLevelState state) {
        if (state == Constants.BufferLevelState.BUFFER_LEVEL_HIGH) {
            notifyBufferLevelChange(params != null && params.getPlayUrl() != null ? params.getPlayUrl() : "",
                    params != null && !TextUtils.isEmpty(params.getCacheKey()) ? params.getCacheKey() : "", 1, null);

        } else if (state == Constants.BufferLevelState.BUFFER_LEVEL_LOW) {
            notifyBufferLevelChange(params != null && params.getPlayUrl() != null ? params.getPlayUrl() : "",
                    params != null && !TextUtils.isEmpty(params.getCacheKey()) ? params.getCacheKey() : "", 0, null);

        }
        return true;
    }

    @Override
    protected void doStart() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    protected void doPause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void doStop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void attachSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    protected void doRelease() {
        if (player != null) {
            // Stops, detaches the surface and releases before clearing the field, so the query
            // methods fall back to their no-player values.
            player.stop();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void setLoopMode(String loopMode) {
        // A null or empty value keeps the previous setting. Otherwise only an exact match after
        // trimming turns on looping: " infinite " → true, "Infinite" → false.
        if (TextUtils.isEmpty(loopMode)) {
            return;
        }
        if (loopMode.trim().equals(this.loopMode)) {
            infiniteLoop = true;
        } else {
            infiniteLoop = false;
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        prepared = autoPlay;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.minBuffer = currentIndex;
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {
        this.maxBuffer = audioStreamType;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // The speed is always stored in the field but reaches the player only when the current
        // player is a UnitedPlayer instance.
        this.playbackSpeed = playbackSpeed;
        if (player == null) {
            return;
        }
        UnitedPlayer unitedPlayer = null;
        if (player instanceof UnitedPlayer) {
            unitedPlayer = (UnitedPlayer) player;
        }
        if (unitedPlayer != null) {
            unitedPlayer.setSpeed(playbackSpeed);
        }
    }

    /**
     * One instance is created with each new player and handles both its errors and its video size
     * changes.
     */
    private class PlayerEventListener implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra, Map<String, Object> extras) {
            // The base state is set to -1 before the error is mapped and reported.
            updateState(-1);
            HashMap<String, Object> errorExtra = new HashMap();
            errorExtra.put("mark", TextUtils.isEmpty(sourceTag) ? "" : sourceTag);
            int type;
            // Maps the three group codes to types 0, 1 and 2; any other code passes through
            // unchanged, so what 500 gives type 500.
            if (what == 200000) {
                type = 0;
            } else if (what == 300000) {
                type = 1;
            } else if (what == 400000) {
                type = 2;
            } else {
                type = what;
            }
            notifyError(type, extra, errorExtra);
            HashMap<String, String> reportEventMap = new HashMap<>();
            reportEventMap.put("planVersionCode", "2");
            reportEventMap.put("playerType", "VivoPlayer");
            // The report carries only whether sourceTag is set ("1") or empty ("0"), not its
            // value.
            reportEventMap.put("playerMark", TextUtils.isEmpty(sourceTag) ? "0" : "1");
            reportError(reportEventMap, what, extra);
            if (extra >= errorCodeMin && extra <= errorCodeMax) {//the error url can't play
                hasError = true;
                errorUrl = dataUri != null ? dataUri.toString() : "";
            }
            // After any error, mediaTitle holds the failing URI and retryCount holds the raw code;
            // the proxy path of doPrepare resets both, and returning false leaves the error
            // unconsumed.
            mediaTitle = dataUri != null ? dataUri.toString() : "";
            retryCount = what;
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            setVideoSize(width, height);
        }
    }
}
