/*
 * Adapts the SDK's player interface onto a VendorExoPlayer, turning each call into engine calls
 * plus base-class bookkeeping. The constructor builds the track selector, an optional buffering
 * controller, a bandwidth meter and the engine, and registers a PlayerEventListener that shares
 * mediaInfo and playerCore with the base class. Data-source methods only build a VendorMediaSource
 * through prepareMediaSource, either from a DASH manifest or from a MediaItem. prepareAsync then
 * hands that source to the engine, so a source must be set first; setSourceUrl does both steps.
 * Transport calls such as start, pause and seek change the engine, notify the listener and report
 * a PlayCMD through dispatchCommand. The wake lock and keep-screen-on state are shared through
 * setStayAwake and updateKeepScreenOn.
 */
package com.vivo.playersdk.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.VendorExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.VendorMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.source.dash.manifest.VendorBaseUrl;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.BasePlayerImpl;
import com.vivo.playersdk.player.factory.PlayerFactory;
import com.vivo.playersdk.player.custom.CustomBandwidthMeter;
import com.vivo.playersdk.player.custom.CustomLoadControl;
import com.vivo.playersdk.player.custom.CustomTrackSelection;
import com.vivo.playersdk.player.custom.CustomTrackSelector;
import com.vivo.playersdk.player.listener.ExportTransferListener;
import com.vivo.playersdk.player.listener.PlayerEventListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

public class ExoPlayerImpl extends BasePlayerImpl {
    private static final String TAG = "ExoPlayerImpl";
    private Context appContext;
    /**
     * The engine every getter and command goes through; the constructor assigns it and no shown
     * code clears it.
     */
    private VendorExoPlayer player;
    private PlayerEventListener playerListener;
    private SurfaceHolder surfaceHolder;
    private PowerManager.WakeLock wakeLock = null;
    private boolean stayAwake;
    private boolean screenOnWhilePlaying;
    /**
     * Stays null unless params ask for the custom load control; every buffer-tuning method below
     * then does nothing.
     */
    private CustomLoadControl loadControl;
    private CustomBandwidthMeter bandwidthMeter;
    /**
     * Set by initPlayer; prepareAsync checks it so the engine is initialised lazily on first
     * prepare.
     */
    private boolean initialized;
    private MediaSource.Factory mediaSourceFactory;
    /**
     * Built by prepareMediaSource and read by prepareAsync, so a data-source method has to run
     * before prepare.
     */
    private VendorMediaSource mediaSource;
    private TrackSelector trackSelector;
    private MediaItem mediaItem;
    /**
     * True from setSourceUrl until reset or release; while it is set, pause leaves preloadEnabled
     * untouched.
     */
    private boolean opening = false;

    public ExoPlayerImpl(Context context, PlayerParams params, Constants.PlayerType type) {
        // Without params the base class gets a fixed application id instead of one from the
        // caller.
        super(context, type, params != null ? params.appId() : "com.vivo.popcorn");
        appContext = context.getApplicationContext();
        settings.applyParams(params);
        RenderersFactory renderersFactory = PlayerFactory.createRenderersFactory(appContext, false);
        // The custom selector gets the first-chunk, initial-format and minimum-duration settings
        // from params; otherwise a default selector is used.
        if (params != null && params.isUseCustomTrackSelector()) {
            trackSelector = new CustomTrackSelector(appContext,
                    params.isFirstChunkLow(), params.getInitFormat(),
                    params.getMinDuration());
        } else {
            trackSelector = new DefaultTrackSelector(appContext);
        }
        // Each params-derived flag passed to the builder falls back to false when params is null.
        VendorExoPlayer.Builder builder = new VendorExoPlayer.Builder(appContext).setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector).a(params != null && params.checkSurfaceTexture())
                .b(params != null && params.runInWorkThread());
        if (params != null && params.isUseCustomLoadControl()) {
            loadControl = createLoadControl();
            builder.setLoadControl(loadControl);
            // This call has to follow the assignment above, because applyPreloadMode returns early
            // while loadControl is null.
            applyPreloadMode(params.getPreloadMode());
        }
        if (params != null) {
            settings.setClearSurfaceSwitch(params.getClearSurfaceSwitch());
        }
        // The meter is not given to the builder; prepareMediaSource passes it to the media source
        // factory, so it measures the network loads of each source.
        bandwidthMeter = createBandwidthMeter();
        player = builder.build();
        // The listener is built after the engine, so the engine exists before any callback can
        // arrive.
        playerListener = new PlayerEventListener(this, mediaInfo, playerCore);
        player.addListener(playerListener);
    }

    /**
     * Changes only the engine; setPlayWhenReady also records the value in preloadEnabled.
     */
    public void applyPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    private void applyPlaybackParameters() {
        // Pitch stays at 1, so only the tempo changes. For example, a stored speed of 1.5 plays
        // faster at normal pitch.
        PlaybackParameters parameters = new PlaybackParameters(settings.getPlaybackSpeed(), 1);
        player.setPlaybackParameters(parameters);
    }

    private CustomLoadControl createLoadControl() {
        CustomLoadControl loadControl = new CustomLoadControl();
        // Buffer-level callbacks are moved onto the player thread with runOnPlayerThread before
        // notifyBufferLevel reports them.
        loadControl.setBufferChangedListener(new CustomLoadControl.BufferChangedListener() {
            @Override
            public void onBufferLevelChanged(final Constants.BufferLevelState levelState) {
                runOnPlayerThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inside the Runnable, this is the anonymous Runnable, so the logged
                        // identity is not the ExoPlayerImpl instance.
                        LogEx.d(TAG, "levelState = " + levelState  + " this = " + this);
                        notifyBufferLevel(levelState);
                    }
                });
            }
        });
        return loadControl;
    }

    private void applyPreloadMode(int mode) {
        if (loadControl == null) {
            return;
        }
        // The mode is stored before the range check, so getPreloadMode returns even a value that
        // sets no range.
        settings.setPreloadMode(mode);
        // Mode 0 keeps 3000 to 5000 ms buffered and mode 1 keeps 10000 to 20000 ms. Any other mode
        // leaves the current range unchanged.
        if (mode == 0) {
            loadControl.setBufferDurationRange(3000, 5000);
        } else if (mode == 1) {
            loadControl.setBufferDurationRange(10000, 20000);
        }
    }

    private CustomBandwidthMeter createBandwidthMeter() {
        CustomBandwidthMeter meter = new CustomBandwidthMeter();
        // Samples arrive on mainHandler, and each sample's bitrate is passed to the load control
        // so its buffer target follows measured bandwidth.
        meter.addEventListener(mainHandler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                if (loadControl != null) {
                    loadControl.adjustBufferForPlaybackUsWithBitrate(bitrate);
                }
            }
        });
        return meter;
    }

    @Override
    public String getAudioFormat() {
        // A missing format and an empty MIME type both give "unknown".
        if (player.getAudioFormat() == null) {
            return "unknown";
        }
        String s = player.getAudioFormat().sampleMimeType;
        return !TextUtils.isEmpty(s) ? s : "unknown";
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public long getBitrateEstimate() {
        if (bandwidthMeter != null) {
            return bandwidthMeter.getBitrateEstimate();
        }
        // Only reached without a meter; the constructor always creates one.
        return -1;
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public Object getCurrentManifest() {
        return player.getCurrentManifest();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public int getPreloadMode() {
        return settings.getPreloadMode();
    }

    @Override
    public boolean getSuspendBuffering() {
        if (bandwidthMeter != null) {
            return bandwidthMeter.getSuspendTransfer();
        }
        return false;
    }

    @Override
    public CustomTrackSelection getTrackSelection() {
        // Returns the selection held by the custom selector's factory, and null when the default
        // selector is in use. The cast requires that selector's factory to be a CustomFactory.
        if (trackSelector instanceof CustomTrackSelector) {
            CustomTrackSelection.CustomFactory customFactory =
                    (CustomTrackSelection.CustomFactory) ((CustomTrackSelector) trackSelector)
                            .getTrackSelectionFactory();
            return customFactory.getTrackSelection();
        }
        return null;
    }

    @Override
    public String getVideoFormat() {
        if (player.getVideoFormat() == null) {
            return "unknown";
        }
        String s = player.getVideoFormat().sampleMimeType;
        return !TextUtils.isEmpty(s) ? s : "unknown";
    }

    @Override
    public float getVideoFrameRate() {
        // Both a missing format and a rate of zero or below give -1, so callers have one value to
        // test for "no rate".
        if (player.getVideoFormat() == null) {
            return -1;
        }
        float rate = player.getVideoFormat().frameRate;
        if (rate <= 0) {
            return -1;
        }
        return rate;
    }

    @Override
    public void initPlayer() {
        LogEx.i(TAG, "initPlayer called " + " this = " + this);
        if (player != null) {
            // Adds the listener again on each call; resetBeforeInit removes it, so the two calls
            // are meant to be used as a pair.
            initialized = true;
            player.addListener(playerListener);
        }
    }

    @Override
    public boolean isAllowContinueBuffering() {
        if (loadControl == null) {
            // Without a custom load control, buffering is reported as allowed.
            return true;
        }
        return loadControl.isAllowBuffering();
    }

    @Override
    public boolean isLooping() {
        // Reports looping for both repeat modes, although setLooping itself only sets ONE or OFF.
        return player.getRepeatMode() == Player.REPEAT_MODE_ONE ||
                player.getRepeatMode() == Player.REPEAT_MODE_ALL;
    }

    @Override
    public boolean isPlaying() {
        // Derived from the event dispatcher's state, not the engine's. BUFFERING_START counts as
        // playing, so a stall during playback still reports true.
        Constants.PlayerState state = eventDispatcher.getState();
        return eventDispatcher.isStarted() ||
                state == Constants.PlayerState.STARTED ||
                state == Constants.PlayerState.RENDER_STARTED ||
                state == Constants.PlayerState.BEGIN_PLAY ||
                state == Constants.PlayerState.GOP_STARTED ||
                state == Constants.PlayerState.BUFFERING_START;
    }

    @Override
    public void pause() throws IllegalStateException {
        if (preloadEnabled) {
            // The listener is told first, and only when preloadEnabled is set.
            playerListener.onPause();
        }
        // setSourceUrl reads pendingPause, so a pause that arrives before the URL is set stops it
        // from starting playback.
        this.pendingPause = true;
        applyPlayWhenReady(false);
        // While a source is opening, only the engine is paused; preloadEnabled stays set, and
        // pendingPause keeps the open from starting playback.
        if (!opening) {
            setPlayWhenReady(false);
        }
        setStayAwake(false);
        // No PAUSE is dispatched after playback has completed, so that state stays as it is.
        if (eventDispatcher.getState() != Constants.PlayerState.PLAYBACK_COMPLETED) {
            dispatchCommand(Constants.PlayCMD.PAUSE);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (!initialized) {
            initPlayer();
        }
        playerListener.onPrepareAsync();
        // Starts at the stored bookmark and then clears it to 0, so a later prepare starts from
        // the beginning unless a new bookmark is set.
        player.setMediaSource(mediaSource, settings.getBookmarkPoint());
        settings.setBookmarkPoint(0L);
        player.prepare();
        dispatchCommand(Constants.PlayCMD.OPEN);
    }

    @Override
    public void release() {
        LogEx.i(TAG, "release called" + " this = " + this);
        if (bandwidthMeter != null) {
            // Lifts any suspension set with setSuspendBuffering before the engine is released.
            bandwidthMeter.setSuspendTransfer(false);
        }
        opening = false;
        // The surface is destroyed before the engine releases.
        player.destroySurface();
        player.release();
        playerListener.onRelease();
        setStayAwake(false);
    }

    @Override
    public void reset() {
        LogEx.i(TAG, "reset called" + " this = " + this);
        setStayAwake(false);
        // && binds tighter than ||: a switch of -1 defers to the global config, 1 always clears
        // the surface, and any other value keeps it.
        if (settings.getClearSurfaceSwitch() == -1 && PlaySDKConfig.getInstance().shouldClearSurface()
                || settings.getClearSurfaceSwitch() == 1) {
            player.setVideoSurface(null);
        }
        this.pendingPause = false;
        opening = false;
        // Moving to the default position before stop makes the next prepare start from there.
        player.seekToDefaultPosition();
        player.stop();
        playerListener.onReset();
        settings.reset();
        mediaInfo.reset();
        // Clears the track-select model held by the custom selection so that the next source does
        // not reuse it.
        if (trackSelector instanceof CustomTrackSelector) {
            CustomTrackSelection.CustomFactory customFactory =
                    (CustomTrackSelection.CustomFactory) ((CustomTrackSelector) trackSelector)
                            .getTrackSelectionFactory();
            CustomTrackSelection trackSelection = customFactory.getTrackSelection();
            if (trackSelection != null) {
                trackSelection.setTrackSelectModel(null);
            }
        }
    }

    @Override
    public void resetBeforeInit() {
        LogEx.i(TAG, "resetBeforeInit called " + " this = " + this);
        if (player != null) {
            // Detaches the listener and the surface; initPlayer adds the listener back.
            player.removeListener(playerListener);
            player.setVideoSurface(null);
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        LogEx.i(TAG, "seekTo, position: " + msec + " this = " + this);
        playerListener.onSeekTo();
        // msec is a position in milliseconds. The listener is notified before the engine seeks,
        // and SEEK is dispatched afterwards.
        player.seekTo(msec);
        dispatchCommand(Constants.PlayCMD.SEEK);
    }

    @Override
    public void setAdjustSeekOnlyOnce(boolean onlyOnce) {
        player.setAdjustSeekOnlyOnce(onlyOnce);
    }

    @Override
    public void setAllowContinueBuffering(boolean allowContinueBuffering) {
        if (loadControl != null) {
            loadControl.setAllowBuffering(allowContinueBuffering);
        }
    }

    @Override
    public void setBufferDurationRange(int minBufferDurationMs,
                                       int maxBufferDurationMs) {
        if (loadControl != null) {
            loadControl.setBufferDurationRange(minBufferDurationMs,
                    maxBufferDurationMs);
        }
    }

    @Override
    public void setBufferLevel(int level,
                               int durationMs) {
        if (loadControl != null) {
            loadControl.setBufferLevel(level, durationMs);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Builds the source without request headers and does not prepare; the caller still has to
        // call prepareAsync.
        openUrl(uri.toString());
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // The holder is kept so that updateKeepScreenOn can set the keep-screen-on flag on it.
        surfaceHolder = sh;
        setSurface(sh.getSurface());
    }

    @Override
    public void setExportTransferListener(ExportTransferListener listener) {
        if (bandwidthMeter != null) {
            bandwidthMeter.setExportTransferListener(listener);
        }
    }

    @Override
    public void setIsPreload(boolean isPreload) {
        player.setIsPreload(isPreload);
    }

    @Override
    public void setLooping(boolean looping) {
        // true repeats the current item, false turns repeating off.
        if (looping) {
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // preloadEnabled is read by setSourceUrl to decide whether to start playback as soon as
        // the source opens.
        this.preloadEnabled = playWhenReady;
        applyPlayWhenReady(playWhenReady);
    }

    @Override
    public void setPreloadMode(int mode) {
        applyPreloadMode(mode);
    }

    @Override
    public void setRetryWhenPreloadTimeOut(boolean retryWhenPreloadTimeOut) {
        player.setRetryWhenPreloadTimeOut(retryWhenPreloadTimeOut);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateKeepScreenOn();
    }

    @Override
    public void setSeekParameters(long earlierMs, long laterMs) {
        player.setSeekParameters(new SeekParameters(earlierMs, laterMs));
    }

    @Override
    public void setSilence(boolean silence) {
        if (silence) {
            // Silence overwrites any volume from setVolume, and turning silence off restores 1,
            // not the earlier volume.
            player.setVolume(0f);
        } else {
            player.setVolume(1f);
        }
    }

    @Override
    public void setSkipNonReferenceFrame(boolean skip) {
        player.setSkipNonReferenceFrame(skip);
    }

    @Override
    public void setSpeed(float speed) {
        // player speed doesn't allow 0.
        if (speed > 0) {
            // Both values are applied through applyPlaybackParameters, which onPlayerStart calls
            // again when playback starts.
            settings.setPlaybackSpeed(speed);
            applyPlaybackParameters();
        }
    }

    @Override
    public void setStopWorkWhenPause(boolean stopWorkWhenPause) {
        player.setStopWorkWhenPause(stopWorkWhenPause);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setSuspendBuffering(boolean suspend) {
        if (bandwidthMeter != null) {
            bandwidthMeter.setSuspendTransfer(suspend);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    @Override
    public void setVideoTrackEnabled(boolean videoTrackEnabled) {
        player.setVideoTrackEnabled(videoTrackEnabled);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // If the old lock was held, the new lock is acquired below so the held state carries over
        // to the new mode.
        boolean washeld = false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                washeld = true;
                wakeLock.release();
                LogEx.i(TAG, "mWakeLock.release() in setWakeMode " + " this = " + this);
            }
            wakeLock = null;
        }
        PowerManager powerManager =
                (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode, and the lock is tagged with the
        // class name.
        wakeLock = powerManager.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE,
                ExoPlayerImpl.class.getName());
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        if (washeld) {
            LogEx.i(TAG, "mWakeLock.acquire() in setWakeMode " + " this = " + this);
            wakeLock.acquire();
        }

    }

    @Override
    public void start() throws IllegalStateException {
        playerListener.onStart();
        this.pendingPause = false;
        // Starting after completion first moves back to the default position, so playback starts
        // over.
        if (eventDispatcher.getState() == Constants.PlayerState.PLAYBACK_COMPLETED) {
            player.seekToDefaultPosition();
        }
        applyPlayWhenReady(true);
        dispatchCommand(Constants.PlayCMD.START);
    }

    @Override
    public void stop() throws IllegalStateException {
        // Order: engine stop, STOP dispatch, listener notice, wake lock release, then stopTraffic.
        player.stop();
        dispatchCommand(Constants.PlayCMD.STOP);
        playerListener.onStop();
        setStayAwake(false);
        stopTraffic();
    }

    private void openUrl(String url) {
        prepareMediaSource(url, null);
    }

    @Override
    public void setDataSource(String url)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        openUrl(url);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws
            IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        prepareMediaSource(uri.toString(), headers);
    }

    @Override
    public void setSourceFd(FileDescriptor fd) {
    }

    @Override
    public void setSourceUrl(String url) {
        // Starts the one-call open path: mark the source as opening, notify the listener, set the
        // source, then prepare at once.
        opening = true;
        playerListener.onOpen();
        // Auto-play only when setPlayWhenReady(true) was called earlier and no pause came after
        // it.
        if (preloadEnabled && !pendingPause) {
            applyPlayWhenReady(true);
        }
        // Uses the headers already in settings; prepareMediaSource stores them back into settings
        // unchanged.
        prepareMediaSource(url, settings.getRequestProperties());
        prepareAsync();
    }

    public void setStayAwake(boolean stayAwake) {
        if (wakeLock != null) {
            // Acquires only when not held and releases only when held, so repeated calls with the
            // same value change nothing.
            if (stayAwake && !wakeLock.isHeld()) {
                wakeLock.acquire();
                LogEx.i(TAG, "mWakeLock.acquire() in stayAwake");
            } else if (!stayAwake && wakeLock.isHeld()) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
                LogEx.i(TAG, "mWakeLock.release() in stayAwake");
            }
        }
        // The flag is stored even without a wake lock, because updateKeepScreenOn depends on it.
        this.stayAwake = stayAwake;
        updateKeepScreenOn();
    }

    private void updateKeepScreenOn() {
        if (surfaceHolder != null) {
            // The screen is kept on only when both flags are true. Without a holder, as after
            // setSurface alone, nothing happens.
            surfaceHolder.setKeepScreenOn(this.screenOnWhilePlaying && this.stayAwake);
        }
    }

    @Override
    public void onPlayerStart() {
        // Speed is applied again when playback starts, so a value set before the engine was ready
        // takes effect.
        applyPlaybackParameters();
    }

    private void prepareMediaSource(String url, Map<String, String> headers) {
        mediaInfo.setPlayUrl(url);
        // The play URL changes with each source, but the original URL is kept from the first
        // source while it is non-empty.
        if (TextUtils.isEmpty(mediaInfo.getOriginalUrl())) {
            mediaInfo.setOriginalUrl(url);
        }
        // A null map, as passed by openUrl, is stored as it is.
        settings.setRequestProperties(headers);
        // A new factory is built for each source, so it reflects the current settings and request
        // headers.
        mediaSourceFactory = PlayerFactory.createMediaSourceFactory(appContext, settings, bandwidthMeter);
        DashManifest manifest = null;
        // In MPD mode a manifest cached in mediaInfo is used first; otherwise the stored MPD text
        // is parsed with url as its location.
        if (settings.isUseMpdContent()) {
            manifest = mediaInfo.getDashManifest();
            if (manifest == null) {
                DashManifestParser parser = new DashManifestParser();
                try {
                    manifest = parser.parse(Uri.parse(url), new ByteArrayInputStream(mediaInfo.getMpdContent().getBytes()));
                } catch (IOException e) {
                    // On a parse failure the manifest stays null, and the MediaItem path below is
                    // used instead.
                    e.printStackTrace();
                }
            }
        }
        // With a format index of 0, the first period, adaptation set, representation and base URL
        // are chosen. The cast requires the factory to be a DashMediaSource.Factory in MPD mode.
        if (manifest != null) {
            // The same index selects the period, adaptation set, representation and base URL.
            BaseUrl baseUrl = manifest.getPeriod(mediaInfo.getFormatIndex())
                    .adaptationSets.get(mediaInfo.getFormatIndex())
                    .representations.get(mediaInfo.getFormatIndex())
                    .baseUrls.get(mediaInfo.getFormatIndex());
            // Points the chosen base URL at url, so segments are loaded from the current play URL.
            VendorBaseUrl.setUrl(baseUrl, url);
            mediaSource = new VendorMediaSource(((DashMediaSource.Factory) mediaSourceFactory).createMediaSource(manifest));
        } else {
            // The MIME type and cache key from mediaInfo are used to build the MediaItem.
            mediaItem = PlayerFactory.createMediaItem(url, mediaInfo.getMimeType(), mediaInfo.getCacheKey());
            mediaSource = new VendorMediaSource(mediaSourceFactory.createMediaSource(mediaItem));
        }
        // The event listener also receives the media source's parse callbacks.
        mediaSource.setMediaInfoParseListener(playerListener);
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        return null;
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        return null;
    }

    @Override
    public void limitVideoMaxSize(int width, int height) {
    }

    @Override
    public void selectVideoTrack(VideoTrackInfo track) {
    }

    @Override
    public void selectAutoVideoTrack() {
    }

    @Override
    public void limitVideoMaxBitrate(float scale) {
    }

    @Override
    public void clearAllVideoLimit() {
    }
}
