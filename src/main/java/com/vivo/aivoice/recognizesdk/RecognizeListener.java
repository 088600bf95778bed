package com.vivo.aivoice.recognizesdk;

/**
 * Client-facing callbacks to which RecognizeManager forwards recognition results, status codes and
 * connection events.
 */
public interface RecognizeListener {
    void onAsrResult(String result);

    void onNluResult(String result);

    void onServiceConnected(boolean connected);

    void onServiceDisconnected();

    void onStatusChanged(int status);
}
