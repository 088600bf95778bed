/*
 * Builds the launch entry for a push notification click. The factory accepts only the push click
 * action carrying a non-empty msg_client_package_name, which also serves as the top running app.
 * The message id from msg_client_id feeds both the source params and the click report made in
 * validate. msg_client_path gives the path. The channel is "push" when the filter allows it for
 * the calling package, and "intent" otherwise.
 */
package com.vivo.hybrid.main.entry.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.main.ChannelFilter;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.push.PushMessageClickReceiver;

import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.l.LaunchPackages;

public class NotificationEntryBuilder extends EntryBuilder {
    /**
     * Read once at construction. It is 0 when the intent has no msg_client_id.
     */
    private long messageId;

    public NotificationEntryBuilder(Activity activity, Intent intent) {
        super(activity, intent, LaunchPackages.getReferrerPackage(activity));
        messageId = intent.getLongExtra("msg_client_id", 0);
    }

    public NotificationEntryBuilder(Context context, Intent intent, String pkg) {
        super(context, intent, pkg);
        messageId = intent.getLongExtra("msg_client_id", 0);
    }

    @Override
    protected String fillTopRunning() {
        return getPackageFromIntent(getIntent());
    }

    @Override
    protected String resolvePath() {
        return getIntent().getStringExtra("msg_client_path");
    }

    @Override
    protected String getSourceChannel() {
        // When the filter rejects "push", that value is kept as define_type and "intent" is
        // returned. For example, a caller not allowed to use push is reported under the intent
        // channel.
        boolean allowed = ChannelFilter.isChannelAllowed(getContext(), getSourcePkg(), "push");
        if (!allowed) {
            getSource().putExtra("define_type", "push");
        }
        if (allowed) {
            return "push";
        }
        return "intent";
    }

    @Override
    protected Map<String, String> getSourceParams() {
        final Map<String, String> sourceParams = getSource().getExtras();
        // The id is stored as decimal text, so a missing extra shows up as "0".
        sourceParams.put("message_id", String.valueOf(messageId));
        sourceParams.put("quick_app_st_channel", DispatcherUtils.getQuickAppChannel(getPath()));
        return sourceParams;
    }

    @Override
    protected Map<String, String> getSourceExtras() {
        final Map<String, String> sourceExtras = getSource().getParams();
        // The extras channel is "intent" even when getSourceChannel returns "push".
        sourceExtras.put("channel", "intent");
        return sourceExtras;
    }

    @Override
    protected boolean validate(LaunchSource src) {
        // The click is reported with this entry's app id before accepting. This method never
        // rejects.
        PushMessageClickReceiver.reportClick(getContext(), messageId, getAppId());
        return true;
    }

    private static String getPackageFromIntent(Intent intent) {
        return intent.getStringExtra("msg_client_package_name");
    }

    @Override
    protected boolean resolveFromRpk() {
        return false;
    }

    @Override
    public String getRpkPackage() {
        return "NotificationEntryBuilder";
    }

    public static final class NotificationEntryBuilderFactory implements LaunchChain.EntryBuilderFactory {
        @Override
        public EntryBuilder buildFromActivity(Activity activity, Intent intent) {
            final String action = intent.getAction();
            // Both conditions are checked, the click action and a non-empty package extra. Any
            // other intent gives null.
            if ("com.vivo.pushclient.react.action.CLICK".equals(action)) {
                final String packageFromIntent = getPackageFromIntent(intent);
                if (!TextUtils.isEmpty(packageFromIntent)) {
                    return new NotificationEntryBuilder(activity, intent);
                }
            }
            return null;
        }

        @Override
        public EntryBuilder buildFromService(Context context, Intent intent, DeeplinkInfo entryInfo, String pkg, boolean isPrivacyCheck) {
            final String action = intent.getAction();
            if ("com.vivo.pushclient.react.action.CLICK".equals(action)) {
                final String packageFromIntent = getPackageFromIntent(intent);
                if (!TextUtils.isEmpty(packageFromIntent)) {
                    return new NotificationEntryBuilder(context, intent, pkg);
                }
            }
            return null;
        }
    }
}
