/*
 * Reports a quick-game event for one app to a system content provider. sendAiData checks the
 * platform level and its inputs on the caller's thread. It then hands the work to ExecutorThread,
 * where a Bundle with the app's name, package, event type, channel and timestamp is passed through
 * ContentProviderClient.call. Failures are only logged and nothing is returned to the caller.
 */
package com.vivo.hybrid.game.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

public class AiDataSender {

    private static final String KEY_TRIGGER_TIME = "triggerTime";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_APP_TYPE = "appType";
    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_CHANNEL = "channel";

    private static final String AWARE_URI = "content://com.vivo.awarecontext.awareeventprovider";
    private static final String CALL_AI_METHOD = "quickApp";

    public static void sendAiData(final Context context, final AppInfo appInfo, final int eventType) {
        // Sending happens only above API 23 (Marshmallow) and with a non-null context; otherwise
        // nothing is queued.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && context != null) {
            if (appInfo == null) {
                LogUtils.logInfo("GameDataToAIHelper", "send ai data fail, appInfo is null");
                return;
            }
            // The provider call runs off the caller's thread, so sendAiData returns before the
            // data is sent; appInfo and context are captured by the Runnable and read later.
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Uri uri = Uri.parse(AWARE_URI);
                        ContentProviderClient client = null;

                        Bundle data = new Bundle();
                        data.putLong(KEY_TRIGGER_TIME, System.currentTimeMillis());
                        data.putString(KEY_APP_NAME, appInfo.getName());
                        data.putString(KEY_PACKAGE_NAME, appInfo.getPackage());
                        data.putInt(KEY_APP_TYPE, 2);
                        data.putInt(KEY_EVENT_TYPE, eventType);
                        // The channel comes from the JVM system property runtime.source and is
                        // null when that property is unset.
                        data.putString(KEY_CHANNEL, System.getProperty("runtime.source"));

                        LogUtils.logInfo("GameDataToAIHelper", data.toString());

                        // 数据发送给AI
                        try {
                            // An unstable client is used so that the provider's process dying does
                            // not take this process down with it; a null client means the provider
                            // is absent and the send is skipped.
                            client = resolver.acquireUnstableContentProviderClient(uri);
                            if (client != null) {
                                client.call(CALL_AI_METHOD, null, data);
                            }
                        } catch (Exception e) {
                            LogUtils.logError("GameDataToAIHelper", "send ai data fail", e);
                        } finally {
                            // Closing in finally releases the provider reference even when call
                            // throws.
                            if (client != null) {
                                client.close();
                            }
                        }
                    } else {
                        LogUtils.logWtf("GameDataToAIHelper", "resolver is null");
                    }
                }
            });
        } else {
            LogUtils.logWtf("GameDataToAIHelper", "send ai data fail, context is null");
        }
    }
}
