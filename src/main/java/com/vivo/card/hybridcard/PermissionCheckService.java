/*
 * Base service that runs incoming work on a Handler whose looper the subclass chooses, and drops
 * work from callers whose uid fails CardUtils.isUidAllowed. Sends and posts on the handler, other
 * than the front-of-queue variants, end in sendMessageAtTime, where the check runs against
 * Binder.getCallingUid(). A uid that passes is cached, so later calls skip the lookup. Accepted
 * plain messages reach onMessage, rejected ones go to onCallerNotPermitted, and onBind exposes the
 * handler through a Messenger.
 */
package com.vivo.card.hybridcard;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.card.hybridcard.util.CardUtils;
import org.brivirel.card.sdk.utils.CardLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PermissionCheckService extends Service {
    private static final String TAG = PermissionCheckService.class.getSimpleName();
    protected final MessageHandler handler;
    protected final Messenger messenger;

    public PermissionCheckService() {
        Looper looper = provideLooper();
        // provideLooper runs before any subclass constructor body or instance initialiser, so it
        // may rely only on static state. A null result falls back to the main looper.
        handler = new MessageHandler(looper != null ? looper : Looper.getMainLooper());
        messenger = new Messenger(handler);
    }

    protected abstract Looper provideLooper();

    protected void onMessage(Message message) { }

    protected void onCallerNotPermitted(int callingUid, Message message) {
        CardLogger.info(TAG, "caller not permitted, uid = " + callingUid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public class MessageHandler extends Handler {
        // Caller uids that already passed the permission check
        private List<Integer> allowedUids = Collections.synchronizedList(new ArrayList<>());

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.getCallback() == null) {
                PermissionCheckService.this.onMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Outside a binder transaction this is this process's own uid, so local posts are
            // checked against it as well.
            int uid = Binder.getCallingUid();
            if (allowedUids.contains(uid)) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            } else if (CardUtils.isUidAllowed(PermissionCheckService.this.getApplicationContext(),
                    uid)) {
                allowedUids.add(uid);
                return super.sendMessageAtTime(msg, uptimeMillis);
            } else {
                PermissionCheckService.this.onCallerNotPermitted(uid, msg);
                return false;
            }
        }
    }
}
