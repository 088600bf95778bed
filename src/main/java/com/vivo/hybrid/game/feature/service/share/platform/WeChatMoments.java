/*
 * Posts the game as a web page to WeChat Moments through the WeChat open SDK. It mirrors the chat
 * share but uses the timeline scene, and its doShare builds and sends the message on the calling
 * thread, so the thumbnail is also loaded there before the request goes out.
 */
package com.vivo.hybrid.game.feature.service.share.platform;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.MediaUtils;

import java.io.File;

/**
 * 类WeChatMoments 分享至微信朋友圈
 */
public class WeChatMoments extends Platform {

    public static final String NAME = WeChatMoments.class.getSimpleName();
    private static final String METADATA_APP_ID = "wechat_appId";
    private IWXAPI mApi;

    public WeChatMoments() {
        if (!isActivityActive()) {
            // An early return here leaves mApi null, which makes both isSupport and isInstall
            // report false.
            return;
        }
        mAppId = getMetadataStr(METADATA_APP_ID, "YOUR_WECHAT_APP_ID");
        mApi = WXAPIFactory.createWXAPI(mActivity, mAppId, false);
    }

    @Override
    protected boolean isConfig() {
        return !TextUtils.isEmpty(mAppId);
    }

    @Override
    protected boolean isSupport() {
        // The value from getWXAppSupportAPI must reach this fixed constant, the same threshold the
        // chat share uses.
        return mApi != null && mApi.getWXAppSupportAPI() >= 587268097;
    }

    @Override
    protected boolean isInstall() {
        return mApi != null && mApi.isWXAppInstalled();
    }

    @Override
    protected void doShare(ShareParams shareParams) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareParams.getTargetUrl();

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();
        String imagePath = shareParams.getImagePath();
        // A thumbnail is attempted only when ShareUtils found a cached icon path, and is attached
        // only when bytes come back.
        if (imagePath != null) {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            byte[] thumb = MediaUtils.getImageThumbData(mActivity, imageUri, 65536);
            if (thumb != null) {
                msg.thumbData = thumb;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline posts to Moments rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    public String getShareId() {
        // ShareUtils records this id as share_id when reporting a share.
        return "3";
    }
}
