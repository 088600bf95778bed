/*
 * Handles the push client's click broadcast by building a push launch source from the intent's
 * message id. It then reports the click and launches the target package at the given path.
 * Reporting drops the cached message and sends the click once an app id has been resolved for the
 * package.
 */
package com.vivo.hybrid.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.push.PushReactClient;

import java.util.HashMap;

import org.brivirel.source.AppSource;

/**
 * @description 接收 vivo push 服务发送的广播消息
 */

public class PushMessageClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.info("PushMessageClickReceiver", "PushMessageClickReceiver, onReceive action = " + intent.getAction());
        if ("com.vivo.pushclient.react.action.CLICK".equals(intent.getAction())) {
            String pkg = intent.getStringExtra("msg_client_package_name");
            String path = intent.getStringExtra("msg_client_path");

            org.brivirel.e.LaunchSource source = new org.brivirel.e.LaunchSource();
            source.setPackageName(context.getPackageName());
            source.setType("push");
            source.putInternal("channel", "broadcast");
            // A missing id extra defaults to 0, so message_id becomes "0".
            long msgId = intent.getLongExtra("msg_client_id", 0L);
            source.putExtra("message_id", String.valueOf(msgId));

            reportClick(context, msgId, pkg);

            LaunchHelper.launchWithPackage(context, pkg, path, source, null);
        }
    }

    /**
     * The cache key is the decimal string of id, formatted the same way as message_id above.
     */
    public static void reportClick(final Context context, final long id, String pkg) {
        PushMessageReceiverImpl.removePushCache(String.valueOf(id));
        PushMessageReceiverImpl.getAppIdForPushReport(pkg, new PushMessageReceiverImpl.VivoIdCallback() {
            @Override
            public void onVivoIdReceived(String appId) {
                HashMap<String, String> params = new HashMap<>();
                params.put("app_type", "vivo-hybrid");
                params.put("app_id", appId);
                // Uses the captured context and id together with the app id passed to the
                // callback.
                PushReactClient.getInstance(context).reportNoticeClicked(id, params);
            }
        });
    }
}
