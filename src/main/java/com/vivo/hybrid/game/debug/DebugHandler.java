/*
 * Lets a Handler act only on messages from senders whose UID passes a signature check, passing
 * them on to the subclass's onHandleMessage. On Lollipop and later the sender UID comes from
 * Message.sendingUid. On older releases, sendMessageAtTime records Binder.getCallingUid() for each
 * message in a concurrent map, and handleMessage takes that entry back when the message is
 * handled. A UID that passes GameDebugUtils.checkSignature is cached in grantedUids, so later
 * messages from it skip the check; a UID that fails is not cached and is checked again on every
 * message.
 */
package com.vivo.hybrid.game.debug;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DebugHandler extends Handler {

    private Context context;

    /**
     * Created only below Lollipop. It is keyed by the Message object itself, and each entry is
     * removed when its message is handled.
     */
    private Map<Message, Integer> messageUids;
    private Set<Integer> grantedUids;

    public DebugHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;

        // before Lollipop Message has no sendingUid, so the caller uid is recorded at send time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            messageUids = new ConcurrentHashMap<>();
        }
        grantedUids = new HashSet<>();
    }

    @Override
    public void handleMessage(Message msg) {
        int uid = getSendingUid(msg);
        // A negative UID means no sender could be determined, so the message is dropped before any
        // permission check.
        if (uid < 0) {
            Log.e("DebugHandler", "Fail to get calling uid");
            return;
        }

        if (!isUidGranted(uid)) {
            Log.e("DebugHandler", "Received ungranted request");
            return;
        }

        onHandleMessage(msg);
    }

    public abstract void onHandleMessage(Message msg);

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            messageUids.put(msg, Binder.getCallingUid());
        }

        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    private int getSendingUid(Message msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return msg.sendingUid;
        }

        // remove rather than get, so each recorded entry is used once and the map does not keep
        // handled messages; a message with no recorded UID yields -1, which handleMessage rejects.
        Integer uid = messageUids.remove(msg);
        return (uid != null ? (int) uid : -1);
    }

    private boolean isUidGranted(int uid) {
        if (grantedUids.contains(uid)) {
            return true;
        }

        boolean granted = GameDebugUtils.checkSignature(context, uid);
        if (granted) {
            grantedUids.add(uid);
        }

        return granted;
    }
}
