// Stand-in for com.vivo.v5.webkit.WebSettings of the vendor V5 web view kernel (not present here): hands every setting on to
// the android.webkit.WebSettings of the system web view it wraps.
package com.vivo.v5.webkit;

public class WebSettings {

    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING
    }

    public enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);

        final int value;

        TextSize(int size) {
            value = size;
        }
    }

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;
    public static final int MIXED_CONTENT_ALWAYS_ALLOW = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
    public static final int MIXED_CONTENT_NEVER_ALLOW = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW;
    public static final int MIXED_CONTENT_COMPATIBILITY_MODE = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public static String getDefaultUserAgent(android.content.Context context) {
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }

    public void setJavaScriptEnabled(boolean flag) { mSettings.setJavaScriptEnabled(flag); }
    public boolean getJavaScriptEnabled() { return mSettings.getJavaScriptEnabled(); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { mSettings.setJavaScriptCanOpenWindowsAutomatically(flag); }
    public void setSavePassword(boolean save) { mSettings.setSavePassword(save); }
    public void setSaveFormData(boolean save) { mSettings.setSaveFormData(save); }
    public void setAllowFileAccess(boolean allow) { mSettings.setAllowFileAccess(allow); }
    public void setAllowContentAccess(boolean allow) { mSettings.setAllowContentAccess(allow); }
    public void setAllowUniversalAccessFromFileURLs(boolean flag) { mSettings.setAllowUniversalAccessFromFileURLs(flag); }
    public void setAllowFileAccessFromFileURLs(boolean flag) { mSettings.setAllowFileAccessFromFileURLs(flag); }
    public void setDomStorageEnabled(boolean flag) { mSettings.setDomStorageEnabled(flag); }
    public void setDatabaseEnabled(boolean flag) { mSettings.setDatabaseEnabled(flag); }
    public void setGeolocationEnabled(boolean flag) { mSettings.setGeolocationEnabled(flag); }
    public void setUseWideViewPort(boolean use) { mSettings.setUseWideViewPort(use); }
    public void setSupportZoom(boolean support) { mSettings.setSupportZoom(support); }
    public void setBuiltInZoomControls(boolean enabled) { mSettings.setBuiltInZoomControls(enabled); }
    public void setDisplayZoomControls(boolean enabled) { mSettings.setDisplayZoomControls(enabled); }
    public void setLoadWithOverviewMode(boolean overview) { mSettings.setLoadWithOverviewMode(overview); }
    public void setLoadsImagesAutomatically(boolean flag) { mSettings.setLoadsImagesAutomatically(flag); }
    public void setBlockNetworkImage(boolean flag) { mSettings.setBlockNetworkImage(flag); }
    public void setMediaPlaybackRequiresUserGesture(boolean require) { mSettings.setMediaPlaybackRequiresUserGesture(require); }
    public void setSupportMultipleWindows(boolean support) { mSettings.setSupportMultipleWindows(support); }
    public void setMixedContentMode(int mode) { mSettings.setMixedContentMode(mode); }
    public void setCacheMode(int mode) { mSettings.setCacheMode(mode); }
    public int getCacheMode() { return mSettings.getCacheMode(); }
    public void setTextZoom(int textZoom) { mSettings.setTextZoom(textZoom); }
    public int getTextZoom() { return mSettings.getTextZoom(); }
    public void setDefaultTextEncodingName(String encoding) { mSettings.setDefaultTextEncodingName(encoding); }
    public void setUserAgentString(String ua) { mSettings.setUserAgentString(ua); }
    public String getUserAgentString() { return mSettings.getUserAgentString(); }
    public void setNeedInitialFocus(boolean flag) { mSettings.setNeedInitialFocus(flag); }
    public void setRenderPriority(RenderPriority priority) {
        mSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }
    public void setAppCacheEnabled(boolean flag) {
        // the system web view has no application cache any more
    }
    public void setAppCachePath(String path) {
        // the system web view has no application cache any more
    }
    public void setDatabasePath(String path) {
        // the system web view keeps its databases where it chooses
    }
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }
    public void setTextSize(TextSize t) { mSettings.setTextZoom(t.value); }
    /** The V5 kernel's extra settings; with the system web view they have no effect. */
    public Extension getExtension() {
        return mExtension;
    }

    private final Extension mExtension = new Extension();

    public static class Extension {
        private boolean customVideoViewEnabled;

        public void setCustomVideoViewEnabled(boolean enabled) {
            customVideoViewEnabled = enabled;
        }
    }

    public void setForceDark(int forceDark) { mSettings.setForceDark(forceDark); }
}
