/*
 * An Android service that wires up the dispatcher's handler and messenger when it is created. It
 * hands the messenger's binder to clients only on devices whose manufacturer string matches vivo
 * or bbk, and clears that state when destroyed. The ready flag makes the setup run once per create
 * and destroy cycle.
 */
package com.vivo.vmcssdk.penetrate;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

import com.vivo.vmcssdk.SdkWorker;
import com.vivo.vmcssdk.util.SdkLog;

public class PenetrateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        boolean isVivoPlatform;
        String manufacturer = Build.MANUFACTURER;
        // A case-insensitive test: a manufacturer containing "bbk" or starting with "vivo"
        // qualifies, while an empty or null value does not.
        if (!TextUtils.isEmpty(manufacturer)
                && (manufacturer.toLowerCase().contains("bbk") || manufacturer.toLowerCase()
                .startsWith("vivo"))) {
            isVivoPlatform = true;
        } else {
            isVivoPlatform = false;
        }
        if (!isVivoPlatform) {
            SdkLog.error(PenetrateService.class.getSimpleName(),
                    "This SDK does not support work on platforms other than vivo.");
        }
        if (isVivoPlatform) {
            PenetrateDispatcher dispatcher = PenetrateDispatcher.getInstance();
            if (dispatcher.serviceMessenger != null) {
                return dispatcher.serviceMessenger.getBinder();
            }
        }
        // Null gives the client no binder, which happens on other platforms or when no messenger
        // has been built.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PenetrateDispatcher dispatcher = PenetrateDispatcher.getInstance();
        SdkLog.debug("Dispatcher", "create");
        if (!PenetrateDispatcher.ready.get()) {
            // The handler runs on the shared SDK worker looper, so incoming messages are handled
            // there.
            dispatcher.handler = new PenetrateDispatcher.PenetrateHandler(SdkWorker.getInstance().looper, (byte) 0);
            dispatcher.serviceMessenger = new Messenger(dispatcher.handler);
            try {
                // messageLoaded stays false if this class or its static getInstance is missing or
                // throws, and then the handler sends the extra code 1002 replies.
                Class<?> defClass = Class.forName("com.vivo.vmcssdk.PenetrateMessage");
                defClass.getMethod("getInstance").invoke(null);
                PenetrateDispatcher.messageLoaded.set(true);
            } catch (Exception e) {
                SdkLog.error("Dispatcher",
                        "Invoke PenetrateMessage err!!!");
            }
            PenetrateDispatcher.ready.set(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PenetrateDispatcher dispatcher = PenetrateDispatcher.getInstance();
        SdkLog.debug("Dispatcher", "destroy");
        if (dispatcher.handler != null) {
            // Drops queued messages so none of them reach the handler after destruction.
            dispatcher.handler.removeCallbacksAndMessages(null);
            dispatcher.handler = null;
            dispatcher.serviceMessenger = null;
        }
        // Resetting both flags lets the next onCreate rebuild the handler and retry the reflective
        // load.
        PenetrateDispatcher.ready.set(false);
        PenetrateDispatcher.messageLoaded.set(false);
    }
}
