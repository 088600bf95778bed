/*
 * Maps share targets to their display name and icon resource ids, and turns a text flag into a
 * target. Each constant carries the two ids given in its constructor.
 */
package org.dornetor.features.service.share;

import android.text.TextUtils;

import org.dornetor.features.service.share.adapter.R;

public enum Platform {
    WEIBO(R.string.dornetor_share_weibo_name, R.drawable.feature_share_sina_os),
    QQ(R.string.dornetor_share_qq_name, R.drawable.feature_share_qq_os),
    WEIXIN(R.string.dornetor_share_wechat_name, R.drawable.feature_share_wechat_os),
    WEIXIN_CIRCLE(R.string.dornetor_share_wechat_circle_name_os, R.drawable.feature_share_wxcircle_os),
    SYSTEM(R.string.dornetor_share_more_name, R.drawable.feature_share_more_os);

    public int mName;
    public int mIcon;

    Platform(int name, int icon) {
        mName = name;
        mIcon = icon;
    }

    /**
     * Null or empty input gives null. "SINA" maps to WEIBO and "MORE" maps to SYSTEM; any other
     * flag goes to valueOf. Matching is case-sensitive, so "QQ" gives QQ, but "qq" or an unknown
     * name throws IllegalArgumentException.
     */
    public static Platform convertToEmun(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return null;
        }
        if ("SINA".equals(flag)) {
            return WEIBO;
        } else if ("MORE".equals(flag)) {
            return SYSTEM;
        } else {
            return Platform.valueOf(flag);
        }
    }
}
