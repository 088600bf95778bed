/*
 * Handles a request to pin a home-screen shortcut for an app. If the app is already pinned, it
 * shows an "already added" toast on the main thread and never calls the callback. Otherwise it
 * records the prompt as accepted from "menubar", requests the pin with a launch source that marks
 * the dialog scene and the original runtime source, and passes the result to the callback. A trace
 * event carrying the package name is reported in both cases.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.platform.adapter.PlatformAdapter;

import java.util.HashMap;

public class ShortcutAdapter2 implements PlatformAdapter {

    @Override
    public void check(final Context context, String packageName, final ResultCallback callback) {
        boolean hasShortcutAdded = org.brivirel.l.PinnedShortcuts.isPinned(context, packageName);
        if (hasShortcutAdded) {
            // Posted to the main looper, so the toast is shown on the main thread whatever thread
            // calls check.
            Handler mHandler = new Handler(Looper.getMainLooper(), null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.dlg_shortcut_already_add),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            org.brivirel.ShortcutPromptStatistics.getInstance().recordPromptAccept(packageName, "menubar");
            org.brivirel.e.LaunchSource source = new org.brivirel.e.LaunchSource();
            source.putExtra("scene", "dialog");
            source.putExtra("original", System.getProperty("runtime.source"));
            boolean ret = org.brivirel.l.PinnedShortcuts.requestPin(context, packageName, source);
            // callback may be null, in which case the pin result is discarded.
            if (callback != null) {
                callback.onResult(ret);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("app_packag", packageName);
        StatisticsReporter.reportTrace(context, 1, "005|001|01|022", params, false);
    }
}
