package org.brivirel.features.service.share;

import android.app.Activity;

/**
 * A BaseShare under the names the QQ and Weibo targets use: isConfigValid, isSdkAvailable and
 * doShare are BaseShare's isConfigured, isAppInstalled and share; notifySuccess and notifyError
 * report the outcome.
 */
public abstract class ShareImpl extends BaseShare {

    public ShareImpl(Activity activity, ShareRequest request, ShareTarget target) {
        super(activity, request, target);
    }

    protected boolean isConfigValid() {
        return true;
    }

    protected boolean isSdkAvailable() {
        return true;
    }

    protected abstract void doShare(ShareRequest request, ShareCallback callback);

    @Override
    protected boolean isConfigured() {
        return isConfigValid();
    }

    @Override
    protected boolean isAppInstalled() {
        return isSdkAvailable();
    }

    @Override
    protected void share(ShareRequest request, ShareCallback callback) {
        doShare(request, callback);
    }

    protected void notifySuccess(ShareCallback callback) {
        if (callback != null) {
            callback.onShareSuccess(getTarget());
        }
    }

    protected void notifyError(ShareCallback callback, String message) {
        if (callback != null) {
            callback.onShareError(getTarget(), message);
        }
    }
}
