/*
 * Handles push-notification click broadcasts. For the click action it reads the target package,
 * page path and message id from the extras, and builds a SourceInfo of type "push" that names this
 * app as the source. It records the click and then opens the target through LaunchDispatcher,
 * while other actions are only logged.
 */
package org.dornetor.vivo.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.main.LaunchDispatcher;

public class PushMessageClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.info("PushMessageClickReceiver", "PushMessageClickReceiver, onReceive action = " + intent.getAction());
        if ("com.vivo.pushclient.react.action.CLICK".equals(intent.getAction())) {
            String pkgName = intent.getStringExtra("msg_client_package_name");
            String page = intent.getStringExtra("msg_client_path");
            SourceInfo srcInfo = new SourceInfo();
            srcInfo.setPackageName(context.getPackageName());
            srcInfo.setType("push");
            // The message id defaults to 0 when the extra is absent.
            recordPushClick(context,intent.getLongExtra("msg_client_id", 0L), pkgName);
            LaunchDispatcher.launchApp(context, pkgName,page, srcInfo, null);
        }
    }

    public static void recordPushClick(Context context,long msgId, String pkgName) {
    }

}
