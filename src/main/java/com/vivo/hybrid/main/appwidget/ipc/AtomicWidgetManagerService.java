/*
 * Exposes a Messenger to atomic widgets and handles their requests on the main thread. Message 0
 * forwards an add-card result to AtomicAppWidgetHandler and, on success, to the registered
 * listeners; 1 opens the service center; 2 replies with whether atomic cards are enabled; 3
 * records a used card in the background. onBind hands out the binder only when the intent carries
 * the expected connect code. The listener list is static, so all instances share it.
 */
package com.vivo.hybrid.main.appwidget.ipc;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messenger service through which atomic widgets report card results and requests.
 */
public class AtomicWidgetManagerService extends Service {
    /**
     * The notification loop iterates a snapshot of this copy-on-write list, so removing a listener
     * during a callback does not disturb it.
     */
    private static CopyOnWriteArrayList<CardInfoListener> cardListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every message and listener callback runs on the main thread.
     * Codes without a case fall through to the base handler.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.info("AtomicWidgetManagerService", "handleMessage : " + msg.what);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    if (bundle != null) {
                        String uid = bundle.getString("");
                        String rpkPkgName = bundle.getString("rpkCardPath");
                        int size = bundle.getInt("cardSize");
                        int resultCode = bundle.getInt("code");
                        String successCardInfo = bundle.getString("successCardInfo");
                        // The first argument joins uid, card path and size as strings, and a null
                        // piece appears as the text null. Listeners are told only when the result
                        // code is 0.
                        AtomicAppWidgetHandler.sendAddCardResult(AtomicWidgetManagerService.this, uid + rpkPkgName + size, size, resultCode, successCardInfo);
                        if (resultCode == 0) {
                            for (CardInfoListener listener : cardListeners) {
                                listener.onCardUpdated(size, successCardInfo);
                            }
                        }
                    }
                    break;
                case 1:
                    openMessageCenter();
                    break;
                case 2:
                    try {
                        // arg1 is echoed back as the reply's what, so the caller can match the
                        // reply to its request. The reply goes to the Messenger in replyTo.
                        int what = msg.arg1;
                        Messenger messenger = msg.replyTo;
                        Message reply = Message.obtain();
                        boolean enable = AppPrefs.isEnableAtomicCard(AtomicWidgetManagerService.this);
                        reply.what = what;
                        Bundle replyData = new Bundle();
                        replyData.putBoolean("enable", enable);
                        reply.setData(replyData);
                        messenger.send(reply);
                    } catch (RemoteException e) {
                        Logger.error("AtomicWidgetManagerService", "reply error : " + e);
                    }
                    break;
                case 3:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String cardInfo = data.getString("cardInfo", "");
                        if (!TextUtils.isEmpty(cardInfo)) {
                            // Runs on AsyncTask's serial executor, off the main thread. A missing
                            // or empty cardInfo is ignored, and malformed JSON is only logged.
                            AsyncTask.execute(() -> recordUsedHistory(cardInfo));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        private void recordUsedHistory(final String cardInfo) {
            try {
                JSONObject used = new JSONObject(cardInfo);
                AtomicAppWidgetHandler.recordUsedCard(getApplicationContext(), used, true);
            } catch (JSONException e) {
                Logger.debug("AtomicWidgetManagerService", "record used history failed.", e);
            }
        }
    };
    /**
     * Wraps the handler; its binder is what onBind returns.
     */
    private Messenger messenger = new Messenger(handler);

    private void openMessageCenter() {
        Logger.info("AtomicWidgetManagerService", "openMsgCenter");
        String hapUriString = "hap://app/com.vivo.service.center";

        // Opens the service center home through DispatcherActivity. NEW_TASK is required because a
        // service is not an activity context.
        Intent intent = new Intent(this, DispatcherActivity.class);
        Uri hapUri = Uri.parse(hapUriString);
        intent.setData(hapUri);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_MODE", 4);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("AtomicWidgetManagerService", "onBind");
        try {
            // A missing extra reads as -1. Any value other than the fixed code, or an exception
            // while reading such as from a null intent, makes onBind return null, and the caller
            // gets no binder.
            long connectCode = intent.getLongExtra("connect_code", -1L);
            if (connectCode == 1234685765L) {
                return messenger.getBinder();
            }
        } catch (Exception e) {
            Logger.info("AtomicWidgetManagerService", "onBind getExtra error");
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("AtomicWidgetManagerService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("AtomicWidgetManagerService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.info("AtomicWidgetManagerService", "onDestroy");
        super.onDestroy();
    }

    /**
     * Listeners that are not removed stay referenced by the static list across service instances.
     */
    public static void removeListener(CardInfoListener listener) {
        cardListeners.remove(listener);
    }

    public interface CardInfoListener {
        void onCardUpdated(int cardSize, String successCardInfo);
    }
}
