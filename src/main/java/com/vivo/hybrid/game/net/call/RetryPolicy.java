/*
 * Returns true when a retry was scheduled, so the caller must not fail the task.
 */
package com.vivo.hybrid.game.net.call;

public interface RetryPolicy {
    boolean shouldRetry(int error);
}
