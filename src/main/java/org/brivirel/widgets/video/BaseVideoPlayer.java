package org.brivirel.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.util.Util;
import com.vivo.hybrid.common.util.AppPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.brivirel.common.executor.BackgroundExecutor;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.RouterStatisticsListener;
import org.brivirel.statistics.StatisticsReporter;

public abstract class BaseVideoPlayer extends AbstractPooledVideoPlayer implements VideoPlayer {
    /**
     * Static, so it is shared by every instance in the process: once any player sends the funnel
     * event, all others skip it until some instance's clearState resets it.
     */
    protected static boolean funnelReported;
    protected TextureView textureView = null;
    protected Uri dataUri;
    private Map<String, String> dataSourceHeaders;
    protected float playbackSpeed = 1.0f;
    protected int scaleType = 1;
    protected HapEngine engine;
    protected boolean sandboxed;
    protected String sourceTag;
    protected String licenseUrl;
    protected String provisionUrl;
    protected String mediaTitle;
    protected String dataSource;
    protected long startTimeMs;
    protected boolean firstFrameRendered;
    protected boolean prepared;
    protected boolean preparing;
    protected boolean reportingVideo;
    protected final Context appContext;
    protected long seekPositionMs;
    protected boolean sourceChanged;
    protected Surface surface = null;
    protected String lastProvisionUrl;
    protected Handler mainHandler = null;
    /**
     * The queued delayed start report. scheduleReport keeps at most one queued at a time, and
     * clearState cancels it.
     */
    protected Runnable pendingReport = null;
    /**
     * Delays in milliseconds before a start report that got no first-frame or error report is
     * sent: 3000 normally, 5000 when drmEnabled is set.
     */
    private final int normalReportDelay = 3000;
    private final int drmReportDelay = 5000;

    public final String planVersionKey = "planVersionCode";
    public final String playerTypeKey = "playerType";
    private final String playStatusKey = "playStatus";
    public final String playerMarkKey = "playerMark";
    private final String urlTypeKey = "urlType";
    private final String durationKey = "duration";
    public final String cacheSizeKey = "cacheSize";
    private final String firstFrameTimeKey = "firstFrameTime";
    private final String errorMainTypeKey = "error_maintype";
    private final String errorTypeKey = "error_type";
    private final String errorUrlKey = "error_url";

    /**
     * playStatus values: "2" on start, "1" on first frame, "0" on error.
     */
    private final String statusSuccess = "1";
    private final String statusFailure = "0";
    private final String statusStart = "2";
    protected boolean playerCreateReported = false;
    protected boolean firstFrameReported = false;
    protected Runnable timeoutTask = null;
    protected int retryCount = -1;
    /**
     * Returned by isCompleted. Every updateState call sets it back to false.
     */
    protected boolean rendering = false;
    protected boolean stopped = false;
    protected boolean released = false;
    private boolean pendingStart;
    /**
     * playerState is the current state number. targetState is the state the last public call asked
     * for, and getErrorCode exposes it.
     */
    private int playerState = 0;
    private int targetState = 0;
    /**
     * Toggled only through setSoundMuted, which calls applyLooping only when the value changes.
     */
    private boolean looping = false;
    private boolean muted;
    private boolean autoPlay;
    private int videoWidth;
    private int videoHeight;

    private Map<String, String> statisticsParams;
    private VideoPlayerListener eventListener;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private final AudioManager audioManager;
    private final String isDrmKey = "is_drm";
    private final String drmSrcKey = "drm_src";
    private final String licenseUrlKey = "license_url";
    private final String provisionUrlKey = "provision_url";
    protected boolean drmEnabled = false;

    /**
     * Keeps the application context of the given context, not the context itself, and looks up the
     * audio service once for all focus requests.
     */
    protected BaseVideoPlayer(Context context, HapEngine engine, boolean sandboxed) {
        this.engine = engine;
        this.sandboxed = sandboxed;
        this.appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        this.released = false;
    }

    @Override
    public abstract long getDuration();

    /**
     * Returns the rendering flag, which updateState clears on every call.
     */
    @Override
    public boolean isCompleted() {
        return rendering;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Does nothing without a source. Otherwise it runs setFullscreen(false), which prepares
     * without asking for audio focus when the state allows it, and sets targetState to 2.
     */
    @Override
    public final void stop() {
        if (dataUri == null) {
            return;
        }
        setFullscreen(false);
    }

    /**
     * Writes only when drmEnabled is set, and then otherParams must not be null. Missing values
     * become empty strings so every DRM key is present.
     */
    private void addDrmParams(HashMap<String, String> otherParams) {
        if (drmEnabled) {
            otherParams.put(isDrmKey, "true");
            otherParams.put(drmSrcKey, dataUri != null ? dataUri.toString() : "");
            otherParams.put(licenseUrlKey, licenseUrl != null ? licenseUrl.toString() : "");
            otherParams.put(provisionUrlKey, provisionUrl != null ? provisionUrl : "");
        }
    }

    /**
     * Adds the provision URL only the first time one is seen or when it differs from
     * lastProvisionUrl, then records it. Repeat reports with the same URL leave it out. Example:
     * last empty, provisionUrl "a" adds "a"; a second report with "a" adds nothing; after
     * setTitle("b") the next report adds "b".
     */
    private void addProvisionUrlParams(HashMap<String, String> otherParams) {
        if (drmEnabled) {
            if (TextUtils.isEmpty(lastProvisionUrl) && !TextUtils.isEmpty(provisionUrl)) {
                otherParams.put(provisionUrlKey, provisionUrl);
                lastProvisionUrl = provisionUrl;
            }

            if (!TextUtils.isEmpty(lastProvisionUrl) && !TextUtils.isEmpty(provisionUrl) && !lastProvisionUrl.equals(provisionUrl)) {
                otherParams.put(provisionUrlKey, provisionUrl);
                lastProvisionUrl = provisionUrl;
            }
        }
    }

    /**
     * Resets the timing, clears reportingVideo so scheduleReport accepts reports again, and queues
     * a status-2 report. If reportFirstFrame or reportError runs before the delay ends, their
     * immediate report replaces this queued one. If the delay ends first, startTimeMs becomes -1,
     * so the later first-frame and error reports are dropped.
     */
    protected void reportVideoStart(HashMap<String, String> otherParams) {
        startTimeMs = System.currentTimeMillis();
        reportingVideo = false;
        firstFrameRendered = false;
        recordTimestamp("videoStart");
        HashMap<String, String> params = new HashMap<>();
        params.put(isDrmKey, String.valueOf(drmEnabled));
        addProvisionUrlParams(otherParams);
        params.put(playStatusKey, statusStart);
        params.put(errorUrlKey, dataUri != null ? dataUri.toString() : "");
        // Caller entries go in last, so they override the status, DRM and URL keys set above.
        if (otherParams != null && otherParams.size() > 0) {
            params.putAll(otherParams);
        }
        if (isPreloadTest())
            Log.w("Player",
                    "  VIDEOTEST_PRELOAD  countStartTime  cacheSize : " + (otherParams != null && otherParams.containsKey(cacheSizeKey) ? otherParams.get(cacheSizeKey) : " otherParams no VIDEO_CACHE_SIZE"));
        scheduleReport(true, params);
    }

    /**
     * Runs at most once per start: the guard fails once startTimeMs is -1, and this method sets it
     * to -1 after reading it. Example: started at 10000 and called at 10850 gives firstFrameTime
     * "850"; a getDuration of 12500 gives duration "12.5".
     */
    protected void reportFirstFrame(HashMap<String, String> otherParams) {
        if (firstFrameRendered || startTimeMs == -1) {
            return;
        }
        // The first frame counts as a funnel success only if player creation was flagged and no
        // funnel first-frame result has been recorded yet.
        if (playerCreateReported && !firstFrameReported) {
            firstFrameReported = true;
            reportFunnel("1", "0", "", null);
        }
        HashMap<String, String> params = new HashMap<>();
        final String firstFrameTime = String.valueOf(System.currentTimeMillis() - startTimeMs);
        params.put(firstFrameTimeKey, firstFrameTime);
        startTimeMs = -1L;
        params.put(isDrmKey, String.valueOf(drmEnabled));
        addProvisionUrlParams(otherParams);
        params.put(playStatusKey, statusSuccess);
        params.put(durationKey, getDuration() / 1000.0f + "");
        if (otherParams != null && otherParams.size() > 0) {
            params.putAll(otherParams);
        }
        if (isPreloadTest())
            Log.w("Player", "  VIDEOTEST_PRELOAD  countRenderedFirstFrame  firstFrameTime : " + firstFrameTime);
        scheduleReport(false, params);
    }

    /**
     * Setting firstFrameRendered blocks any later reportFirstFrame and keeps reportUserExit quiet.
     * The report is sent only while the start timing is still open, so an error after the first
     * frame or after the delayed start report is not reported.
     */
    protected void reportError(HashMap<String, String> otherParams, int what, int extra) {
        firstFrameRendered = true;
        if (startTimeMs != -1) {
            HashMap<String, String> params = new HashMap<>();
            params.put(errorMainTypeKey, "" + what);
            params.put(errorTypeKey, "" + extra);
            params.put(errorUrlKey, dataUri != null ? dataUri.toString() : "");
            startTimeMs = -1L;
            addDrmParams(otherParams);
            params.put(playStatusKey, statusFailure);
            if (otherParams != null && otherParams.size() > 0) {
                params.putAll(otherParams);
            }
            // Passes the full error params to the funnel as failure 1001, which reportFunnel
            // merges into its accumulated parameters.
            if (playerCreateReported && !firstFrameReported) {
                reportFunnel("0", String.valueOf(1001),
                        "Player error before video first frame", params);
            }
            scheduleReport(false, params);
        }
    }

    /**
     * Once a report has been sent, reportingVideo drops every later one until reportVideoStart or
     * clearState clears the flag. The handler is created lazily on the main looper, and any queued
     * start report is cancelled first so only one stays pending.
     */
    private void scheduleReport(boolean delay, final HashMap<String, String> otherParams) {
        if (reportingVideo) {
            Log.w("Player", "prepareReportVideoParams mIsReportVideo is true.");
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (pendingReport != null) {
            mainHandler.removeCallbacks(pendingReport);
            pendingReport = null;
        }
        if (delay) {
            pendingReport = new Runnable() {
                public void run() {
                    startTimeMs = -1;
                    sendReport(otherParams);
                }
            };
            // drmEnabled picks the longer delay.
            if (!drmEnabled) {
                mainHandler.postDelayed(pendingReport, normalReportDelay);
            } else {
                mainHandler.postDelayed(pendingReport, drmReportDelay);
            }

        } else {
            sendReport(otherParams);
        }
    }

    /**
     * Marks reportingVideo even when the map or engine is null or no statistics provider exists,
     * so a skipped send still blocks later reports. It adds app package, version and URL type into
     * the passed map itself before sending the "video_play" event.
     */
    private void sendReport(HashMap<String, String> otherParams) {
        reportingVideo = true;
        if (otherParams != null && engine != null) {
            StatisticsReporter stats = ProviderManager.getDefault().getProvider("statistics");
            if (stats != null) {
                AppInfo appInfo2 =
                        engine != null ? engine.getApplicationContext().getAppInfo() : null;
                String packageName = appInfo2 != null ? appInfo2.getPackage() : "";
                otherParams.put("rpk_version",
                        appInfo2 != null ? "" + appInfo2.getVersionCode() : "");
                otherParams.put("rpk_package", packageName);
                otherParams.put(urlTypeKey, getUrlType(dataUri));
                stats.reportEventParams(packageName, "", "video_play", otherParams);
            }
        }
    }

    /**
     * If no provider is registered, funnelReported stays false, so a later call can still send.
     * statisticsParams gathers the timestamps from recordTimestamp, the current playerState and
     * the caller's entries, which overwrite equal keys.
     */
    private void reportFunnel(String success, String errorCode, String errorMessage,
                              Map<String, String> params) {
        if (funnelReported) {
            return;
        }
        org.brivirel.j.VideoLaunchFunnelStatistics routerStatisticsListener =
                ProviderManager.getDefault().getProvider("launch_video_funnel_statistics");
        if (routerStatisticsListener != null) {
            AppInfo appInfo2 =
                    engine != null ? engine.getApplicationContext().getAppInfo() : null;
            String packageName = appInfo2 != null ? appInfo2.getPackage() : "";

            if (statisticsParams == null) {
                statisticsParams = new HashMap<>();
            }
            statisticsParams.put("playerState", String.valueOf(getPlayerState()));
            if (params != null) {
                for (String key : params.keySet()) {
                    statisticsParams.put(key, params.get(key));
                }
            }
            routerStatisticsListener.recordRouterEvent("firstFrame", packageName, success, errorCode,
                    errorMessage, statisticsParams);
            funnelReported = true;
        }
    }

    /**
     * Stores wall-clock milliseconds under the anchor name, only while player creation is flagged.
     * A repeated anchor overwrites the earlier time.
     */
    private void recordTimestamp(String anchor) {
        if (!playerCreateReported) {
            return;
        }
        if (statisticsParams == null) {
            statisticsParams = new HashMap<>();
        }
        statisticsParams.put(anchor, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Sends funnel failure 2001 only if creation was flagged and neither a first frame nor an
     * error (reportError sets firstFrameRendered) has been seen. The stored page exit way goes
     * along as a parameter.
     */
    private void reportUserExit() {
        if (playerCreateReported && !firstFrameReported && !firstFrameRendered) {
            int pageExitWay = AppPrefs.getPageExitWay(appContext);
            Map<String, String> params = new HashMap<>();
            params.put("pageExitWay", String.valueOf(pageExitWay));
            reportFunnel("0", String.valueOf(2001),
                    "User exit before video first frame", params);
        }
    }

    /**
     * ExoPlayer's inferContentType returns 0, 1 and 2 for DASH, SmoothStreaming and HLS. For
     * anything else the URI path is matched by suffix, ignoring case. Example: path "/v/Clip.MP4"
     * lowercases to "/v/clip.mp4" and yields "mp4". The query string is not part of the path. A
     * null URI or no match yields "".
     */
    public static String getUrlType(Uri uri) {
        String urlType = "";
        if (uri != null) {
            try {
                int contentType = Util.inferContentType(uri);
                switch (contentType) {
                    case 0:
                        urlType = "dash";
                        break;
                    case 1:
                        urlType = "ss";
                        break;
                    case 2:
                        urlType = "hls";
                        break;
                    default:
                        break;
                }
                if (TextUtils.isEmpty(urlType)) {
                    String lastPathSeg = uri.getPath();
                    if (!TextUtils.isEmpty(lastPathSeg)) {
                        lastPathSeg = lastPathSeg.toLowerCase(Locale.US);
                        if (lastPathSeg.endsWith(".flv")) {
                            urlType = "flv";
                        } else if (lastPathSeg.endsWith(".mp4")) {
                            urlType = "mp4";
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("Player", "getUrlType error.");
            }
        }
        return urlType;
    }

    /**
     * Cancels the queued start report and drops the handler, which is recreated lazily. It resets
     * all report flags, including the static funnelReported, which lets every instance send the
     * funnel event again. statisticsParams is emptied but kept.
     */
    private void clearState() {
        if (mainHandler != null && pendingReport != null) {
            mainHandler.removeCallbacks(pendingReport);
        }
        mainHandler = null;
        pendingReport = null;
        this.firstFrameRendered = false;
        startTimeMs = -1L;
        this.reportingVideo = false;
        playerCreateReported = false;
        firstFrameReported = false;
        timeoutTask = null;
        funnelReported = false;
        if (statisticsParams != null) {
            statisticsParams.clear();
        }
    }

    @Override
    public void onStop() {
        clearState();
    }

    /**
     * The exit funnel event must go out before clearState, which resets the flags reportUserExit
     * checks.
     */
    @Override
    public void onPause() {
        reportUserExit();
        clearState();
    }

    @Override
    public void onResume() {
    }

    @Override
    public final void setFullscreen(boolean enable) {
        if (dataUri == null) {
            return;
        }
        // States 0, -1 and 5, a changed source, or the preparing flag allow a new prepare. State 1
        // is set before doPrepare, so isPreparedState is false while it runs.
        if (playerState == 0 || playerState == -1 || playerState == 5 || sourceChanged
                || preparing) {
            sourceChanged = false;
            updateState(1);
            doPrepare(enable);
            if (enable) {
                requestAudioFocus();
            }
            if (textureView != null) {
                textureView.requestLayout();
                textureView.invalidate();
            }
        } else {
            Log.w("Player", "prepare ignore");
        }
        if (enable) {
            targetState = 3;
        } else {
            targetState = 2;
        }
    }

    @Override
    public final void resume() {
        if (dataUri == null) {
            Log.w("Player", "start play fail,the datasource is null");
            return;
        }
        if (playerState == 0 || playerState == -1 || playerState == 5 || sourceChanged
                || preparing) {
            setFullscreen(true);
        } else {
            if (isPreparedState()) {
                if (playerState == 6) {
                    setStartPosition(0);
                }
                requestAudioFocus();
                doStart();
                updateState(3);
            } else {
                pendingStart = true;
            }
        }
        targetState = 3;
    }

    @Override
    public final void destroy() {
        if (dataUri == null) {
            Log.w("Player", "pause play fail,the datasource is null");
            return;
        }
        pendingStart = false;
        if (isBuffering() || playerState == 2) {
            abandonAudioFocus();
            doPause();
            updateState(4);
        }
        targetState = 4;
    }

    @Override
    public final void attachView() {
        abandonAudioFocus();
        updateState(5);
        doStop();
        this.stopped = false;
        targetState = 5;
        sourceChanged = false;
    }

    @Override
    public void detachView() {
        this.released = true;
        abandonAudioFocus();
        doRelease();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            TextureView.SurfaceTextureListener listener =
                    textureView.getSurfaceTextureListener();
            if (listener instanceof SurfaceTextureListenerWrapper) {
                SurfaceTextureListenerWrapper wrapper =
                        (SurfaceTextureListenerWrapper) listener;
                listener = wrapper.wrappedListener;
            }
            textureView.setSurfaceTextureListener(listener);
            textureView = null;
        }
        eventListener = null;
        targetState = 0;
        updateState(0);
        sourceChanged = false;
    }

    @Override
    public void setSource(Uri sourceUri) {
        setDataSource(sourceUri, null);
    }

    @Override
    public void setMediaId(String serverUrl) {
        this.licenseUrl = serverUrl;
    }

    @Override
    public String getSourceUrl() {
        return this.licenseUrl;
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(provisionUrl) && TextUtils.isEmpty(lastProvisionUrl)) {
            lastProvisionUrl = provisionUrl;
        }

        if (!TextUtils.isEmpty(provisionUrl) && !TextUtils.isEmpty(lastProvisionUrl) && !provisionUrl.equals(lastProvisionUrl)) {
            lastProvisionUrl = provisionUrl;
        }
        this.provisionUrl = title;
    }

    @Override
    public void setPictureInPicture(boolean val) {
        this.drmEnabled = val;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        this.autoPlay = visible;
        if (dataUri != null && visible && (playerState == 0 || playerState == -1)) {
            setFullscreen(true);
        }
    }

    @Override
    public Uri getSourceUri() {
        return this.dataUri;
    }

    @Override
    public int getPlayerState() {
        return this.playerState;
    }

    @Override
    public void setVideoScaleType(int value) {
        this.playerState = value;
    }

    @Override
    public int getErrorCode() {
        return this.targetState;
    }

    @Override
    public boolean isBuffering() {
        return isPreparedState() && playerState == 3;
    }

    @Override
    public final void setStartPosition(long seekWhenPreparedMs) {
        if (isPreparedState()) {
            seekInternal(seekWhenPreparedMs);
        } else {
            this.seekPositionMs = seekWhenPreparedMs;
        }
    }

    @Override
    public void setDataSource(Uri sourceUri, Map<String, String> headers) {
        // Compares references, so a different Uri object with the same text counts as a change.
        sourceChanged = this.dataUri != sourceUri;
        this.dataUri = sourceUri;
        this.dataSourceHeaders = headers;
        this.seekPositionMs = 0L;
        recordTimestamp("setDataSource");
        if (dataUri != null && sourceChanged) {
            attachView();
        }
        if (dataUri != null && autoPlay) {
            setFullscreen(true);
        }
    }

    @Override
    public void setCaptionPath(String sourcePath) {
        this.dataSource = sourcePath;
    }

    @Override
    public void setPlayerListener(VideoPlayerListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.sourceTag = userAgent;
    }

    @Override
    public String getCacheKey() {
        return this.sourceTag;
    }

    @Override
    public void setSoundMuted(boolean isMuted) {
        if (looping == isMuted) {
            return;
        }
        looping = isMuted;
        applyLooping(isMuted);
    }

    @Override
    public void setBackgroundPlayback(boolean playInBackground) {
        this.muted = playInBackground;
        applyMute(playInBackground);
    }

    public boolean isMuted() {
        return this.muted;
    }

    @Override
    public boolean isPrepared() {
        return isPreparedState() && getDuration() > 0;
    }

    @Override
    public void setTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            return;
        }
        this.textureView = textureView;
        if (this.textureView == null) {
            setSurface((Surface) null);
        } else {
            TextureView.SurfaceTextureListener listener =
                    this.textureView.getSurfaceTextureListener();
            // Unwraps any earlier wrapper so wrappers never nest and detachView can restore the
            // original listener.
            if (listener instanceof SurfaceTextureListenerWrapper) {
                SurfaceTextureListenerWrapper wrapper =
                        (SurfaceTextureListenerWrapper) listener;
                listener = wrapper.wrappedListener;
            }
            this.textureView.setSurfaceTextureListener(
                    new SurfaceTextureListenerWrapper(textureView, listener));
            SurfaceTexture texture = null;
            // If the texture already exists, the Surface is made now. Otherwise the wrapper makes
            // it in onSurfaceTextureAvailable.
            if (this.textureView.isAvailable()) {
                texture = this.textureView.getSurfaceTexture();
            }
            if (texture != null) {
                Surface surface = new Surface(texture);
                setSurface(surface);
            }
        }
    }

    void setSurface(Surface surface) {
        // Runs when no Surface is held or the new one differs. The previous Surface is released
        // only after attachSurface has handed the engine the new one, and never when it is the
        // same object.
        if (this.surface == null || !Objects.equals(surface, this.surface)) {
            Surface previous = this.surface;
            attachSurface(surface);
            this.surface = surface;
            if (previous != null && previous != surface) {
                previous.release();
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return this.videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    /**
     * Flags funnel tracking and restarts a 3000 ms timeout. If no funnel result has been sent when
     * it fires, failure 1000 goes out. If one was sent, reportFunnel's once flag makes the timeout
     * do nothing. Passing false leaves any queued timeout in place, but its run checks the flag.
     */
    public void setPlayerCreateReport(boolean isFunnelPlayerCreate) {
        this.playerCreateReported = isFunnelPlayerCreate;
        if (isFunnelPlayerCreate) {
            recordTimestamp("playerCreate");
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            if (timeoutTask != null) {
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            // Reports a funnel failure if no first frame arrives in time
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (playerCreateReported) {
                        reportFunnel("0", String.valueOf(1000), "Other reasons", null);
                    }
                }
            };
            mainHandler.postDelayed(timeoutTask, 3000);
        }
    }

    /**
     * Returns false without asking while muted. The focus listener is created once and reused so
     * abandonAudioFocus can release it with the same object. Returns true only if the request is
     * granted.
     */
    boolean requestAudioFocus() {
        if (isMuted()) {
            return false;
        }
        if (audioFocusListener == null) {
            audioFocusListener = focusChange -> dispatchAudioFocus(focusChange);
        }
        int result =
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Moves focus handling onto the background executor instead of the thread the callback arrives
     * on.
     */
    private void dispatchAudioFocus(int focusChange) {
        BackgroundExecutor.getInstance().execute(() -> handleAudioFocusChange(focusChange));
    }

    /**
     * The listener is read once into a local, because detachView may clear the field. Transient
     * and permanent loss both reach the listener as AUDIOFOCUS_LOSS. Other changes, such as loss
     * that allows ducking, are ignored.
     */
    private void handleAudioFocusChange(int focusChange) {
        VideoPlayerListener listener = eventListener;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (listener != null) {
                    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (listener != null) {
                    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if focus was never requested, since the listener is created only there.
     */
    void abandonAudioFocus() {
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * The side effects run even when the state is unchanged; only the listener notification
     * depends on a change. In state 2 it resizes the texture buffer, applies any stored seek, then
     * starts if resume left a pending start. States -1 and 6 also become the target.
     */
    protected void updateState(int state) {
        boolean updated = false;
        if (this.playerState != state) {
            updated = true;
        }
        this.playerState = state;
        if (state == 2) {
            if (videoWidth != 0 && videoHeight != 0 && this.textureView != null
                    && this.textureView.getSurfaceTexture() != null) {
                this.textureView.getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
                this.textureView.requestLayout();
            }
            // The stored seek is cleared after use, so a later return to state 2 does not seek
            // again.
            if (seekPositionMs > 0) {
                seekInternal(seekPositionMs);
                this.seekPositionMs = 0L;
            }
            if (pendingStart) {
                requestAudioFocus();
                doStart();
                this.pendingStart = false;
            }
        }
        if (state == -1 || state == 6) {
            this.targetState = state;
        }
        if (updated) {
            notifyStateChanged(state);
        }
        if (rendering) {
            this.rendering = false;
        }
        // stopped is cleared in states 0, -1, 5 and 6.
        if (state == 0 || state == -1 || state == 5 || state == 6) {
            this.stopped = false;
        }
    }

    /**
     * A missing listener is only logged, which is what happens for the state-0 change in
     * detachView.
     */
    private void notifyStateChanged(int state) {
        if (this.eventListener != null) {
            this.eventListener.onPlayerStateChanged(this, state);
        } else {
            Log.w("Player", "notifyStateChanged mEventListener is null.");
        }
    }

    protected void notifyError(int what, int extra, HashMap<String, Object> errorParam) {
        if (this.eventListener != null) {
            eventListener.onError(this, what, extra, errorParam);
        }
    }

    protected void notifyBufferLevelChange(String path, String segType, int quality,
                                           HashMap<String, Object> extraInfo) {
        if (this.eventListener != null) {
            eventListener.onBufferLevelChange(path, segType, quality, extraInfo);
        }
    }

    /**
     * Resizes the texture buffer only when a view exists and the size changed. The size is still
     * stored and the listener is told on every call.
     */
    protected void setVideoSize(int width, int height) {
        if (textureView != null && (videoWidth != width || videoHeight != height)) {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (texture != null) {
                texture.setDefaultBufferSize(width, height);
            }
            textureView.requestLayout();
        }
        videoWidth = width;
        videoHeight = height;
        notifyVideoSizeChanged(width, height);
    }

    private void notifyVideoSizeChanged(int width, int height) {
        if (this.eventListener != null) {
            this.eventListener.onVideoSizeChanged(this, width, height);
        } else {
            Log.w("Player", "notifyVideoSizeChanged mEventListener is null.");
        }
    }

    protected void notifyLoadingChanged(boolean isLoading, int startOrEnd, int what) {
        if (this.eventListener != null) {
            eventListener.onLoadingChanged(this, isLoading, startOrEnd, what);
        }
    }

    /**
     * Counts any state other than -1, 0, 1 and 5 as prepared, including 2, 3, 4 and 6.
     */
    public boolean isPreparedState() {
        int state = this.playerState;
        return state != -1 && state != 0 &&
                state != 1 && state != 5;
    }

    /**
     * Always false here, so the preload log lines in the report methods stay off unless a subclass
     * overrides it.
     */
    protected boolean isPreloadTest() {
        return false;
    }

    /**
     * Called only in a prepared state: from setStartPosition, from the state-2 branch of
     * updateState, and from resume for state 6.
     */
    protected abstract void seekInternal(long val);

    protected abstract void attachSurface(Surface attachGLView);

    protected abstract void applyMute(boolean playInBackground);

    protected abstract void doStop();

    protected abstract void doPause();

    protected abstract void doStart();

    protected abstract void applyLooping(boolean isMuted);

    /**
     * Called from setFullscreen after the state is set to 1. It gets true on the resume and
     * autoPlay paths and false from stop().
     */
    protected abstract void doPrepare(boolean enable);

    protected abstract void doRelease();

    // Forwards texture events to the view's original listener and attaches a surface once available
    private class SurfaceTextureListenerWrapper implements TextureView.SurfaceTextureListener {
        /**
         * The view's listener from before wrapping. It gets every callback first and is restored
         * when the player lets go of the view.
         */
        private TextureView.SurfaceTextureListener wrappedListener;
        private TextureView textureView;

        SurfaceTextureListenerWrapper(TextureView textureView, TextureView.SurfaceTextureListener wrappedListener) {
            this.textureView = textureView;
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (wrappedListener != null) {
                wrappedListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }
            if (surface == null) {
                BaseVideoPlayer.this.setSurface(new Surface(surfaceTexture));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (wrappedListener != null) {
                wrappedListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.w("Player", logPrefix + "onSurfaceTextureDestroyed start  ");
            if (wrappedListener != null) {
                boolean isDestroyed = wrappedListener.onSurfaceTextureDestroyed(surfaceTexture);
                Log.w("Player", logPrefix + "onSurfaceTextureDestroyed   destroy : " + isDestroyed);
                if (isDestroyed && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (this.textureView != null) {
                        this.textureView.setSurfaceTextureListener(this.wrappedListener);
                    }
                    this.textureView = null;
                    this.wrappedListener = null;
                }
                return isDestroyed;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (wrappedListener != null) {
                wrappedListener.onSurfaceTextureUpdated(surface);
            }
        }
    }

    /**
     * Static and mutable. It prefixes the surface-destroy log lines.
     */
    public static String logPrefix = "  PRELOAD_VIDEO_2_PLAYER  ";

    // The contract's start, pause, seekTo and reset: their bodies stand above under resume()
    // (start), destroy() (pause), setStartPosition (seek) and attachView() (stop); reset stops and
    // drops the source.
    @Override
    public void start() {
        resume();
    }

    @Override
    public void pause() {
        destroy();
    }

    @Override
    public void seekTo(long position) {
        setStartPosition(position);
    }

    @Override
    public void reset() {
        attachView();
        // Clearing the source after the stop leaves dataUri null, so resume, destroy, stop and
        // setFullscreen return early until a new source is set. The stored seek position is also
        // zeroed.
        setDataSource(null, null);
    }
}
