/*
 * Holds per-playback options: network timeouts, user agent and request headers, caching and proxy
 * flags, resume position, volume correction, speed and track preferences. applyParams copies them
 * from PlayerParams when a playback starts, deriving some values such as the cache flag, volume
 * scale and user agent instead of copying them, while setters let the player change speed, track,
 * retries, bookmark and surface or preload modes later. reset restores only some of the defaults.
 */
package com.vivo.playersdk.player.base;

import android.text.TextUtils;

import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.common.PlayerUtils;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.popcorn.config.ProxyConfig;

import java.util.Map;

public class PlayerSettings {

    /**
     * Linear gain applied to playback volume; 1 means unchanged.
     */
    private float volumeScale = 1f;

    private boolean useMpdContent = false;

    private String userAgent;

    private long bookmarkPoint = 0;

    private float playbackSpeed = 1;

    private int connectTimeOut;
    private int readTimeOut;
    private int continueLoadingInterval;

    /**
     * Default 2, which reset restores.
     */
    private int maxRetries = 2;

    private int preferredTrack = -1;

    private boolean cacheMedia = false;

    private boolean bufferingAllowed = true;
    private Map<String, String> requestProperties;
    private boolean disableProxy = false;

    protected float meanVolume;
    protected float baseVolume;

    protected boolean useLocalSource;
    protected boolean useProxyDataSource;

    public PlayerSettings() {
        userAgent = PlaySDKConfig.getInstance().getUserAgent();
    }

    /**
     * Treats the base-minus-mean gap as decibels and converts it to a linear factor,
     * 10^((base-mean)/20); gaps of 0.01 or less give exactly 1. Example: base -14, mean -20 gives
     * 10^(6/20), about 1.995; base -20, mean -14 gives about 0.501.
     */
    private float computeVolumeScale() {
        float result = 1;

        if (Math.abs(baseVolume - meanVolume) > 0.01f) {
            result = (float) Math.pow(10, (baseVolume - meanVolume) / 20);
        }

        return result;
    }

    public float getBaseVolume() {
        return baseVolume;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void applyParams(PlayerParams params) {
        if (params == null) {
            return;
        }

        // cacheMedia starts from the params but can be forced off just below.
        cacheMedia = params.isCacheMedia();
        disableProxy = params.isDisableProxy();
        useMpdContent = params.isUseMpdContent();

        useLocalSource = PlayerUtils.isLocalSource(params);
        useProxyDataSource = params.useProxyDataSource();

        // 本地数据源或当前url播放地址为本地绝对路径则标记为不缓存
        if (useLocalSource || (!TextUtils.isEmpty(params.getPlayUrl())
                && !params.getPlayUrl().startsWith("http")))  {
            cacheMedia = false;
        }

        // Only a positive bookmark replaces the stored one, so zero or a negative value keeps the
        // previous position, including one set through setBookmarkPoint.
        int bookmark = params.getBookmarkPoint();

        if (bookmark > 0) {
            bookmarkPoint = bookmark;
        }

        meanVolume = params.getMeanAudioVolume();
        baseVolume = params.getBaseAudioVolume();

        // Recomputed from the two volumes just read, so it always matches the current params.
        volumeScale = computeVolumeScale();

        LogEx.i("MediaBaseSetting_VolumeChanged", "MeanVolume = "
                + meanVolume + ", BaseVolume = " + baseVolume + ", ChangeVolume = " + (baseVolume - meanVolume)
                + " this = " + this);


        // Copied as given, including zero; no defaults are substituted here.
        connectTimeOut = params.getConnectTimeOutMillis();
        readTimeOut = params.getReadTimeOutMillis();
        continueLoadingInterval = params.getContinueLoadingCheckIntervalBytes();

        // User agent order: the explicit value in params, then the default for the app's real app
        // id from ProxyConfig, then the SDK-wide one.
        if (!TextUtils.isEmpty(params.getUserAgent())) {
            userAgent = params.getUserAgent();
        } else if (!TextUtils.isEmpty(params.appId())) {
            String realAppId = ProxyConfig.get(params.appId()).getRealAppId();
            userAgent = PlaySDKConfig.getInstance().getDefaultUserAgent(realAppId);
        } else {
            userAgent = PlaySDKConfig.getInstance().getUserAgent();
        }
        setRequestProperties(params.getRequestProperties());
    }

    public float getMeanVolume() {
        return meanVolume;
    }

    public float getVolumeScale() {
        return volumeScale;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public boolean isDisableProxy() {
        return disableProxy;
    }

    public boolean isUseMpdContent() {
        return useMpdContent;
    }

    public boolean isUseLocalSource() {
        return useLocalSource;
    }

    public boolean isUseProxyDataSource() {
        return useProxyDataSource;
    }

    public long getBookmarkPoint() {
        return bookmarkPoint;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public int getPreferredTrack() {
        return preferredTrack;
    }

    public int getContinueLoadingInterval() {
        return continueLoadingInterval;
    }

    /**
     * Restores volume, speed, retries, user agent, buffering and headers only; bookmark, timeouts,
     * flags, preferred track and the surface and preload modes keep their values until the next
     * applyParams or setter.
     */
    public void reset() {
        volumeScale = 1f;
        playbackSpeed = 1;
        maxRetries = 2;
        userAgent = PlaySDKConfig.getInstance().getUserAgent();
        bufferingAllowed = true;
        requestProperties = null;

    }

    public boolean isBufferingAllowed() {
        return bufferingAllowed;
    }

    public void setRequestProperties(Map<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }

    public boolean isCacheMediaEnabled() {
        return cacheMedia;
    }

    public void setBookmarkPoint(long bookmarkPoint) {
        this.bookmarkPoint = bookmarkPoint;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public void setPreferredTrack(int preferredTrack) {
        this.preferredTrack = preferredTrack;
    }



    private int clearSurfaceSwitch = -1;
    private int preloadMode = 2;

    /**
     * -1 follows PlaySDKConfig.shouldClearSurface, 1 drops the surface on reset, 0 keeps it.
     */
    public int getClearSurfaceSwitch() {
        return clearSurfaceSwitch;
    }

    public void setClearSurfaceSwitch(int clearSurfaceSwitch) {
        this.clearSurfaceSwitch = clearSurfaceSwitch;
    }

    public int getPreloadMode() {
        return preloadMode;
    }

    public void setPreloadMode(int preloadMode) {
        this.preloadMode = preloadMode;
    }
}
