package com.vivo.hybrid.game.feature.service.share.platform;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.hybrid.game.feature.service.share.PlatformNotSupportException;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

/**
 * A share target. Each platform takes the game's current activity when it is made, reads its app id
 * from the manifest metadata, and shares only when it is configured, installed and supported.
 */
public abstract class Platform {

    protected Activity mActivity;
    protected String mAppId;

    protected Platform() {
        mActivity = GameRuntime.getInstance().getActivity();
    }

    protected boolean isActivityActive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * The string metadata {@code key} of the application, or {@code defaultValue} when it is absent.
     */
    protected String getMetadataStr(String key, String defaultValue) {
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(
                    mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the default
        }
        return defaultValue;
    }

    protected abstract boolean isConfig();

    protected abstract boolean isSupport();

    protected boolean isInstall() {
        return true;
    }

    public boolean isAvailable() {
        return isConfig() && isInstall() && isSupport();
    }

    public void share(ShareParams shareParams) throws PlatformNotSupportException {
        if (!isAvailable()) {
            throw new PlatformNotSupportException();
        }
        doShare(shareParams);
    }

    protected abstract void doShare(ShareParams shareParams);

    public abstract String getShareId();

    public static class ShareParams {
        private String mTitle;
        private String mText;
        private String mImageUrl;
        private String mImagePath;
        private String mTargetUrl;
        private String mAppName;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getImagePath() {
            return mImagePath;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }

        public String getTargetUrl() {
            return mTargetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            mTargetUrl = targetUrl;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            mAppName = appName;
        }
    }
}
