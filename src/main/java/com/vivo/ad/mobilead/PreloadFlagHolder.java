/*
 * Holds an int flag, 0 by default, that page scripts can read through its JavascriptInterface
 * getter.
 */
package com.vivo.ad.mobilead;

import android.webkit.JavascriptInterface;

public class PreloadFlagHolder {

    private int preloadFlag = 0;

    public void setPreloadFlag(int preloadFlag) {
        this.preloadFlag = preloadFlag;
    }

    @JavascriptInterface
    public int getPreloadFlag() {
        return preloadFlag;
    }
}
