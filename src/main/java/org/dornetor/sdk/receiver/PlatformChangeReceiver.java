/*
 * Listens for package-replaced broadcasts. When the replaced package is the host platform, it
 * waits three seconds on the main thread, destroys the shared QuickAppClient and then notifies the
 * one static listener, if one is set.
 */
package org.dornetor.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.dornetor.sdk.listener.PlatformChangeListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;

/**
 * 平台状态变更接收
 */
public class PlatformChangeReceiver extends BroadcastReceiver {

    // Log TAG
    private static String TAG = "PlatformChangeReceiver";

    // 事件回调
    private static PlatformChangeListener changeListener;

    /**
     * The listener is static, so it is shared by every receiver instance. Each call replaces the
     * previous listener, and passing null clears it.
     */
    public static void setPlatformChangeListener(PlatformChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 只监听替换事件
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // 获取触发升级的包名
            String pkg = "";
            if (intent.getData() != null) {
                // For a package-replaced broadcast the data URI has the form package:<name>, so
                // the scheme-specific part is the package name.
                pkg = intent.getData().getSchemeSpecificPart();
            }
            // 若替换升级的是平台，延迟后销毁客户端并通知监听者
            if (PluginUtils.getHostPackage().equals(pkg)) {
                SdkLogger.info(TAG, "platform has changed !");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The client is destroyed before the listener runs, so the listener sees
                        // the client already torn down.
                        org.dornetor.sdk.QuickAppClient.getInstance().destroy();
                        // Reading the field once into a local means clearing the listener between
                        // the null check and the call cannot cause a NullPointerException.
                        PlatformChangeListener listener = changeListener;
                        if (listener != null) {
                            SdkLogger.debug(TAG, "platform change callback");
                            listener.onPlatformChanged();
                        }
                    }
                }, 3000L);
            }
        }
    }
}
