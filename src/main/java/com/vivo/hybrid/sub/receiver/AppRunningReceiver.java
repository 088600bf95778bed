/*
 * Reports each hybrid app launch that a local broadcast announces, then queues an upgrade check.
 * onReceive sends an onHybridAppLaunched request through Hybrid.execute with the package, launch
 * time, process id and a cold-boot flag. It then enqueues checkUpgrade on PopupQueue, passing only
 * a weak reference to the context.
 */
package com.vivo.hybrid.sub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.popup.PopupQueue;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.lang.ref.WeakReference;

public class AppRunningReceiver extends BroadcastReceiver {
    private static final String TAG = "AppRunningReceiver";

    /**
     * Static, so it lasts for the process: true only for the first accepted launch broadcast after
     * the process starts, false for every one after it.
     */
    private static boolean sColdBoot = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.info(TAG, "AppRunningReceiver, onReceive action = " + action);
        if ("local.action.BROADCAST_RUNNING_APP".equals(action)) {
            long currentTime = System.currentTimeMillis();
            String packageName = intent.getStringExtra("app");
            int pid = Process.myPid();
            // A broadcast without the app extra is dropped before anything is sent, so it does not
            // use up the cold-boot flag.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Request request = new Request("onHybridAppLaunched");
            request.addParam("packageName", packageName);
            request.addParam("launchTime", currentTime);
            request.addParam("pid", pid);
            request.addParam("isColdBoot", sColdBoot);
            Hybrid.execute(context, request, null);
            sColdBoot = false;
            // The queued task holds the context weakly, so waiting in PopupQueue does not keep it
            // alive. checkUpgrade logs and gives up if the context was collected by then.
            final WeakReference<Context> ctx = new WeakReference<Context>(context);
            PopupQueue.getInstance().enqueue(() -> checkUpgrade(ctx));
        }
    }

    private static void checkUpgrade(WeakReference<Context> ctxRef) {
        final Context ctx = ctxRef.get();
        if (ctx == null) {
            Logger.error(TAG, "checkUpgrade fail for context recycle.");
            return;
        }
        Request request = new Request("checkUpgrade");
        request.addParam("byUser", false);
        Hybrid.execute(ctx, request, null);
    }
}
