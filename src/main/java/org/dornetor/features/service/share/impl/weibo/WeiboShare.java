/*
 * Starts a Weibo share by launching a proxy activity instead of calling the SDK itself. The
 * constructor registers this object for application activity lifecycle callbacks. doShare saves
 * the callback and packs the share fields into intent extras; on Android 10 and later it also
 * attaches a readable content URI for the image, then starts PluginWbActivityProxy. When any
 * WbActivityProxy is created, onActivityCreated injects this object and the saved callback, and
 * the proxy reports back through notifySuccess or notifyFailure. release must be called to
 * unregister the lifecycle callbacks.
 */
package org.dornetor.features.service.share.impl.weibo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.vivo.hybrid.common.util.PackageUtils2;

import java.io.File;

import org.brivirel.common.utils.FileUtils2;
import org.brivirel.features.service.share.BaseShare;
import org.dornetor.features.service.share.ShareChannel;
import org.dornetor.features.service.share.ShareData;
import org.brivirel.features.service.share.ShareCallback;
import org.dornetor.sdk.util.PluginUtils;

public class WeiboShare extends BaseShare implements
        Application.ActivityLifecycleCallbacks {

    /**
     * Callback of the latest doShare, handed to each proxy activity created afterwards; a second
     * share before the first proxy starts replaces it.
     */
    private ShareCallback callback;
    private String tag = "WBShareApi";
    /**
     * Canonical names of the five numbered proxy subclasses.
     */
    private String[] activityClassNames;

    public WeiboShare(Activity activity, ShareData data, ShareChannel channel) {
        super(activity, data, channel);
        // Registration lasts until release; until then every activity created in the application
        // passes through onActivityCreated.
        getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        activityClassNames = new String[]{
                WbActivityProxy0.class.getCanonicalName(),
                WbActivityProxy1.class.getCanonicalName(),
                WbActivityProxy2.class.getCanonicalName(),
                WbActivityProxy3.class.getCanonicalName(),
                WbActivityProxy4.class.getCanonicalName()
        };
    }

    @Override
    protected boolean isConfigured() {
        return !TextUtils.isEmpty(getShareData().getWeiboKey());
    }

    @Override
    protected boolean supportsTimeline() {
        // Timeline support is reported unconditionally.
        return true;
    }

    @Override
    protected boolean isAppInstalled() {
        return PackageUtils2.isPackageInstalled(getActivity(),
                "com.sina.weibo");
    }

    /**
     * 通过 PluginWbActivityProxy 发起微博分享
     */
    @Override
    protected void doShare(ShareData data, ShareCallback callback) {
        // Stored before the activity starts so that onActivityCreated can pass it on.
        this.callback = callback;

        Class clsTest = null;

        try {
            // The proxy class is looked up by name through this class's own loader.
            clsTest = this.getClass().getClassLoader().loadClass("org.dornetor.features.service.share.impl.weibo.PluginWbActivityProxy");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // If the proxy class cannot be loaded, the share ends and the callback is told it failed.
        if (clsTest == null) {
            onShareFailure(callback, "weibo share activity not found");
            return;
        }

        // May be null when the URI has no file path; the null goes into the bundle and the proxy
        // then builds no image.
        String imagePath = FileUtils2.getPath(getActivity(), data.getImageUri());
        Intent intent = new Intent(getActivity(), clsTest);
        intent.setAction("WbShare");


        // These keys must match the ones WbActivityProxy reads, and the proxy rejects the launch
        // when appSign or rpkName is null.
        Bundle bundle = new Bundle();

        bundle.putString("imagePath", imagePath);
        bundle.putString("title", data.getTitle());
        bundle.putString("summary", data.getSummary());
        bundle.putString("targetUrl", data.getTargetUrl());
        bundle.putString("mediaUrl", data.getMediaUrl());
        bundle.putInt("shareType", data.getShareType());
        bundle.putString("weiBoKey", data.getWeiboKey());
        bundle.putString("rpkName", data.getRpkName());
        bundle.putString("appSign", data.getAppSign());
        bundle.putString("transaction", data.getTransaction());
        intent.putExtras(bundle);

        // android10及以上，微博分享使用content://形式的图片文件路径
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(imagePath)){
            File imageFile = new File(imagePath);
            // The authority is the app package name plus .sdk.file; read access goes to the host
            // package named by PluginUtils, and WbActivityProxy opens this data URI on Android 10
            // and later.
            Uri imageUri = FileProvider.getUriForFile(getActivity(), PluginUtils.getAppPackageName()
                    + ".sdk.file", imageFile);
            getActivity().grantUriPermission(PluginUtils.getHostPackage(),imageUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(imageUri);

        }

        getActivity().startActivity(intent);
    }

    @Override
    public void release() {
        // Without this the application keeps a reference to this share and keeps injecting it into
        // new proxies.
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The instanceof test matches the base class and every subclass, including
        // PluginWbActivityProxy.
        if (activity instanceof  WbActivityProxy) {
            WbActivityProxy proxy = (WbActivityProxy) activity;
            proxy.setShareHandler(this);
            proxy.setCallback(callback);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * These two methods let the proxy activity report results through this share's onShareSuccess
     * and onShareFailure.
     */
    public void notifySuccess(ShareCallback callback_) {
        onShareSuccess(callback_);
    }

    public void notifyFailure(ShareCallback callback_, String message_) {
        onShareFailure(callback_, message_);
    }


}
