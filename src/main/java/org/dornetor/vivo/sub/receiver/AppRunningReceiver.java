/*
 * Reacts to a local running-app broadcast by asking the hybrid SDK to run a "checkUpgrade"
 * request. Every received action is logged, but the request is sent only for this action.
 */
package org.dornetor.vivo.sub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.dornetor.sdk.util.SdkLogger;

public class AppRunningReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SdkLogger.info("AppRunningReceiver", "AppRunningReceiver, onReceive action = " + action);
        if ("local.action.BROADCAST_RUNNING_APP".equals(action)) {
            long now = System.currentTimeMillis();
            String appName = intent.getStringExtra("app");
            int pid = android.os.Process.myPid();
            // An absent or empty "app" extra skips the request. The request carries byUser as
            // false, and the null third argument means no result is handed back here.
            if (!TextUtils.isEmpty(appName)) {
                Request request = new Request("checkUpgrade");
                request.addParam("byUser", false);
                Hybrid.execute(context, request, null);
            }
        }
    }
}
