package org.brivirel.features.service.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.brivirel.features.service.exchange.common.ExchangeUris;

/**
 * Clears the exchange data of a removed package: an app fully removed from the system (its name in
 * the package: data) or a quick app removed by the platform (its name in EXTRA_PACKAGE).
 */
public class PackageRemoveReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageRemoveReceiver";
    public static final String ACTION_PACKAGE_REMOVED = "org.brivirel.action.PACKAGE_REMOVED";
    public static final String EXTRA_PACKAGE = "org.brivirel.extra.PACKAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = null;
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            Uri data = intent.getData();
            pkg = data == null ? null : data.getSchemeSpecificPart();
        } else if (ACTION_PACKAGE_REMOVED.equals(action)) {
            pkg = intent.getStringExtra(EXTRA_PACKAGE);
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String packageName = pkg;
        final PendingResult result = goAsync();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = ExchangeUris.getAppUri(appContext).buildUpon()
                            .appendQueryParameter("pkg", packageName).build();
                    appContext.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to clear exchange data of " + packageName, e);
                } finally {
                    if (result != null) {
                        result.finish();
                    }
                }
            }
        });
    }
}
