/*
 * A single-method callback fired when the user asks to retry.
 */
package com.vivo.hybrid.common.view;

public interface RetryCallback {
    void onRetry();
}
