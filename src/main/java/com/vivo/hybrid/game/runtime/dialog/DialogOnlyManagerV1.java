/*
 * Coordinates a single dialog slot with an atomic flag and local broadcasts. shouldDialogShow
 * claims the slot, and releaseState frees it and broadcasts. registerListener registers a receiver
 * for a waiting CallBack on a worker thread and then broadcasts if the slot is free, so the
 * callback fires either right away or at the next release. Every receiver registered at broadcast
 * time receives it, so all waiting callbacks run; each fires once, then unregisters its receiver
 * and runs onCall on a worker thread.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.log.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DialogOnlyManagerV1 {
    private AtomicBoolean mDialogShow = new AtomicBoolean(false);
    private static final String TAG = "DialogOnlyManagerV1";
    public static final String ACTION_BROADCAST_DIALOG_SHOW = "local.action.BROADCAST_DIALOG_SHOW";

    public static DialogOnlyManagerV1 getInstance() {
        return Holder.instance;
    }

    private DialogOnlyManagerV1() {
    }

    public boolean shouldDialogShow() {
        // Returns true only to the caller that flips the flag from false to true; later callers
        // get false until releaseState.
        return mDialogShow.compareAndSet(false, true);
    }

    public void registerListener(final Context context, final CallBack callBack) {
        if (context == null || callBack == null) {
            return;
        }
        // The context and receiver are stored on the callback before registering, because call
        // needs both to unregister.
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                DialogOnlyReceiver receiver = new DialogOnlyReceiver(callBack);
                callBack.setContext(context);
                callBack.setReceiver(receiver);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_BROADCAST_DIALOG_SHOW);
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                // Broadcasts right after registering, so a waiter that arrives while the slot is
                // free is called without waiting for a release.
                sendBroadcast(context);
            }
        });
    }

    public void releaseState(Context context) {
        // Broadcasts only on a real true-to-false transition, so repeated releases send nothing.
        if (mDialogShow.compareAndSet(true, false)) {
            sendBroadcast(context);
        }
    }

    private void sendBroadcast(final Context context) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is re-read on the worker thread; if the slot was claimed again in
                    // between, no broadcast is sent.
                    if (!mDialogShow.get()) {
                        Intent intent = new Intent(ACTION_BROADCAST_DIALOG_SHOW);
                        intent.setPackage(context.getPackageName());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "sendBroadcast failed", e);
                }
            }
        });
    }

    private static class Holder {
        private static final DialogOnlyManagerV1 instance = new DialogOnlyManagerV1();
    }

    static class DialogOnlyReceiver extends BroadcastReceiver {
        private CallBack mCallback;

        public DialogOnlyReceiver(CallBack callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallback != null) {
                mCallback.call();
                // Dropping the callback makes a second broadcast before unregistration a no-op.
                mCallback = null;
            }
        }
    }

    public static abstract class CallBack {
        protected Context mContext;
        private BroadcastReceiver mReceiver;

        public void setContext(Context context) {
            mContext = context;
        }

        public void setReceiver(BroadcastReceiver receiver) {
            mReceiver = receiver;
        }

        public void call() {
            WorkerThread.run(new Runnable() {
                @Override
                public void run() {
                    // Relies on setContext and setReceiver having been called, which
                    // registerListener does before registering.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                    onCall();
                }
            });
        }

        public abstract void onCall();
    }
}
