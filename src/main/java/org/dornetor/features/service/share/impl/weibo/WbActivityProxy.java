/*
 * Runs one Weibo share inside a short-lived activity. It reads the share fields from the launching
 * intent's extras and checks the action, package and signature. It then creates the Weibo share
 * API against an ActivityProxy, builds a WeiboMultiMessage and sends it. callback and shareHandler
 * do not come from the intent: WeiboShare injects them from its onActivityCreated hook, which the
 * framework runs during super.onCreate, and a result is reported only when both are present. Every
 * path through onCreate ends in safeFinish, so the activity finishes within the same onCreate
 * call.
 */
package org.dornetor.features.service.share.impl.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.io.File;
import java.io.InputStream;

import org.brivirel.features.service.share.ShareCallback;
import org.brivirel.features.service.share.impl.ActivityProxy;
import org.dornetor.features.service.share.impl.ShareAppHelper;
import org.dornetor.sdk.util.SdkLogger;

import vivo.sina.weibo.sdk.api.WeiboMultiMessage;
import vivo.sina.weibo.sdk.api.share.IWeiboShareAPI;
import vivo.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import vivo.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WbActivityProxy extends Activity{
    private final String TAG = "WbActivityProxy";

    /**
     * Created in onCreate only after all checks pass; stays null if creation throws.
     */
    private IWeiboShareAPI shareApi;
    /**
     * Extras of the launching intent, read later by shareWeibo and sendWeiboMessage for the share
     * fields and the transaction.
     */
    private Bundle extras;
    /**
     * Wraps this activity with the package name and is passed as the context to both the SDK
     * factory and sendRequest.
     */
    private ActivityProxy proxy;
    /**
     * Injected by WeiboShare.onActivityCreated; null when no WeiboShare is registered, in which
     * case results are dropped without a report.
     */
    private ShareCallback callback;
    private WeiboShare shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate must run first because it triggers the lifecycle callback that fills
            // callback and shareHandler, which the failure reports below depend on.
            super.onCreate(savedInstanceState);
            // Only intents carrying the WbShare action, as set by WeiboShare.doShare, go on.
            if (!"WbShare".equals(getIntent().getAction())) {
                if (callback != null && shareHandler != null) {
                    shareHandler.notifyFailure(callback, "action is not WbShare");
                }
                safeFinish();
                return;
            }
            extras = getIntent().getExtras();
        } catch (Exception e) {
            SdkLogger.info(TAG, "onCreate error");
            safeFinish();
            return;
        }
        String appSign;
        String pluginPackage;
        // A missing extras bundle makes these reads throw, which is caught and ends the activity.
        try {
            appSign = extras.getString("appSign");
            pluginPackage = extras.getString("rpkName");

        } catch (Exception e) {
            SdkLogger.info(TAG, "onCreate error params");
            safeFinish();
            return;
        }

        // Both keys are mandatory; a null for either one fails the share.
        if (appSign == null || pluginPackage == null) {
            if (callback != null && shareHandler != null) {
                shareHandler.notifyFailure(callback, "appSign or package name is null , please check the manifest.");
            }

            safeFinish();
            return;
        }


        // A package installed as a normal app is refused, unless it is the hybrid host package,
        // which is let through.
        if (isInstalled(this, pluginPackage) && !isHybridHost(pluginPackage)) {
            if (callback != null && shareHandler != null) {
                shareHandler.notifyFailure(callback, "apk has already been install.");
            }

            safeFinish();
            return;

        }

        // The signature check through ShareAppHelper must pass before any SDK call.
        if (!isAppInstalledWithSign(this, pluginPackage, appSign)) {
            if (callback != null && shareHandler != null) {
                shareHandler.notifyFailure(callback, "apk with different appSign has already been install.");
            }
            safeFinish();
            return;

        }

        // The package name is passed for both string arguments of ActivityProxy.
        proxy = new ActivityProxy(this, pluginPackage, pluginPackage);

        // 创建微博 SDK 接口实例
        try {
            // weiBoKey from the extras is the SDK app key; any exception from creation,
            // registration or the share itself is logged and reported as an init error.
            shareApi = WeiboShareSDK.createWeiboAPI(proxy, extras.getString("weiBoKey"));
            // 注册到新浪微博
            shareApi.registerApp();
            shareWeibo();
        } catch (Exception e) {
            SdkLogger.info(TAG, "oncreate e = " + e);
            if (callback != null && shareHandler != null) {
                shareHandler.notifyFailure(callback, "Weibo sdk share init error");
            }
        }
        // Reached on success and on a caught failure alike, so the proxy closes once the request
        // is handed off.
        safeFinish();

    }

    /**
     * finish is wrapped so that an exception there is only logged and never escapes onCreate.
     */
    private void safeFinish() {
        try {
            finish();
        } catch (Exception e) {
            SdkLogger.error(TAG, "safeFinish failed", e);
        }
    }


    /**
     * Builds the message from the extras and sends it; relies on onCreate having set extras,
     * shareApi and proxy.
     */
    public void shareWeibo() {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = null;
        ImageObject imageObject = null;
        Bitmap thumb;
        String imagePath = extras.getString("imagePath");
        File imageFile = new File(imagePath != null ? imagePath : "");
        Uri imageUri = Uri.fromFile(imageFile);
        String title = extras.getString("title");
        String summary = extras.getString("summary");
        String targetUrl = extras.getString("targetUrl");
        String mediaDataUrl = extras.getString("mediaUrl");
        // getInt returns 0 when shareType is absent, which lands in the default webpage branch.
        int shareType = extras.getInt("shareType");
        // An ImageObject is made whenever an image path was passed; how it is filled depends on
        // the Android version.
        if (!TextUtils.isEmpty(imagePath)) {
            imageObject = new ImageObject();
            InputStream inputStream = null;
            // Before Android 10 the SDK gets the file path directly and no bitmap is decoded.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                imageObject.imagePath = imagePath;
                thumb = null;
            }else{
                thumb = null;
                // android 10 适配，使用content路径打开
                try {
                    // From Android 10 the image is read from the intent's data URI, which
                    // WeiboShare sets as a content URI, and decoded into a bitmap; on any
                    // exception it is logged and the ImageObject stays without data.
                    Uri uri = getIntent().getData();
                    inputStream = getContentResolver().openInputStream(uri);
                    thumb = BitmapFactory.decodeStream(inputStream);
                    imageObject.setImageData(thumb);
                } catch (Exception e){
                    SdkLogger.error(TAG,"Exception:",e);
                }finally {
                    try{
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }catch (Exception e){
                        SdkLogger.error(TAG,"Exception:",e);
                    }
                }
            }
        } else {
            thumb = null;
        }
        if (!TextUtils.isEmpty(title)) {
            textObject = new TextObject();
            // Title and targetUrl are joined with no separator, e.g. title A and url u give Au; a
            // null targetUrl adds nothing.
            textObject.text = title + (targetUrl != null ? targetUrl : "");
        }
        // 分享类型：1 文本，2 图片，3 音乐，4 视频，其他为网页
        switch (shareType) {
            case 2:
                // An image share with no image path fails without sending.
                if (imageObject == null) {
                    if (callback != null && shareHandler != null) {
                        shareHandler.notifyFailure(callback, "imageObject is null");
                    }
                    break;
                }
                weiboMessage.imageObject = imageObject;
                sendWeiboMessage(weiboMessage, extras, shareApi, proxy, callback, shareHandler);
                break;
            // Text shares send only textObject, which is null when the title was empty.
            case 1:
                weiboMessage.textObject = textObject;
                sendWeiboMessage(weiboMessage, extras, shareApi, proxy, callback, shareHandler);
                break;
            case 3:
            case 4:
                // Music and video add mediaUrl on a new line, e.g. text Au with mediaUrl m becomes
                // Au, a newline, then m; with no title the text is mediaUrl alone.
                if (textObject == null) {
                    textObject = new TextObject();
                }
                textObject.text = textObject.text == null ? mediaDataUrl : textObject.text + "\n" + mediaDataUrl;
                // fall through
            default:
                // Webpage shares, and music and video after the branch above, send both the text
                // and any image.
                weiboMessage.textObject = textObject;
                weiboMessage.imageObject = imageObject;
                sendWeiboMessage(weiboMessage, extras, shareApi, proxy, callback, shareHandler);
                break;
        }


        // 分享完成后回收解码出的图片
        if (null != thumb) {
            // Only the bitmap decoded on Android 10 and later can be non-null here, and it is
            // recycled after the send call has returned.
            thumb.recycle();
        }
    }

    /**
     * Runs the message check, then sends with the given API and proxy and reports through the
     * given handler; the checkArgs failure path uses the fields, which hold the same objects when
     * called from shareWeibo.
     */
    private void sendWeiboMessage(WeiboMultiMessage weiboMessage, Bundle bundle_, IWeiboShareAPI shareApi_, ActivityProxy proxy_, ShareCallback callback_, WeiboShare shareHandler_) {
        if (!weiboMessage.checkArgs()) {
            if (callback != null && shareHandler != null) {
                shareHandler.notifyFailure(callback, "WeiboMultiMessage checkArgs fail");
            }
            return;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = bundle_.getString("transaction");
        request.multiMessage = weiboMessage;
        // A null API counts as a failed send instead of throwing.
        boolean hasError = shareApi_ == null;
        boolean successful = false;
        if (!hasError) {
            successful = shareApi_.sendRequest(proxy_, request);
        }

        // Success means sendRequest returned true, not that the user finished posting.
        if (successful) {
            if (callback_ != null && shareHandler_ != null) {
                shareHandler_.notifySuccess(callback_);
            }
        } else {
            if (callback_ != null && shareHandler_ != null) {
                shareHandler_.notifyFailure(callback_, "Weibo sdk share error");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 检查快应用包名与签名
     *
     * @param rpkName 快应用包名
     */
    private boolean isAppInstalledWithSign(Context context, String rpkName, String signStr) {
        return ShareAppHelper.getInstance(context).verifySign(rpkName, signStr);
    }

    /**
     * A version code of zero or less from PackageUtils2 is taken as not installed.
     */
    public Boolean isInstalled(Context context, String packageName) {
        int verCode = PackageUtils2.getVersionCode(context, packageName);
        if (verCode <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Only the exact string compared here counts as the hybrid host.
     */
    private Boolean isHybridHost(String packageName) {
        if ("com.vivo.hybrid".equals(packageName)) {
            return true;
        }
        return false;
    }


    /**
     * Called by WeiboShare.onActivityCreated while super.onCreate runs.
     */
    public void setShareHandler(WeiboShare shareHandler_) {
        this.shareHandler = shareHandler_;
    }

    public void setCallback(ShareCallback callback_) {
        this.callback = callback_;
    }
}
