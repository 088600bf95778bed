/*
 * Shared base for player implementations: the constructor builds a main-thread Handler, traffic
 * statistics, media info, settings, a PlayerCore and a MediaStateController, and most listener
 * setup and event reporting is passed on to that controller. openPlay is the entry point: it tells
 * the core about the request, optionally resolves a URL redirect, then calls startPlayback, which
 * applies the params to mediaInfo and settings, resets the dispatcher, runs the onPlayerStart hook
 * and hands the source to the subclass through setSourceFd or setSourceUrl. Traffic sampling
 * starts once playback begins and stops on error dispatch or stop calls, and its buffering-speed
 * samples come back through trafficListener to the dispatcher. Many interface methods here are
 * no-op defaults or fixed values for subclasses to override.
 */
package com.vivo.playersdk.player.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mediabase.proxy.ProxyInfoManager;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.UrlRedirectUtil;
import com.vivo.playersdk.core.PlayerCore;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.exoplayer.ExoPlayerImpl;
import com.vivo.playersdk.player.extra.TrafficStatics;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePlayerImpl implements IMediaPlayer {

    private String appId;
    private Constants.PlayerType playerType;
    protected Handler mainHandler;
    protected TrafficStatics trafficStatics;

    protected MediaStateController eventDispatcher;

    protected PlayerCore playerCore;
    protected PlayerMediaInfo mediaInfo;
    protected PlayerSettings settings;

    /**
     * Reported by pendingPause(); startPlayback clears it for each new playback, so any pause
     * request held by a subclass does not carry over.
     */
    protected boolean pendingPause = false;
    /**
     * Passed to playerCore.onOpenPlay on every openPlay; it starts false and only subclasses
     * change it.
     */
    protected boolean preloadEnabled = false;

    /**
     * A field initializer, so it already exists when the constructor hands it to TrafficStatics;
     * each buffering-speed sample becomes a dispatcher notification.
     */
    TrafficStatics.TrafficStaticsListener trafficListener = new TrafficStatics.TrafficStaticsListener() {

        @Override
        public void onBufferingSpeedUpdate(long velocity) {
            eventDispatcher.notifyBufferingSpeed(velocity);
        }
    };

    /**
     * Order matters: mainHandler must exist before TrafficStatics and the controller, which both
     * receive it, and playerCore before the controller. The Handler is bound to the context's main
     * looper, so everything posted to it runs on the main thread.
     */
    public BasePlayerImpl(Context context, Constants.PlayerType playerType, String appId) {
        this.playerType = playerType;
        this.appId = appId;
        this.mainHandler = new Handler(context.getMainLooper());
        this.trafficStatics = new TrafficStatics(context, mainHandler, trafficListener);
        this.mediaInfo = new PlayerMediaInfo();
        this.settings = new PlayerSettings();
        this.playerCore = new PlayerCore(appId);
        this.eventDispatcher = new MediaStateController(this, playerCore, mainHandler);
    }

    /**
     * Subclass hooks that load the media; startPlayback calls at most one of them per playback,
     * preferring a file descriptor over a URL.
     */
    protected abstract void setSourceUrl(String url);

    protected abstract void setSourceFd(FileDescriptor fd);

    /**
     * Hook run by startPlayback after params are applied and the dispatcher reset, but before any
     * source is set; it runs even when there turns out to be no source.
     */
    public void onPlayerStart() {

    }

    @Override
    public void replacePlayerParams(PlayerParams params) {

    }

    /**
     * Null params are ignored. The URL checked and passed on is mediaInfo's resolved one, which is
     * the proxy URL when proxy cache is on. If that URL is empty and no file descriptor is given,
     * it returns after onPlayerStart without setting any source.
     */
    protected void startPlayback(PlayerParams params) {
        if (params == null) {
            return;
        }

        LogEx.i("BasePlayerImpl", "PlayerState ---> onPlayerStart this = " + this);
        mediaInfo.applyParams(params);
        settings.applyParams(params);
        eventDispatcher.reset();
        pendingPause = false;

        onPlayerStart();

        if (TextUtils.isEmpty(mediaInfo.getPlayUrl()) && params.getFileDescriptor() == null) {
            return;
        }
        if (params.getFileDescriptor() != null) {
            setSourceFd(params.getFileDescriptor());
        } else {
            setSourceUrl(mediaInfo.getPlayUrl());
        }
    }

    @Override
    public void addLocalProxyListener(ILocalProxyListener listener) {
        eventDispatcher.setLocalProxyListener(listener);
    }

    @Override
    public void addPlayListener(IPlayerListener listener) {
        eventDispatcher.setPlayerListener(listener);
    }

    /**
     * The keyed form goes through the dispatcher's deferred setter, unlike the one-argument form
     * above.
     */
    @Override
    public void addPlayListener(IPlayerListener listener, String key) {
        eventDispatcher.setPlayerListenerDeferred(listener, key);
    }

    @Override
    public void addPlayerViewListener(IPlayerViewListener listener) {
        eventDispatcher.addViewListener(listener);
    }

    @Override
    public void addReportParams(Map<String, String> params) {
        playerCore.addReportParams(params);
    }

    @Override
    public String appId() {
        return appId;
    }

    /**
     * Returns the dispatcher's notifyInfo result for this category, code and payload.
     */
    public final boolean sendEvent(int category, int code, Map<String, String> payload) {
        return eventDispatcher.notifyInfo(category, code, payload);
    }

    @Override
    public void clearCachedPosition() {

    }

    @Override
    public void clearPlayerViewListener() {
        eventDispatcher.clearViewListeners();
    }

    @Override
    public void seekTo(long position, int format) throws IllegalStateException {

    }

    @Override
    public void selectMediaTrack(int type, int index) {

    }

    /**
     * Only clears dispatcher listeners; a subclass that stops a real player must do that work
     * itself.
     */
    public void stopPlayback() {
        eventDispatcher.resetListeners();
    }

    @Override
    public void initPlayer() {

    }

    @Override
    public void resetBeforeInit() {

    }

    @Override
    public void setBufferDurationRange(int min, int max) {

    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {

    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    @Override
    public void setExtractorDataSource(Context context, Uri uri) {

    }

    @Override
    public void setIsPreload(boolean isPreload) {

    }

    @Override
    public void setPreloadMode(int preloadMode) {

    }

    @Override
    public void setOnMediaInfoReportListener(OnMediaInfoReportListener listener) {

    }

    @Override
    public void setOnProxyCacheListener(OnProxyCacheListener listener) {

    }

    @Override
    public void setPlayerParams(PlayerParams params) {

    }

    @Override
    public void setRetryWhenPreloadTimeOut(boolean isRetry) {

    }

    @Override
    public void setSeekParameters(long back, long forward) {

    }

    @Override
    public void setStopWorkWhenPause(boolean isStop) {

    }

    @Override
    public void setSuperResolutionEnable(boolean enabled) {

    }

    public final void pauseDispatch() {
        eventDispatcher.notifyPrepared();
    }

    public final void releasePlayer() {
        eventDispatcher.notifyCompletion();
        trafficStatics.stop();
    }

    public final void resumePlayback() {
        eventDispatcher.notifySeekComplete();
    }

    @Override
    public long getBitrate() {
        return mediaInfo.getBitrate();
    }

    @Override
    public long getBufferedDuration() {
        return 0;
    }

    @Override
    public int getCurrentBufferedPercent() {
        return 0;
    }

    @Override
    public long getCachedPosition() {
        return 0;
    }

    /**
     * Inferred from the play URL in applyParams, or set later; never empty.
     */
    @Override
    public String getContainerFormat() {
        return mediaInfo.getContainerFormat();
    }

    @Override
    public String getAudioFormat() {
        return "unknown";
    }

    @Override
    public String getProxyUrl() {
        return null;
    }

    @Override
    public String getSharedThirdPartyUrl() {
        return null;
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return eventDispatcher.getState();
    }

    @Override
    public float getVideoFrameRate() {
        return -1;
    }

    /**
     * The constructor always creates playerCore; the null check covers subclasses that clear it.
     */
    @Override
    public MediaLoadingInfo getLoadingInfo() {
        if (playerCore != null) {
            return playerCore.getLoadingInfo();
        }
        return null;
    }

    @Override
    public Map<String, String> getMediaFirstFrameInfo() {
        if (playerCore != null) {
            return playerCore.getMediaFirstFrameInfo();
        }
        return null;
    }

    @Override
    public String getMediaInfo() {
        return mediaInfo.getMediaInfo();
    }

    @Override
    public String getMediaFormat(int mediaType, int selectionIndex) {
        return null;
    }

    @Override
    public HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int type) {
        return null;
    }

    @Override
    public int getMediaTrackCount(int mediaTrackType) {
        return 0;
    }

    @Override
    public String getPlayingVideoTitle() {
        return mediaInfo.getTitle();
    }

    /**
     * Fixed at 2, the same as PlayerSettings' default preload mode; settings.getPreloadMode is not
     * read here.
     */
    @Override
    public int getPreloadMode() {
        return 2;
    }


    @Override
    public long getRecentBufferingSpeed() {
        // Read from trafficStatics, the same source that pushes samples to the dispatcher through
        // trafficListener.
        return trafficStatics.getRecentBufferingSpeed();
    }

    @Override
    public int getSelectedMediaTrack(int type) {
        return -1;
    }

    @Override
    public boolean getSuspendBuffering() {
        return false;
    }

    @Override
    public int getVideoHeight() {
        return mediaInfo.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaInfo.getVideoWidth();
    }

    /**
     * Stops traffic sampling entirely rather than pausing it, so it resumes only through openPlay
     * or a STARTED state in notifyPlayerState.
     */
    public void pausePlayback() {
        eventDispatcher.notifyReleased();
        trafficStatics.stop();
    }

    @Override
    public boolean pendingPause() {
        return pendingPause;
    }

    @Override
    public void removePlayListener(IPlayerListener listener) {
        eventDispatcher.removePlayerListener(listener);
    }

    @Override
    public void removePlayerViewListener(IPlayerViewListener listener) {
        eventDispatcher.removeViewListener(listener);
    }

    public final void cancelLoading() {
        if (playerCore != null) {
            playerCore.cancelLoading();
        }
    }

    @Override
    public void setAllowContinueBuffering(boolean isAllow) {

    }

    @Override
    public boolean isAllowContinueBuffering() {
        return true;
    }

    @Override
    public void setBufferLevel(int step, int level) {

    }

    @Override
    public void setCompensationFrameLevel(int level) {

    }

    @Override
    public void setSuspendBuffering(boolean isEnabled) {

    }

    @Override
    public void setOnBufferChangedListener(OnBufferChangedListener listener) {
        eventDispatcher.setOnBufferChangedListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        eventDispatcher.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        eventDispatcher.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        eventDispatcher.setOnErrorListener(listener);
    }

    @Override
    public void setOnExtendInfoListener(OnExtendInfoListener listener) {
        eventDispatcher.setOnExtendInfoListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        eventDispatcher.setOnInfoListener(listener);
    }

    public void setBufferedPosition(long offset) {
        settings.setBookmarkPoint(offset);
    }

    @Override
    public void setOnNetworkEventListener(OnNetworkEventListener listener) {
        eventDispatcher.setOnNetworkEventListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        eventDispatcher.setOnPreparedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        eventDispatcher.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        eventDispatcher.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setProxy(Map<String, String> rules) {
        // The rules are stored on the ProxyInfoManager singleton, not on this player's settings or
        // media info.
        ProxyInfoManager.getInstance().setProxy(rules);
    }

    public void stopTraffic() {
        trafficStatics.stop();
    }

    public final void clearLoadingState() {
        if (playerCore != null) {
            playerCore.clearLoadingState();
        }
    }

    protected boolean isOnMainThread() {
        // Looper.myLooper() returns null on a thread without a looper, which compares unequal, so
        // such threads count as off the main thread.
        return mainHandler.getLooper() == Looper.myLooper();
    }

    /**
     * params must not be null here: it is dereferenced before startPlayback's own null check. With
     * redirect support, playback starts only inside the redirect callback; an empty redirect
     * result reports an error instead of playing. Without redirect, playback and traffic sampling
     * start at once.
     */
    @Override
    public void openPlay(final PlayerParams params) {
        playerCore.onOpenPlay(params, playerType, preloadEnabled);
        trafficStatics.setPlayerParams(params);
        if (params.isSupportUrlRedirect()) {
            UrlRedirectUtil urlRedirectUtil = new UrlRedirectUtil(new UrlRedirectUtil.UrlRedirectListener() {
                @Override
                public void onUrlRedirected(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // The redirected URL overwrites the play URL in params, so startPlayback
                        // resolves it and infers the container format from the final address,
                        // though a proxy URL still wins when proxy cache is on.
                        params.setPlayUrl(url);
                        startPlayback(params);
                        trafficStatics.start();
                    } else {
                        // ExoPlayerImpl reports error 202500 under category 200000; other players
                        // use 100003 for both. sendEventWithParams also stops traffic sampling.
                        if (BasePlayerImpl.this instanceof ExoPlayerImpl) {
                            eventDispatcher.notifyError(202500, "UrlRedirect Fail", null);
                            sendEventWithParams(200000, 202500, null);
                        } else {
                            eventDispatcher.notifyError(100003, "UrlRedirect Fail", null);
                            sendEventWithParams(100003, 100003, null);
                        }
                    }
                }
            }
            );
            urlRedirectUtil.redirect(params.getPlayUrl());
        } else {
            startPlayback(params);
            trafficStatics.start();
        }
    }

    protected void runOnPlayerThread(Runnable runnable) {
        runOnPlayerThread(runnable, 0);
    }

    // Posts to the main handler; runs inline when already on its thread and no delay is given.
    protected void runOnPlayerThread(Runnable runnable, int delayMillis) {
        if (delayMillis > 0) {
            mainHandler.postDelayed(runnable, delayMillis);
        } else if (isOnMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void notifyEvent(int eventCode) {
        eventDispatcher.notifyBufferingUpdate(eventCode);
    }

    public final void notifyEventCode(final int eventCode) {
        eventDispatcher.notifyBufferingPercent(eventCode);
    }

    public final void notifyEventPair(final int primary, final int secondary) {
        eventDispatcher.notifyPlayingVideoSizeChanged(primary, secondary);
    }

    public void notifyEvent(final int code, final int mode) {
        eventDispatcher.notifyVideoSizeChanged(code, mode);
    }

    /**
     * Stops traffic sampling first, then returns the dispatcher's dispatchError result.
     */
    public final boolean sendEventWithParams(int code, int error, Map<String, Object> message) {
        trafficStatics.stop();
        return eventDispatcher.dispatchError(code, error, message);
    }

    protected final boolean notifyBufferLevel(Constants.BufferLevelState level) {
        return eventDispatcher.notifyBufferLevelChanged(level);
    }

    public void notifyState(Constants.PlayerState state) {
        eventDispatcher.setState(state);
    }

    /**
     * Besides notifying listeners, drives traffic sampling: STARTED starts it and PAUSED pauses
     * it, and other states leave it alone. notifyState, by contrast, only sets the dispatcher's
     * state.
     */
    public void notifyPlayerState(Constants.PlayerState state) {
        eventDispatcher.notifyStateChanged(state);
        if (state == Constants.PlayerState.STARTED) {
            trafficStatics.start();
        } else if (state == Constants.PlayerState.PAUSED) {
            trafficStatics.pause();
        }
    }

    public void setEventEnabled(boolean enabled) {
        eventDispatcher.setStarted(enabled);
    }

    public void notifyErrorEvent(int error, String message, Map<String, Object> params) {
        eventDispatcher.notifyError(error, message, params);
    }

    public void notifyProgressEvent(int offset, int error, int success, float decProgress) {
        eventDispatcher.notifyViewVideoSizeChanged(offset, error, success, decProgress);
    }

    public void dispatchCommand(Constants.PlayCMD command) {
        eventDispatcher.notifyCmd(command);
    }

}
