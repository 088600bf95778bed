/*
 * Callbacks reporting a share to a ShareTarget starting, failing, succeeding or being cancelled.
 */
package org.brivirel.features.service.share;

public interface ShareCallback {
    void onShareStart(ShareTarget target);

    void onShareError(ShareTarget target, String msg);

    void onShareSuccess(ShareTarget target);

    void onShareCancel(ShareTarget target);
}
