package org.brivirel.features.service.share;

import android.app.Activity;
import android.content.Intent;

/**
 * One share of a request to one target (WeChat, system ...): share(callback) checks that the
 * target is configured, its app installed and its API recent enough, then hands the request to the
 * target's share; the target reports the outcome through reportSuccess or reportError.
 */
public abstract class BaseShare {

    private final Activity activity;
    private final ShareRequest request;
    private final ShareTarget target;

    public BaseShare(Activity activity, ShareRequest request, ShareTarget target) {
        this.activity = activity;
        this.request = request;
        this.target = target;
    }

    /** Shares the request, or tells the callback why it cannot. */
    public void share(ShareCallback callback) {
        callback.onShareStart(target);
        if (!isConfigured()) {
            reportError(callback, target + " share is not configured");
        } else if (!isAppInstalled()) {
            reportError(callback, target + " is not installed");
        } else if (!isApiSupported()) {
            reportError(callback, target + " does not support this share");
        } else {
            share(request, callback);
        }
    }

    protected boolean isConfigured() {
        return true;
    }

    protected boolean isAppInstalled() {
        return true;
    }

    protected boolean isApiSupported() {
        return true;
    }

    protected abstract void share(ShareRequest request, ShareCallback callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    protected void reportSuccess(ShareCallback callback) {
        if (callback != null) {
            callback.onShareSuccess(target);
        }
    }

    protected void reportError(ShareCallback callback, String message) {
        if (callback != null) {
            callback.onShareError(target, message);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareRequest getRequest() {
        return request;
    }

    public ShareTarget getTarget() {
        return target;
    }
}
