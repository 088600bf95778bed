/*
 * Runs card messages that arrive over binder on one background thread, which every instance of the
 * service shares. onCreate builds the binder stub that onBind hands out. Each non-null message
 * becomes a MessageTask posted to the inherited handler, which checks the caller's uid before
 * queuing it. A null message is answered at once with code -1 on the caller's binder thread.
 */
package com.vivo.card.hybridcard;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.card.hybridcard.service.LocationService;
import com.vivo.hybrid.log.Logger;

public class CardService extends PermissionCheckService {
    public static final String TAG = CardService.class.getSimpleName();
    /**
     * Static, and started in the static block, so the looper exists when the superclass
     * constructor calls provideLooper; instance fields are not set yet at that point. The thread
     * is never quit, so a recreated service reuses it.
     */
    private static HandlerThread handlerThread = new HandlerThread("CardService");
    private MessageReceiver.MessageReceiverStub stub;
    private Context context;

    static {
        handlerThread.start();
    }

    @Override
    protected Looper provideLooper() {
        return handlerThread.getLooper();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        context = getApplicationContext();
        stub = new MessageReceiver.MessageReceiverStub() {

            @Override
            public void receiveMessage(CardMessage message, CardCallback callback) {
                Logger.debug(TAG, "receive message = " + message);
                if (message == null) {
                    Logger.debug(TAG, "message is null ");
                    if (callback != null) {
                        try {
                            callback.sendResult(-1, "message is null");
                        } catch (RemoteException e) {
                            Logger.error(TAG, "RemoteException", e);
                        }
                    } else {
                        Logger.debug(TAG, "callback is null ");
                    }
                    return;
                }
                MessageTask task = new MessageTask(context, message, callback);
                // post reaches the handler's sendMessageAtTime, so a task from a caller that is
                // not permitted is dropped there and its callback gets no result.
                handler.post(task);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Drops queued MessageTasks that have not run yet; a task that is already running is not
        // stopped.
        handler.removeCallbacksAndMessages(null);
        LocationService.getInstance(getApplicationContext()).release();
    }

}
