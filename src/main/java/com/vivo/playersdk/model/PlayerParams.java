package com.vivo.playersdk.model;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * What one playback opens with: the source, the app it plays for, timeouts and player options.
 */
public class PlayerParams {
    private String appId;
    private String playUrl;
    private String proxyUrl;
    private String cacheKey;
    private String title;
    private String userAgent;
    private String licenseUri;
    private String provisionUri;
    private String mpdContent;
    private DashManifest dashManifest;
    private int formatIndex;
    private FileDescriptor fileDescriptor;
    private Map<String, String> requestProperties;
    private int bookmarkPoint;
    private int connectTimeOutMillis;
    private int readTimeOutMillis;
    private int continueLoadingCheckIntervalBytes;
    private float meanAudioVolume;
    private float baseAudioVolume;
    private int preloadMode = 2;
    private int clearSurfaceSwitch = -1;
    private int initFormat;
    private int minDuration;
    private boolean cacheMedia = true;
    private boolean useProxyCache;
    private boolean useProxyDataSource;
    private boolean disableProxy;
    private boolean supportUrlRedirect;
    private boolean checkSurfaceTexture;
    private boolean runInWorkThread;
    private boolean useCustomLoadControl;
    private boolean useCustomTrackSelector;
    private boolean firstChunkLow;
    private boolean openTrafficStat;
    private boolean retryWhenPreloadTimeOut = true;

    public String appId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getLicenseUri() {
        return licenseUri;
    }

    public void setLicenseUri(String licenseUri) {
        this.licenseUri = licenseUri;
    }

    public String getProvisionUri() {
        return provisionUri;
    }

    public void setProvisionUri(String provisionUri) {
        this.provisionUri = provisionUri;
    }

    public boolean isUseMpdContent() {
        return mpdContent != null && mpdContent.length() > 0;
    }

    public String getMpdContent() {
        return mpdContent;
    }

    public void setMpdContent(String mpdContent) {
        this.mpdContent = mpdContent;
    }

    public DashManifest getDashManifest() {
        return dashManifest;
    }

    public void setDashManifest(DashManifest dashManifest) {
        this.dashManifest = dashManifest;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public void setRequestProperties(Map<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }

    public int getBookmarkPoint() {
        return bookmarkPoint;
    }

    public void setBookmarkPoint(int bookmarkPoint) {
        this.bookmarkPoint = bookmarkPoint;
    }

    public int getConnectTimeOutMillis() {
        return connectTimeOutMillis;
    }

    public void setConnectTimeoutMillis(int millis) {
        this.connectTimeOutMillis = millis;
    }

    public int getReadTimeOutMillis() {
        return readTimeOutMillis;
    }

    public void setReadTimeoutMillis(int millis) {
        this.readTimeOutMillis = millis;
    }

    public int getContinueLoadingCheckIntervalBytes() {
        return continueLoadingCheckIntervalBytes;
    }

    public void setContinueLoadingCheckIntervalBytes(int bytes) {
        this.continueLoadingCheckIntervalBytes = bytes;
    }

    public float getMeanAudioVolume() {
        return meanAudioVolume;
    }

    public void setMeanAudioVolume(float meanAudioVolume) {
        this.meanAudioVolume = meanAudioVolume;
    }

    public float getBaseAudioVolume() {
        return baseAudioVolume;
    }

    public void setBaseAudioVolume(float baseAudioVolume) {
        this.baseAudioVolume = baseAudioVolume;
    }

    public int getPreloadMode() {
        return preloadMode;
    }

    public void setPreloadMode(int preloadMode) {
        this.preloadMode = preloadMode;
    }

    public int getClearSurfaceSwitch() {
        return clearSurfaceSwitch;
    }

    public void setClearSurfaceSwitch(int clearSurfaceSwitch) {
        this.clearSurfaceSwitch = clearSurfaceSwitch;
    }

    public int getInitFormat() {
        return initFormat;
    }

    public void setInitFormat(int initFormat) {
        this.initFormat = initFormat;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public boolean isCacheMedia() {
        return cacheMedia;
    }

    public void setCacheMedia(boolean cacheMedia) {
        this.cacheMedia = cacheMedia;
    }

    public boolean useProxyCache() {
        return useProxyCache;
    }

    public void setUseProxyCache(boolean useProxyCache) {
        this.useProxyCache = useProxyCache;
    }

    public boolean useProxyDataSource() {
        return useProxyDataSource;
    }

    public void setUseProxyDataSource(boolean useProxyDataSource) {
        this.useProxyDataSource = useProxyDataSource;
    }

    public boolean isDisableProxy() {
        return disableProxy;
    }

    public void setDisableProxy(boolean disableProxy) {
        this.disableProxy = disableProxy;
    }

    public boolean isSupportUrlRedirect() {
        return supportUrlRedirect;
    }

    public void setSupportUrlRedirect(boolean supportUrlRedirect) {
        this.supportUrlRedirect = supportUrlRedirect;
    }

    public boolean checkSurfaceTexture() {
        return checkSurfaceTexture;
    }

    public void setCheckSurfaceTexture(boolean checkSurfaceTexture) {
        this.checkSurfaceTexture = checkSurfaceTexture;
    }

    public boolean runInWorkThread() {
        return runInWorkThread;
    }

    public void setRunInWorkThread(boolean runInWorkThread) {
        this.runInWorkThread = runInWorkThread;
    }

    public boolean isUseCustomLoadControl() {
        return useCustomLoadControl;
    }

    public void setUseCustomLoadControl(boolean useCustomLoadControl) {
        this.useCustomLoadControl = useCustomLoadControl;
    }

    public boolean isUseCustomTrackSelector() {
        return useCustomTrackSelector;
    }

    public void setUseCustomTrackSelector(boolean useCustomTrackSelector) {
        this.useCustomTrackSelector = useCustomTrackSelector;
    }

    public boolean isFirstChunkLow() {
        return firstChunkLow;
    }

    public void setFirstChunkLow(boolean firstChunkLow) {
        this.firstChunkLow = firstChunkLow;
    }

    public boolean isOpenTrafficStat() {
        return openTrafficStat;
    }

    public void setOpenTrafficStat(boolean openTrafficStat) {
        this.openTrafficStat = openTrafficStat;
    }

    public boolean isRetryWhenPreloadTimeOut() {
        return retryWhenPreloadTimeOut;
    }

    public void setRetryWhenPreloadTimeOut(boolean retryWhenPreloadTimeOut) {
        this.retryWhenPreloadTimeOut = retryWhenPreloadTimeOut;
    }
}
