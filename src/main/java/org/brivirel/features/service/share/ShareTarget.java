package org.brivirel.features.service.share;

import android.text.TextUtils;

import org.brivirel.features.service.share.adapter.R;

/**
 * Share targets, each with a display name resource and an icon resource.
 */
public enum ShareTarget {
    WEIBO(R.string.share_weibo_name, R.drawable.feature_share_sina_os),
    QQ(R.string.share_qq_name, R.drawable.feature_share_qq_os),
    WEIXIN(R.string.share_wechat_name, R.drawable.feature_share_wechat_os),
    WEIXIN_CIRCLE(R.string.share_wechat_circle_name_os, R.drawable.feature_share_wxcircle_os),
    SYSTEM(R.string.share_more_name, R.drawable.feature_share_more_os);

    public int mName;
    public int mIcon;

    ShareTarget(int name, int icon) {
        this.mName = name;
        this.mIcon = icon;
    }

    /**
     * "SINA" maps to WEIBO and "MORE" maps to SYSTEM. Any other name must match a constant
     * exactly, or valueOf throws IllegalArgumentException. Null or empty gives null.
     */
    public static ShareTarget convertToEmun(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return null;
        }
        if ("SINA".equals(platformName)) {
            return WEIBO;
        }
        if ("MORE".equals(platformName)) {
            return SYSTEM;
        }
        return valueOf(platformName);
    }

}
