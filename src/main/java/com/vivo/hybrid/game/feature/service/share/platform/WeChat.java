/*
 * Sends the game as a web page message to a WeChat chat through the WeChat open SDK. The
 * constructor creates the IWXAPI only while an activity is active, and isInstall and isSupport
 * both report false while it is null. Support also needs the installed app's API level to reach a
 * fixed minimum. The message is built and sent on ExecutorThread, so doShare returns before
 * anything is sent.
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
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;

import java.io.File;

/**
 * 类WeChat 分享至微信
 */
public class WeChat extends Platform {

    public static final String NAME = WeChat.class.getSimpleName();
    private static final String METADATA_APP_ID = "wechat_appId";
    private IWXAPI mApi;

    public WeChat() {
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
        // The value from getWXAppSupportAPI must be at least this fixed constant, or WeChat is
        // treated as unsupported.
        return mApi != null && mApi.getWXAppSupportAPI() >= 587268097;
    }

    @Override
    protected boolean isInstall() {
        return mApi != null && mApi.isWXAppInstalled();
    }

    @Override
    protected void doShare(final ShareParams shareParams) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = shareParams.getTargetUrl();

                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = shareParams.getTitle();
                msg.description = shareParams.getText();
                String imagePath = shareParams.getImagePath();
                if (imagePath != null) {
                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    // The local icon is read into thumbnail bytes, and these are attached only
                    // when a thumbnail is produced; otherwise the message goes out without one.
                    byte[] thumb = MediaUtils.getImageThumbData(mActivity, imageUri, 65536);
                    if (thumb != null) {
                        msg.thumbData = thumb;
                    }
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is "webpage" followed by the current time in milliseconds.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneSession sends to a chat, where WeChatMoments uses WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                mApi.sendReq(req);
            }
        });


    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    public String getShareId() {
        // ShareUtils records this id as share_id when reporting a share.
        return "2";
    }
}
