/*
 * Shares the game as a link card to mobile QQ through the Tencent SDK, packing title, summary,
 * target URL, image URL and app name into a Bundle for shareToQQ. The constructor reads the app id
 * and creates the Tencent instance only while an activity is active.
 */
package com.vivo.hybrid.game.feature.service.share.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 类QQ 分享至手机QQ
 */
public class QQ extends Platform {

    private static final String METADATA_APP_ID = "qq_appId";
    public static final String NAME = QQ.class.getSimpleName();
    private Tencent mTencent;

    /**
     * 分享完成后的回调接口。
     */
    private IUiListener mIUiListener;

    public QQ() {
        if (!isActivityActive()) {
            // Without an active activity the constructor returns early, leaving mTencent
            // unassigned; doShare checks it for null before sharing.
            return;
        }
        mAppId = getMetadataStr(METADATA_APP_ID, "YOUR_QQ_APP_ID");
        mTencent = Tencent.createInstance(mAppId, mActivity.getApplicationContext());
    }

    @Override
    protected boolean isConfig() {
        return !TextUtils.isEmpty(mAppId);
    }

    @Override
    protected boolean isSupport() {
        return Tencent.b(mActivity);
    }

    @Override
    protected void doShare(ShareParams shareParams) {
        // The listener ignores every result. It is kept in a field, replaced on each share, so it
        // stays referenced after doShare returns.
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onCancel() {
            }
        };
        Bundle params = new Bundle();
        params.putString("title", shareParams.getTitle());
        params.putString("summary", shareParams.getText());
        params.putString("targetUrl", shareParams.getTargetUrl());
        params.putString("imageUrl", shareParams.getImageUrl());
        params.putString("appName", shareParams.getAppName());
        if (mTencent != null) {
            mTencent.shareToQQ(mActivity, params, mIUiListener);
        }
    }

    @Override
    public String getShareId() {
        // ShareUtils records this id as share_id when reporting a share.
        return "0";
    }
}
