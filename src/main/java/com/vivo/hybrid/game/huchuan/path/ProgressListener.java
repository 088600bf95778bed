package com.vivo.hybrid.game.huchuan.path;

/**
 * Callbacks for an int progress value, a long total, or an error code.
 */
public interface ProgressListener {
    void onProgress(int progress);
    void onProgress(long total);
    void onError(int errCode);
}
