package com.torviria.core.blur;

/** Told whether the blur asked for was applied. */
public interface BlurResultListener {
    void onBlurResult(boolean blurred);
}
