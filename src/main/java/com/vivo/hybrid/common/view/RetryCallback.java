package com.vivo.hybrid.common.view;

/**
 * Single-method retry hook; LoadErrorRetryView declares its own nested RetryCallback.
 */
public interface RetryCallback {
    void onRetry();
}
