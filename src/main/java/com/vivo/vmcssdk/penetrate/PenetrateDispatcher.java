/*
 * Receives messages through a Messenger and accepts only senders that pass a uid check. It
 * acknowledges each accepted message and fans its bundle out to registered listeners through
 * TaskExecutor. The service builds the handler and messenger on this singleton and sets the ready
 * and messageLoaded flags that the handler reads. Listeners live in one static list, and both
 * registration and dispatch lock it.
 */
package com.vivo.vmcssdk.penetrate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.vivo.vmcssdk.util.SdkLog;
import com.vivo.vmcssdk.util.StringUtils2;
import com.vivo.vmcssdk.util.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class PenetrateDispatcher {
    /**
     * Every access shown holds this list's monitor, and contains() stops the same listener from
     * being added twice.
     */
    private static final ArrayList<PenetrateListener> listeners = new ArrayList<>();
    static final AtomicBoolean ready = new AtomicBoolean();
    /**
     * True only after the service has loaded the message class by reflection. While it is false,
     * each acknowledged request also gets a second reply with code 1002.
     */
    static final AtomicBoolean messageLoaded = new AtomicBoolean();
    private static volatile PenetrateDispatcher instance;
    Handler handler;
    Messenger serviceMessenger;

    private PenetrateDispatcher() {
    }

    /**
     * Double-checked locking, where the volatile field makes the published instance visible to
     * other threads.
     */
    public static PenetrateDispatcher getInstance() {
        if (instance == null) {
            synchronized (PenetrateDispatcher.class) {
                if (instance == null) {
                    instance = new PenetrateDispatcher();
                }
            }
        }
        return instance;
    }

    public static void addListener(PenetrateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    static final class PenetrateHandler extends Handler {
        private PenetrateHandler(Looper looper) {
            super(looper);
        }

        PenetrateHandler(Looper looper, byte unused) {
            this(looper);
        }

        /**
         * Reads the payload under penetrateMsg, defaulting to empty, and logs any exception the
         * listener throws instead of letting it escape the task.
         */
        private static void dispatchToListener(PenetrateListener listener, Bundle compensatePush) {
            try {
                String penetrateMessage = compensatePush.getString("penetrateMsg", "");
                listener.onMessageArrived(penetrateMessage);
            } catch (Exception e) {
                SdkLog.logException("Dispatcher", e);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean msg_msg_send_success = false;
            Messenger replyMessenger = msg.replyTo;
            Bundle bundle = msg.getData();
            int senderId = msg.sendingUid;
            // Accepts a sender only when uid mod 100000 is 1000: for example, 1000 and 1001000
            // pass, while 10123 is logged and gets no reply or dispatch.
            if (senderId % 100000 != 1000) {
                SdkLog.warn("Dispatcher",
                        StringUtils2.concat("illegal request!!! uid:", Integer.valueOf(senderId)));
                return;
            }
            if (replyMessenger != null) {
                try {
                    Message message = Message.obtain();
                    // The received bundle itself is changed and echoed back, so the code key is
                    // also present in what listeners later read.
                    bundle.putInt("code", 1000);
                    message.setData(bundle);
                    replyMessenger.send(message);
                    msg_msg_send_success = true;
                } catch (RemoteException ignore) {
                }
            }
            // Sent only after the first reply succeeded, which also means replyMessenger is
            // non-null here.
            if ((msg_msg_send_success) && (!PenetrateDispatcher.messageLoaded.get())) {
                try {
                    Message message = Message.obtain();
                    bundle.putInt("code", 1002);
                    message.setData(bundle);
                    replyMessenger.send(message);
                } catch (RemoteException ignore) {
                }
            }
            synchronized (PenetrateDispatcher.listeners) {
                for (PenetrateListener listener : PenetrateDispatcher.listeners) {
                    // Each listener is handed to TaskExecutor separately, and all of them share
                    // the same bundle instance.
                    TaskExecutor.execute(() -> dispatchToListener(listener, bundle));
                }
            }
        }
    }
}
