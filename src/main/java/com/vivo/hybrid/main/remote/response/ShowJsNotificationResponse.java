/*
 * Shows a system notification on behalf of a quick app and, when a page path is given, makes
 * tapping it open that app page through DispatcherActivity. Title and text are set only when
 * non-empty, and the built notification is handed to NotificationUtils2 with the request's id and
 * package name before code 0 is returned.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;

import org.brivirel.e.LaunchSource;

public class ShowJsNotificationResponse extends Response {
    private static final String TAG = "ShowJsNotificationResponse";

    public ShowJsNotificationResponse(Context context, RemoteRequest request,
                                      ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void showJsNotification(
            @RemoteParam(key = "id", paramType = 2, required = true) int mNotificationId,
            @RemoteParam(key = "pkgName", paramType = 1, required = true) String mPkgName,
            @RemoteParam(key = "intentAction", paramType = 1) String mIntentAction,
            @RemoteParam(key = "actionUri", paramType = 1) String mAppPath,
            @RemoteParam(key = "title", paramType = 1) String mTitle,
            @RemoteParam(key = "content", paramType = 1) String mContent) {
        Notification.Builder notificationBuilder = new Notification.Builder(getContext());
        if (!TextUtils.isEmpty(mTitle)) {
            notificationBuilder.setContentTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            notificationBuilder.setContentText(mContent);
        }
        // Without an actionUri the notification has no tap action and no explicit shown time.
        if (!TextUtils.isEmpty(mAppPath)) {
            // The intent keeps the caller's action but names DispatcherActivity explicitly; the
            // extras carry the package, the page path and a notification-type launch source.
            Intent contentIntent = new Intent(mIntentAction);
            contentIntent.setClassName(getContext(), DispatcherActivity.class.getName());
            contentIntent.putExtra("EXTRA_APP", mPkgName);
            contentIntent.putExtra("EXTRA_PATH", mAppPath);
            LaunchSource source = new LaunchSource();
            source.setType("notification");
            contentIntent.putExtra("EXTRA_SOURCE", source.toReportJson().toString());
            // Request code 0 is used for every call, and PendingIntent matching ignores extras, so
            // notifications with the same action share one PendingIntent whose extras
            // FLAG_UPDATE_CURRENT replaces with the latest values.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(getContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis());
        }

        NotificationUtils2.showNotice(getContext(), mNotificationId, notificationBuilder, mPkgName, "");
        callback(0, null);
    }


}
