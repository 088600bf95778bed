package com.vivo.pointsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.ErrorListener;
import com.vivo.pointsdk.listener.IdentifierCallback;
import com.vivo.pointsdk.listener.MessageListener;
import com.vivo.pointsdk.utils.DeviceIds;

import java.util.UUID;

/**
 * The points SDK's entry for the host app; it hands every call on to {@link PointManager}.
 */
public final class PointSdk {

    private PointSdk() {
    }

    private static class InstanceHolder {
        private static final PointSdk INSTANCE = new PointSdk();
    }

    public static PointSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until init.
     */
    public Context getContext() {
        return PointManager.getInstance().getContext();
    }

    /**
     * Starts the SDK for a signed-in user. A new session id is made for each init; appKey is not
     * kept by the SDK.
     */
    public void init(Context context, String openId, String accessToken, String userName, String appKey) {
        PointManager.getInstance().init(context.getApplicationContext(), openId, accessToken,
                UUID.randomUUID().toString(), false);
        PointManager.getInstance().onLogin(openId, accessToken, userName);
    }

    public void onUserLogin(String openId, String accessToken, String userName) {
        PointManager.getInstance().onLogin(openId, accessToken, userName);
    }

    public void onUserLogout() {
        PointManager.getInstance().logout();
    }

    public void registerTaskPageCallback(MessageListener callback) {
        PointManager.getInstance().addTaskPageCallback(callback);
    }

    public void registerIdentifierCallback(IdentifierCallback callback) {
        DeviceIds.setProvider(callback);
    }

    public void loadPointAdsConfig(ErrorListener callback, String mediaConfInfo) {
        PointManager.getInstance().loadPointAdsConfig(callback, mediaConfInfo);
    }

    /**
     * @return 0 when the page is set up; -3 without a live activity, -1 without a media config,
     * -4 when the page engine fails
     */
    public int preLoadPointAdsWebView(Application application, Activity activity) {
        return PointManager.getInstance().startMediaActivity(application, activity);
    }

    public void openPointTaskActivity(Activity activity) {
        PointManager.getInstance().startMediaActivity(activity);
    }
}
