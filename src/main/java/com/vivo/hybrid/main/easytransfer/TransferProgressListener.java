/*
 * Progress and final-result callback that shortcut restoration reports through.
 */
package com.vivo.hybrid.main.easytransfer;

public interface TransferProgressListener {
    public void onProgress(int total, int current);
    public void onComplete(boolean success);
}
