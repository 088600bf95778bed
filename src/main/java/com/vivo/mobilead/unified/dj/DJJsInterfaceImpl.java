/*
 * Bridges JavaScript calls from a WebView to a DramaJsCallback delegate that setDelegate installs.
 * Each void event method logs the episode index and hands the forwarding to TaskExecutor.post
 * inside a SafeRunnable, so the delegate is called later rather than inside the JavaScript call.
 * getEpisodeInfo and isLock call the delegate at once, because their string has to be returned to
 * the JavaScript caller. Every method checks the delegate for null first, so calls that arrive
 * before setDelegate, or after it is given null, are ignored or get a default value.
 */
package com.vivo.mobilead.unified.dj;

import android.webkit.JavascriptInterface;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.util.Logger;

public class DJJsInterfaceImpl implements DramaJsCallback {

    /**
     * Null until setDelegate is called; every bridge method checks it before forwarding.
     */
    private DramaJsCallback delegate;

    @Override
    @JavascriptInterface
    public void closeDJWebView(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "closeDJWebView ---- " + index);
        // The delegate is read when the posted task runs, not when it is posted, so a delegate
        // changed in between decides which object, if any, gets the call.
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.closeDJWebView(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public String getEpisodeInfo(int index) {
        Logger.debug("VDJJSInterfaceImpl" , "getEpisodeInfo ---- " + index);
        // Called directly and not posted, because JavaScript receives this method's return value.
        if (delegate != null) {
            return delegate.getEpisodeInfo(index);
        }
        // With no delegate the page receives null here, while isLock below falls back to an empty
        // string instead.
        return null;
    }

    @JavascriptInterface
    @Override
    public String isLock(int index) {
        Logger.debug("VDJJSInterfaceImpl" , "isLock ---- " + index);
        if (delegate != null) {
            return delegate.isLock(index);
        }
        return "";
    }

    @JavascriptInterface
    @Override
    public void onDJVideoCompletion(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDJVideoCompletion ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDJVideoCompletion(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onDJVideoError(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDJVideoError ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDJVideoError(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onDJVideoOver(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDJVideoOver ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDJVideoOver(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onDJVideoPause(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDJVideoPause ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDJVideoPause(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onDJVideoPlay(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDJVideoPlay ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDJVideoPlay(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onDramaSwitch(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "onDramaSwitch ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.onDramaSwitch(index);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void openDramaGallery(final int index) {
        Logger.debug("VDJJSInterfaceImpl" , "openDramaGallery ---- " + index);
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.openDramaGallery(index);
                }
            }
        });
    }

    /**
     * Passing null detaches the bridge: tasks already posted then find no delegate and do nothing.
     */
    public void setDelegate(DramaJsCallback delegate) {
        this.delegate = delegate;
    }
}
