/*
 * Shares the game to QZone through the Tencent SDK, reading the same qq_appId metadata key as the
 * QQ platform. Unlike the QQ share, it sets a req_type value and passes the image as a string
 * list, alongside the title, summary and target URL.
 */
package com.vivo.hybrid.game.feature.service.share.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 类QZone 分享至QQ空间
 */
public class QZone extends Platform {

    public static final String NAME = QZone.class.getSimpleName();
    private static final String METADATA_QQ_KEY = "qq_appId";
    private IUiListener mIUiListener;
    private Tencent mTencent;

    public QZone() {
        if (!isActivityActive()) {
            // Without an active activity the constructor returns early, leaving mTencent
            // unassigned for doShare's null check.
            return;
        }
        mAppId = getMetadataStr(METADATA_QQ_KEY, "YOUR_QQ_APP_ID");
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
        params.putInt("req_type", 1);
        params.putString("title", shareParams.getTitle());
        params.putString("summary", shareParams.getText());
        params.putString("targetUrl", shareParams.getTargetUrl());
        String imageUrl = shareParams.getImageUrl();
        // QZone takes its images as a list; a null image URL gives an empty list under the key
        // rather than leaving the key out.
        ArrayList<String> shareImgs = new ArrayList<>();
        if (imageUrl != null) {
            shareImgs.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", shareImgs);
        // Nothing is sent when the Tencent instance was never created.
        if (mTencent != null) {
            mTencent.shareToQzone(mActivity, params, mIUiListener);
        }
    }

    @Override
    public String getShareId() {
        // ShareUtils records this id as share_id when reporting a share.
        return "1";
    }
}
