package org.brivirel.features.service.share.impl.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.vivo.hybrid.common.utils.PackageUtils;
import com.vivo.hybrid.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.brivirel.common.utils.ImageLoader;
import org.brivirel.features.service.share.ShareRequest;
import org.brivirel.features.service.share.impl.ActivityProxy;
import org.brivirel.features.service.share.impl.SignatureChecker;

/**
 * A short-lived activity that checks the share extras, sends one Weibo message through
 * activityProxy, and finishes at the end of onCreate whatever the outcome.
 */
public class WbActivityProxy extends Activity {
    private final String logTag = "WbActivityProxy";
    private IWeiboShareAPI weiboShareApi;

    private WbShareListener shareCallback;

    private ShareRequest shareRequest;

    private Bundle shareExtras;

    private ActivityProxy activityProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only intents with the action "WbShare" are handled; anything else finishes at once.
        if (!"WbShare".equals(intent.getAction())) {
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "action is not WbShare");
            }
            safeFinish();
            return;
        }

        String appSign = null;
        String packageName = null;
        String weiBoKey = null;
        try {
            // If there are no extras, the exception is caught and all three values stay null,
            // which the check below rejects.
            shareExtras = getIntent().getExtras();
            appSign = shareExtras.getString("appSign");
            packageName = shareExtras.getString("rpkName");
            weiBoKey = shareExtras.getString("weiBoKey");
        } catch (RuntimeException e) {
            Logger.warn(logTag, "get wb share info fail,", e);
        }

        if (appSign == null || packageName == null || weiBoKey == null) {
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "appSign or package name is null , please check the manifest.");
            }
            safeFinish();
            return;
        } else if (isPackageInstalled(this, packageName) && !isHostPackage(packageName)) {
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "apk has already been install.");
            }
            safeFinish();
            return;
        } else if (!isSignMatched(this, packageName, appSign)) {
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "apk with different appSign has already been install.");
            }
            safeFinish();
            return;
        }

        // The Weibo API is created, registered and later sent through this proxy rather than
        // through the activity itself.
        activityProxy = new ActivityProxy(this, packageName, packageName);
        try {
            weiboShareApi = WeiboShareSDK.createWeiboAPI(activityProxy, weiBoKey);
            weiboShareApi.registerApp();

            shareMessage();
        } catch (Exception e) {
            Logger.info(logTag, "oncreate e = " + e);
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "Weibo sdk share init error");
            }
        }
        // This runs even after success. Types 3 and 4 send from ShareImageCallback once the image
        // loads, which may happen after this point.
        safeFinish();
    }

    /**
     * finish() failures are logged, so they never escape onCreate.
     */
    private void safeFinish() {
        try {
            finish();
        } catch (Exception e) {
            Logger.warn(logTag, "safeFinish failed", e);
        }
    }

    /**
     * Builds the message by "shareType": 1 is text, 2 is image, 3 is a music card and 4 is a video
     * card. Any other value sends text plus image.
     */
    public void shareMessage() {

        WeiboMultiMessage msg = new WeiboMultiMessage();
        String imagePath = shareExtras.getString("imagePath");
        String thumbUrl = imagePath != null ? imagePath : "";
        Uri imageUri = Uri.fromFile(new File(thumbUrl));

        String title = shareExtras.getString("title");
        String description = shareExtras.getString("summary");
        String webpageUrl = shareExtras.getString("targetUrl");
        String actionUrl = shareExtras.getString("mediaUrl");
        int type = shareExtras.getInt("shareType");

        TextObject textObject = null;
        ImageObject imageObject = null;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            imageObject = new ImageObject();
            // Below API 29 the SDK gets the file path. From 29 on, the image is decoded,
            // downscaled and passed as a bitmap.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imageObject.imagePath = imagePath;
            } else {
                try {
                    // Running out of memory while decoding a large image is reported as a share
                    // failure instead of crashing.
                    bitmap = compressBitmap(BitmapFactory.decodeFile(imagePath));
                } catch (OutOfMemoryError e) {
                    Logger.warn(logTag, "share image is too large", e);
                    shareCallback.onShareFailed(shareRequest, "Weibo share image is too large");
                    return;
                }
                imageObject.setImageData(bitmap);
            }
        }
        if (!TextUtils.isEmpty(title)) {
            textObject = new TextObject();
            // The URL is appended right after the title with no separator. A null URL is
            // skipped.
            textObject.text = webpageUrl != null ? title + webpageUrl : title;
        }

        switch (type) {
            case 1://纯文本
                msg.textObject = textObject;
                this.sendMultiMessage(msg, shareExtras, weiboShareApi, activityProxy, shareRequest, shareCallback);
                break;
            case 2://图片
                if (imageObject == null) {
                    if (shareRequest != null && shareCallback != null) {
                        shareCallback.onShareFailed(shareRequest, "imageObject is null");
                    }
                    return;
                }
                msg.imageObject = imageObject;
                this.sendMultiMessage(msg, shareExtras, weiboShareApi, activityProxy, shareRequest, shareCallback);
                break;
            case 3://音乐卡片
                ImageLoader.loadImage(getApplicationContext(), imageUri, new ShareImageCallback(title, description,
                        actionUrl, msg, shareExtras, weiboShareApi, activityProxy, shareRequest, shareCallback, 0));
                break;
            case 4://视频卡片
                Context appContext = getApplicationContext();
                ShareImageCallback shareImageCallback = new ShareImageCallback(title, description, actionUrl, msg,
                        shareExtras, weiboShareApi, activityProxy, shareRequest, shareCallback, 1);
                ImageLoader.loadImage(appContext, imageUri, shareImageCallback);
                break;
            default:
                msg.imageObject = imageObject;
                msg.textObject = textObject;
                this.sendMultiMessage(msg, shareExtras, weiboShareApi, activityProxy, shareRequest, shareCallback);
                break;
        }
        // bitmap is non-null only when it was decoded on API 29 or later.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Sends a music card (0) or video card (1) once the thumbnail from imageUri has loaded.
     * Everything needed to send is captured at construction.
     */
    private class ShareImageCallback implements ImageLoader.OnImageLoadedListener {

        private WeiboMultiMessage message;
        private Bundle extras;
        private String title;
        private String description;
        private String actionUrl;
        // 0: music card, 1: video card
        private int shareType;
        private IWeiboShareAPI api;
        private ActivityProxy proxy;
        private ShareRequest request;
        private WbShareListener callback;

        public ShareImageCallback(String title, String description, String actionUrl, WeiboMultiMessage message,
                                  Bundle extras, IWeiboShareAPI api, ActivityProxy proxy, ShareRequest request,
                                  WbShareListener callback, int type) {
            this.title = title;
            this.description = description;
            this.actionUrl = actionUrl;
            this.message = message;
            this.extras = extras;
            this.api = api;
            this.proxy = proxy;
            this.request = request;
            this.callback = callback;
            this.shareType = type;
        }

        @Override
        public void onImageLoaded(Drawable drawable, Uri uri) {
            // Any non-bitmap drawable fails the share, and that includes null.
            if (!(drawable instanceof BitmapDrawable)) {
                Logger.error(logTag, "drawable is null");
                if (request != null && shareCallback != null) {
                    shareCallback.onShareFailed(request, "drawable is null.");
                }
                return;
            }

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (shareType == 0) {
                MusicObject musicObject = buildMusicObject(bitmap, title, actionUrl);
                // The build methods return null for a null bitmap, and that null is still assigned
                // to mediaObject.
                if (musicObject != null) {
                    musicObject.description = description;
                }
                message.mediaObject = musicObject;
            } else if (1 == shareType) {
                VideoObject videoObject = buildVideoObject(bitmap, title, actionUrl);
                if (videoObject != null) {
                    videoObject.description = description;
                }
                message.mediaObject = videoObject;
            }
            sendMultiMessage(message, extras, api, proxy, request, callback);
        }
    }

    /**
     * Checks the message, adds the transaction id from the extras and sends it. Success is
     * reported as soon as sendRequest returns true.
     */
    private void sendMultiMessage(final WeiboMultiMessage weiboMessage,
                                  Bundle bundle, IWeiboShareAPI weiboShareApi, ActivityProxy activityProxy,
                                  ShareRequest feature, WbShareListener callback) {
        if (weiboMessage.textObject == null && weiboMessage.imageObject == null && weiboMessage.mediaObject == null
                || weiboMessage.imageObject != null && !weiboMessage.imageObject.checkArgs()) {
            if (shareRequest != null && shareCallback != null) {
                shareCallback.onShareFailed(shareRequest, "WeiboMultiMessage checkArgs fail");
            }
            return;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id comes from the extras and may be null.
        request.transaction = bundle.getString("transaction");
        request.multiMessage = weiboMessage;

        if (weiboShareApi == null || !weiboShareApi.sendRequest(activityProxy, request)) {
            if (feature != null && callback != null) {
                callback.onShareFailed(feature, "Weibo sdk share error");
            }
            return;
        }
        if (feature != null && callback != null) {
            callback.onShareSuccess(feature);
        }
    }

    /**
     * JPEG at quality 100 is used only to measure the size. At 1 MiB or more, both sides are
     * divided by sqrt(bytes / 1 MiB). For example, 4 MiB gives scale 2, so 2000x1500 becomes
     * 1000x750, which is about a quarter of the pixels.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int size = 1024 * 1024;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] bitmapByte = output.toByteArray();
        int bitmapSize = bitmapByte.length;
        if (bitmapSize >= size) {
            double scale = Math.sqrt((double) bitmapSize / size);
            double newWidth = bitmap.getWidth() / scale;
            double newHeight = bitmap.getHeight() / scale;
            bitmap = scaleBitmap(bitmap, newWidth, newHeight);
        }
        return bitmap;
    }

    /**
     * Recycles origin unless createBitmap returned it unchanged, so callers must not use origin
     * afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
        float width = (float) origin.getWidth();
        float height = (float) origin.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        // createBitmap may hand back the source itself
        if (result != origin) {
            origin.recycle();
        }
        return result;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private boolean isSignMatched(Context context, String packageName, String sign) {
        return SignatureChecker.getInstance(context).checkSignature(packageName, sign);
    }

    /**
     * A version code of 0 or less counts as not installed.
     */
    public Boolean isPackageInstalled(Context context, String packageName) {
        int versionCode = PackageUtils.getVersionCode(context, packageName);
        if (versionCode <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Only the host's own package name matches.
     */
    private Boolean isHostPackage(String packageName) {
        if ("com.vivo.hybrid".equals(packageName)) {
            return true;
        }
        return false;
    }


    /**
     * Failure reports in onCreate are skipped while this or shareRequest is null.
     */
    public void setShareCallback(WbShareListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setShareRequest(ShareRequest shareRequest) {
        this.shareRequest = shareRequest;
    }

    /**
     * Returns null for a null bitmap. The data URLs and default text are fixed at "." and the
     * duration at 10. Only identify, title, thumbnail and actionUrl vary.
     */
    private MusicObject buildMusicObject(Bitmap bitmap, String title, String musicUrl) {

        if (bitmap == null) {
            return null;
        }
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();
        musicObject.title = title;
        musicObject.setThumbImage(bitmap);

        musicObject.actionUrl = musicUrl;
        musicObject.dataUrl = ".";
        musicObject.dataHdUrl = ".";
        musicObject.duration = 10;
        musicObject.defaultText = ".";

        return musicObject;
    }

    /**
     * Uses the same fixed fields as buildMusicObject, with videoUrl as the actionUrl.
     */
    private VideoObject buildVideoObject(Bitmap bitmap, String title, String videoUrl) {
        if (bitmap == null) {
            return null;
        }
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.setThumbImage(bitmap);
        videoObject.actionUrl = videoUrl;
        videoObject.dataUrl = ".";
        videoObject.dataHdUrl = ".";
        videoObject.duration = 10;
        videoObject.defaultText = ".";
        return videoObject;
    }
}
