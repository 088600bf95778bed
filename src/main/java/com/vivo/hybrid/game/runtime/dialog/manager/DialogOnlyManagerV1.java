/*
 * Grants one dialog at a time the right to show, using an atomic flag plus a local broadcast as a
 * wake-up signal. A caller that wins shouldDialogShow can show at once. A caller that loses
 * registers a CallBack through registerListener; its receiver fires on the next broadcast,
 * unregisters itself on a worker thread and runs onCall. releaseState clears the flag and
 * broadcasts so waiters get another chance, and a broadcast is sent only while the flag is clear.
 */
package com.vivo.hybrid.game.runtime.dialog.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过本地广播保证同一时间只显示一个弹窗
 */
public class DialogOnlyManagerV1 {

    public static final String ACTION_BROADCAST_DIALOG_SHOW = "local.action.BROADCAST_DIALOG_SHOW";

    private static final String TAG = "DialogOnlyManagerV1";

    /**
     * Set by a successful shouldDialogShow and held until releaseState.
     */
    private AtomicBoolean mDialogShow = new AtomicBoolean(false);  // 是否有弹窗正在显示

    private DialogOnlyManagerV1() {
    }

    public static DialogOnlyManagerV1 getInstance() {
        return Holder.instance;
    }

    public boolean shouldDialogShow() {
        // Among concurrent callers only one gets true; the rest get false until the flag is
        // released.
        return mDialogShow.compareAndSet(false, true);
    }

    public void registerListener(Context context, final CallBack callBack) {
        if (context == null || callBack == null) {
            return;
        }
        // Registration runs on a worker thread, so the receiver may not be registered yet when
        // this method returns.
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                DialogOnlyReceiver receiver = new DialogOnlyReceiver(callBack);
                callBack.setContext(context);
                callBack.setReceiver(receiver);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_BROADCAST_DIALOG_SHOW);
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
                // Broadcasting right after registering wakes a waiter whose slot was freed before
                // its receiver was in place; sendBroadcast skips this while a dialog holds the
                // flag.
                sendBroadcast(context);
            }
        });
    }

    public void releaseState(Context context) {
        // Only the call that flips true to false broadcasts; releasing when nothing is held does
        // nothing.
        if (mDialogShow.compareAndSet(true, false)) {
            sendBroadcast(context);
        }
    }

    private void sendBroadcast(final Context context) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is checked again on the worker thread, so nothing is sent if
                    // another dialog claimed the slot in between.
                    if (!mDialogShow.get()) {
                        final Intent intent = new Intent(ACTION_BROADCAST_DIALOG_SHOW);
                        intent.setPackage(context.getPackageName());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "sendBroadcast failed", e);
                }
            }
        });
    }

    static class DialogOnlyReceiver extends BroadcastReceiver {
        private CallBack mCallback;

        public DialogOnlyReceiver(CallBack callBack) {
            mCallback = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The callback is dropped after its first delivery, so one receiver runs onCall at
            // most once even if more broadcasts arrive before unregistering completes. A single
            // broadcast reaches every registered receiver.
            if (mCallback != null) {
                mCallback.call();
                mCallback = null;
            }
        }
    }

    private static class Holder {
        private static final DialogOnlyManagerV1 instance = new DialogOnlyManagerV1();
    }

    /**
     * call() unregisters mReceiver from mContext's LocalBroadcastManager, so setContext and
     * setReceiver must run first, as registerListener does.
     */
    public abstract static class CallBack {

        private BroadcastReceiver mReceiver;

        protected Context mContext;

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
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                    onCall();
                }
            });
        }

        public abstract void onCall();
    }
}
