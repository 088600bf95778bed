/*
 * Shares a ShareData item to WeChat through the WeChat open SDK. The constructor builds and
 * registers the IWXAPI only when a WeChat app id is present, so api stays null otherwise and the
 * checks below guard on that. doShare verifies the package and signature, then prepares the app.
 * It then builds a WXMediaMessage whose thumbnail and media object depend on the share type, picks
 * the scene from the share channel, and reports the sendReq outcome through the callback. release
 * detaches the API and clears it.
 */
package org.dornetor.features.service.share.impl.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.brivirel.common.utils.FileUtils2;
import org.dornetor.common.utils.PackageSizeUtils;
import org.brivirel.features.service.share.BaseShare;
import org.dornetor.features.service.share.ShareChannel;
import org.brivirel.features.service.share.ShareCallback;
import org.dornetor.features.service.share.ShareData;
import org.dornetor.features.service.share.impl.PluginContextWrapper;
import org.dornetor.features.service.share.impl.ShareAppHelper;
import org.dornetor.vivo.wxapi.WXEntryActivity;

/**
 * 微信分享实现方案
 */
public class WeChatShare extends BaseShare {
    /**
     * Null until the constructor finds a WeChat app id, and null again after release;
     * supportsTimeline and isAppInstalled report false while it is null.
     */
    private IWXAPI api;
    /**
     * Set only together with api; doShare uses it for the signature check and for preparing the
     * app.
     */
    private Activity activity;

    public WeChatShare(Activity activity, ShareData data, ShareChannel channel) {
        super(activity, data, channel);
        if (isConfigured()) {
            // The SDK handle is created against a PluginContextWrapper built from the activity and
            // the package name, using the configured app id.
            api = WXAPIFactory.createWXAPI(new PluginContextWrapper(activity, data.getRpkName()), data.getWxAppId(), true);
            api.registerApp(data.getWxAppId());
            this.activity = activity;
            WXEntryActivity.setRpkName(data.getRpkName());
        }

    }

    @Override
    protected boolean isConfigured() {
        return !(TextUtils.isEmpty(getShareData().getWxAppId()));
    }

    @Override
    protected boolean supportsTimeline() {
        // Timeline sharing needs the installed app to report an SDK API level at or above this
        // threshold.
        return api != null && api.getWXAppSupportAPI() >= 587268097;
    }

    @Override
    protected boolean isAppInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    @Override
    protected void doShare(ShareData data, ShareCallback callback) {
        // The package and signature check runs first, so a mismatch fails the share before any
        // message is built.
        if (!isAppInstalledWithSign(activity, data.getRpkName(), data.getAppSign())) {
            onShareFailure(callback, "WeChat Share is not availabel!");
            return;
        }

        // 在发起分享前调用准备
        prepareApp(activity, data.getRpkName());

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = data.getTitle();
        msg.description = data.getSummary();

        Uri thumbUri = data.getImageUri();

        // 缩略图转换为 byte 数组，限制大小为64K。分享图片类型（2）时不生成缩略图
        if (thumbUri != null && 2 != data.getShareType()) {
            // The image URI is compressed with a limit of 64 * 1024 = 65536 bytes passed in; if
            // the result is null the message just goes without a thumbnail.
            byte[] thumb = PackageSizeUtils.compressToBytes(getActivity(), data.getImageUri(), 64 * 1024);
            if (thumb != null) {
                msg.thumbData = thumb;
            }
        }

        // 分享类型：1 文本，2 图片，3 音乐，4 视频，其他为网页
        switch (data.getShareType()) {
            // For music, targetUrl becomes the page link and mediaUrl the stream link.
            case 3:
                WXMusicObject musicObject = new WXMusicObject();
                musicObject.musicUrl = data.getTargetUrl();
                musicObject.musicDataUrl = data.getMediaUrl();
                msg.mediaObject = musicObject;
                break;
            case 4:
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = data.getMediaUrl();
                msg.mediaObject = video;
                break;
            case 2: {
                // On Android 10 and later, and only when the installed app reports at least the
                // second threshold, the resolved path is swapped for a content URI string. A null
                // path, or a missing file that makes getFileUri return null, reaches the empty
                // check and fails the share.
                String imagePath = FileUtils2.getPath(getActivity(), data.getImageUri());
                // android 10及以上图片分享，路径需要使用content形式
                if (imagePath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && api.getWXAppSupportAPI() >= 654314752) {
                    File imageFile = new File(imagePath);
                    imagePath = getFileUri(getActivity(), imageFile);
                }
                if (TextUtils.isEmpty(imagePath)) {
                    onShareFailure(callback, "image is unavailable");
                    return;
                }
                WXImageObject image = new WXImageObject();
                image.setImagePath(imagePath);
                msg.mediaObject = image;
                break;
            }
            // Text shares send the title only; the summary stays in msg.description and is not
            // part of the text object.
            case 1: {
                WXTextObject text = new WXTextObject();
                text.text = data.getTitle();
                msg.mediaObject = text;
                break;
            }
            // Any share type other than 1 to 4, including 0, is sent as a webpage pointing at
            // targetUrl.
            default:
                WXWebpageObject web = new WXWebpageObject();
                web.webpageUrl = data.getTargetUrl();
                msg.mediaObject = web;
                break;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = data.getTransaction();
        req.message = msg;
        // Channels other than WEIXIN and WEIXIN_CIRCLE fall back to the favorites scene.
        int wxChannel = SendMessageToWX.Req.WXSceneFavorite;
        if (getShareChannel() == ShareChannel.WEIXIN) {
            wxChannel = SendMessageToWX.Req.WXSceneSession;
        } else if (getShareChannel() == ShareChannel.WEIXIN_CIRCLE) {
            wxChannel = SendMessageToWX.Req.WXSceneTimeline;
        }
        req.scene = wxChannel;

        // The SDK's own argument check runs before sending, so an invalid message is reported as a
        // failure instead of being dispatched.
        if (!req.checkArgs()) {
            onShareFailure(callback, "WeChat sdk checkArgs fail");
            return;
        }

        // api is checked here because release may have cleared it.
        if (api == null || !api.sendReq(req)) {
            onShareFailure(callback, "WeChat sdk share error");
            return;
        }

        // Success means sendReq returned true; the outcome inside the other app is not awaited
        // here.
        onShareSuccess(callback);
    }

    @Override
    public void release() {
        // Clearing api after detaching makes a repeated release do nothing and turns the later
        // null guards false.
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    /**
     * 检查快应用包名与签名
     */
    private boolean isAppInstalledWithSign(Context context, String rpkName, String signStr) {
        // Delegates to the ShareAppHelper singleton obtained for the given context.
        return ShareAppHelper.getInstance(context).verifySign(rpkName, signStr);
    }

    /**
     * 在发起分享前调用准备
     *
     * @param context 应用程序上下文
     * @param rpkName 快应用包名
     */
    private void prepareApp(Context context, String rpkName) {
        ShareAppHelper.getInstance(context).prepare(rpkName);
    }


    /**
     * 获取文件Uri，并授予微信读取权限
     */
    public String getFileUri(Context context, File file) {
        Uri photoURI = null;
        // A null or missing file yields null, which doShare treats as an unavailable image.
        if (file == null || !file.exists()) {
            return null;
        }
        // The authority is the host package name plus .sdk.file, so a FileProvider with that
        // authority must be declared for the file to resolve.
        photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".sdk.file", file);
        // Read access is granted to the WeChat package so it can open the content URI.
        context.grantUriPermission("com.tencent.mm", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return photoURI.toString();
    }
}
