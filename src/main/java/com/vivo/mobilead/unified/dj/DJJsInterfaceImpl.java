package com.vivo.mobilead.unified.dj;

import android.webkit.JavascriptInterface;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.ThreadUtils;
import com.vivo.mobilead.util.LogUtil;

public class DJJsInterfaceImpl implements DJJsInterface {

    private DJJsInterface delegate;

    @Override
    @JavascriptInterface
    public void closeDJWebView(final int index) {
        LogUtil.debug("VDJJSInterfaceImpl" , "closeDJWebView ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "getEpisodeInfo ---- " + index);
        if (delegate != null) {
            return delegate.getEpisodeInfo(index);
        }
        return null;
    }

    @JavascriptInterface
    @Override
    public String isLock(int index) {
        LogUtil.debug("VDJJSInterfaceImpl" , "isLock ---- " + index);
        if (delegate != null) {
            return delegate.isLock(index);
        }
        return "";
    }

    @JavascriptInterface
    @Override
    public void onDJVideoCompletion(final int index) {
        LogUtil.debug("VDJJSInterfaceImpl" , "onDJVideoCompletion ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "onDJVideoError ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "onDJVideoOver ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "onDJVideoPause ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "onDJVideoPlay ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "onDramaSwitch ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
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
        LogUtil.debug("VDJJSInterfaceImpl" , "openDramaGallery ---- " + index);
        ThreadUtils.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (delegate != null) {
                    delegate.openDramaGallery(index);
                }
            }
        });
    }

    public void setDelegate(DJJsInterface delegate) {
        this.delegate = delegate;
    }
}
