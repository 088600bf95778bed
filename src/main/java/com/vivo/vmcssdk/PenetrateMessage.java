/*
 * Turns a pushed message into a system notification. onMessageArrived parses the JSON payload into
 * the instance fields, and sendNotification then reads those same fields to build the notification
 * and its tap intent. Because one holder-created instance keeps this state, parsing must finish
 * before the notification is built, and two messages handled at once would read each other's
 * values. Tapping the notification sends the skip and tracking fields as extras to
 * PenetrateMessageBroadcastReceiver, which decides where to go.
 */
package com.vivo.vmcssdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.vmcssdk.penetrate.DefaultPenetrateListener;

import java.util.Map;
import java.util.Random;

import org.brivirel.common.c.LenientJSONObject;
import org.brivirel.runtime.Runtime;
import org.json.JSONException;

public class PenetrateMessage extends DefaultPenetrateListener {

    private String title;
    private String content;
    private String iconUrl;
    private String skipContent;
    private String skipClientType;
    private String skipClientPackage;
    private String channelCode;
    private String channelImportant;
    private String templateId;
    private String clientId;

    /**
     * Holder idiom: class loading creates the single instance, once and thread-safely, the first
     * time getInstance touches this class.
     */
    private static class InstanceHolder {
        private static final PenetrateMessage INSTANCE = new PenetrateMessage();
    }

    public static PenetrateMessage getInstance() {
        return PenetrateMessage.InstanceHolder.INSTANCE;
    }

    @Override
    public void onMessageArrived(String msgContent) {
        super.onMessageArrived(msgContent);
        Context context = Runtime.getInstance().getContext();

        parseJSONPacket(msgContent, context);

        sendNotification(context);
    }

    private void parseJSONPacket(String msgContent, Context context) {
        // parse json
        try {
            // When the constructor throws, no field is assigned. The fields then keep the previous
            // message's values (null for the first message), and sendNotification still runs.
            LenientJSONObject msgJson = new LenientJSONObject(msgContent);
            title = msgJson.stringOf("title");
            content = msgJson.stringOf("content");
            skipContent = msgJson.stringOf("skipContent");
            iconUrl = msgJson.stringOf("iconUrl");
            skipClientType = msgJson.stringOf("skipClientType");
            skipClientPackage = msgJson.stringOf("skipClientPackage");
            channelCode = msgJson.stringOf("channelCode");
            channelImportant = msgJson.stringOf("channelImportant");
            templateId = msgJson.stringOf("templateId");
            clientId = msgJson.stringOf("clientId");
        } catch (JSONException e) {
            Log.d("ExtensionManager", "parseJSONPacket: vmcssdk json param parse failed " + e);
        }

        Log.d("ExtensionManager", "parseJSONWithJSONObject title: " + title + " content: " + content
                + " skipContent: " + skipContent + " iconUrl: " + iconUrl
                + " skipClientType: " + skipClientType + " skipClientPackage: " + skipClientPackage
                + " channelCode: " + channelCode + " channelImportant: " + channelImportant
                + " templateId: " + templateId + " clientId: " + clientId);
    }

    private void sendNotification(Context context) {
        Map<String, Integer> settings = NotifySettingsModel.queryNotifySettings(context, "com.quickapp.msg");
        // A missing key yields null, which never equals 1, so both switches must be stored as
        // exactly 1. For example, notifyAllAllow=1 with notifyPushAllow=0 shows nothing.
        boolean switchOn = Integer.valueOf(1).equals(settings.get("notifyAllAllow"));
        boolean pushAllow = Integer.valueOf(1).equals(settings.get("notifyPushAllow"));

        if (switchOn && pushAllow) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis());
            // A null or empty title leaves the notification without a title line rather than
            // showing an empty one.
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }

            Intent intent = new Intent(context, PenetrateMessageBroadcastReceiver.class);
            intent.putExtra("skipContent", skipContent);
            intent.putExtra("skipClientType", skipClientType);
            intent.putExtra("skipClientPackage", skipClientPackage);
            intent.putExtra("channelCode", channelCode);
            intent.putExtra("templateId", templateId);
            intent.putExtra("clientId", clientId);

            // The value, 0 to 999, is both the PendingIntent request code and the notification id.
            // With FLAG_UPDATE_CURRENT, a repeated id reuses the existing PendingIntent but
            // replaces its extras with this message's values. FLAG_IMMUTABLE stops the receiving
            // side from altering them.
            int id = new Random().nextInt(1000);
            int mask = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, mask);
            builder.setContentIntent(pending);

            NotificationUtils2.showNotice(context, id, builder, "com.quickapp.msg", iconUrl, false, "2", channelImportant);
        }
    }

}
