/*
 * Turns notifications for one app on or off from a key built as a fixed prefix plus its package
 * name. It stores the notify-all setting, subscribes or unsubscribes the package with the
 * message-center proxy, and creates notification channels when enabling. It then reports the
 * change as an analytics event. When disabling, it cancels the notification tagged with the
 * package name, then always replies SUCCESS.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.hybrid.msgcenter.SubscribeHelper;
import com.vivo.hybrid.msgcenter.VMCSProxy;

import java.util.HashMap;
import java.util.Map;

public class SetNotificationResponse extends Response implements HybridConstants.MarketConstants {

    private static final String TAG = "GetRecentHybridListResponse";

    private Context mContext;
    private NotificationManager mNM;
    private SharedPreferences mSP;
    private static final String SP_NAME = "NotificationSettings";
    /**
     * Prefix the key carries before the package name, e.g. "notification_enable_com.a.b" for
     * package "com.a.b".
     */
    private static final String KEY_NOTIFICATION_ENABLE = "notification_enable_";
    private static final int NOTIFICATION_ID = 101;

    public SetNotificationResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
        // Settings file and notification manager are fetched per instance from the given context.
        mSP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
    }

    @RemoteMethod
    public void setNotification(@RemoteParam(key = "key", paramType = 1) final String key,
                                @RemoteParam(key = "value", paramType = 3) final boolean value) {
        Logger.info(TAG, "setNotificaton, key = " + key + ", value = " + value);
        // notifyAllAllow is stored as 1 when enabling and 0 when disabling.
        Map<String, Integer> changeParams = new HashMap<>();
        if (value) {
            changeParams.put("notifyAllAllow", 1);
        } else {
            changeParams.put("notifyAllAllow", 0);
        }
        // key must be non-null, since replace on null throws. Every occurrence of the prefix is
        // removed and the result trimmed; a key without the prefix is used whole as the package.
        String pkg = key.replace(KEY_NOTIFICATION_ENABLE, "").trim();
        NotifySettingsModel.updateNotifySettings(mContext, pkg, changeParams, false);

        // value selects subscribe (true) or unsubscribe (false) for the package.
        VMCSProxy.getInstance(mContext).subscribeOrUnsubscribe(mContext, pkg, null, value, "2", null);
        if (value) {
            // Channels are created only when enabling.
            SubscribeHelper.createNotificationChannels(mContext);
        }

        Map<String, String> param = new HashMap<>();
        param.put("rpk_package", pkg);
        // Status is reported as 1 or 0, with the current epoch milliseconds as occur_time.
        param.put("status", String.valueOf(value ? 1 : 0));
        param.put("occur_time", String.valueOf(System.currentTimeMillis()));
        ReportHelper2.reportSingleDelay("00017|022", param);

        // Only prefixed keys reach the cancel, and only when disabling. The notification's tag is
        // the package name and its id is that name's hashCode.
        if (key.startsWith(KEY_NOTIFICATION_ENABLE)) {
            String pn = key.substring(KEY_NOTIFICATION_ENABLE.length());
            if (!value) {
                mNM.cancel(pn, pn.hashCode());
            }
        }
        callback(SUCCESS, null);
    }

}
