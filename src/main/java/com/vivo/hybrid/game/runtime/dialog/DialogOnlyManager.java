/*
 * Serializes tagged BaseDialogs: one is current, and others requested while it shows are queued by
 * tag in insertion order. After the current one is dismissed, the earliest queued one is shown
 * half a second later on the main thread. The login state is recorded when a dialog becomes
 * current. When a dialog whose tag contains "Login" is dismissed and that state has changed,
 * queued dialogs whose tag contains "Realname" are discarded. Separately, a red packet runnable is
 * held back while an auth mark is set and is posted when the mark is cleared.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.log.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogOnlyManager {
    private static final String TAG = "DialogOnlyManager";
    private AtomicBoolean mAuthDialog = new AtomicBoolean(false);
    /**
     * Only one runnable is held; a second showRedPacketDialog call while the mark is set replaces
     * the first.
     */
    private Runnable mDelayRunnable = null;
    private Handler mDialogHander = new Handler(Looper.getMainLooper());
    /**
     * Insertion order decides which dialog comes next; putting an existing tag replaces the dialog
     * but keeps its original position.
     */
    private Map<String, BaseDialog> mDialogs = new LinkedHashMap<>();
    private BaseDialog mCurrentDialog;
    private Activity mActivity;
    private boolean mLastLoginStatus;

    private DialogOnlyManager() {
        // The activity is captured when the singleton is created and fetched again on each request,
        // since the runtime activity can be recreated.
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity != null) {
            mLastLoginStatus = GameAccountManager.checkLogin(mActivity);
        }
    }

    /**
     * The holder is initialized on the first call, which runs the constructor and reads the
     * runtime activity and login state at that moment.
     */
    public static synchronized DialogOnlyManager getInstance() {
        return Holder.instance;
    }

    public void markAuthDialog() {
        mAuthDialog.set(true);
    }

    public void clearAuthDialogMark() {
        // Only a set-to-clear transition posts the pending runnable, so clearing an unset mark
        // does nothing.
        if (mAuthDialog.compareAndSet(true, false)) {
            if (mDelayRunnable != null) {
                MainThread.post(mDelayRunnable);
                mDelayRunnable = null;
            }
        }
    }

    // Posts the runnable now, or keeps it until the auth dialog mark is cleared
    public void showRedPacketDialog(Runnable runnable) {
        if (!mAuthDialog.get()) {
            MainThread.post(runnable);
        } else {
            mDelayRunnable = runnable;
        }
    }

    public boolean canShowDialog(BaseDialog dialog) {
        if (dialog == null) {
            return false;
        }
        LogUtils.d(TAG, "canShowDialog dialog:" + dialog.getDialogTag());
        mActivity = GameRuntime.getInstance().getActivity();
        // Login state is refreshed only when no dialog is visible, that is, when this request is
        // about to become current.
        if (mActivity != null && (mCurrentDialog == null || !mCurrentDialog.isShowing())) {
            // Login status is refreshed when a request becomes current, so dismissing a Login dialog
            // can detect a change made while it was shown.
            mLastLoginStatus = GameAccountManager.checkLogin(mActivity);
        }
        if (mCurrentDialog == null) {
            mCurrentDialog = dialog;
            return true;
        } else if (!mCurrentDialog.isShowing()) {
            mCurrentDialog = dialog;
            return true;
        } else {
            // Re-requesting the visible instance is refused without queueing it.
            if (mCurrentDialog == dialog) {
                return false;
            }
            // A different instance with the same tag as the visible dialog is dropped, not queued.
            if (TextUtils.equals(mCurrentDialog.mDialogTag, dialog.getDialogTag())) {
                return false;
            }
            LogUtils.d(TAG, "put dialog:" + dialog.getDialogTag());
            mDialogs.put(dialog.getDialogTag(), dialog);
            return false;
        }
    }

    public void dismissDialogEvent(BaseDialog dialog) {
        if (dialog == null) {
            return;
        }
        final String disTag = dialog.getDialogTag();
        LogUtils.d(TAG, "dismissDialogEvent dialog:" + disTag);
        // A queued dialog dismissed before its turn is removed by tag, which removes whatever
        // dialog is stored under that tag.
        if (mCurrentDialog != dialog) {
            mDialogs.remove(disTag);
            return;
        }
        mCurrentDialog = null;

        mActivity = GameRuntime.getInstance().getActivity();
        // Example: a "Login" dialog was current, the user was logged out then and is logged in
        // now, so any queued "RealnameAuth"-style tag is purged.
        if (mActivity != null && disTag.contains("Login")) {
            boolean loginStatus = GameAccountManager.checkLogin(mActivity);
            if (mLastLoginStatus != loginStatus) {
                if (!mDialogs.isEmpty()) {
                    Iterator<String> iterator = mDialogs.keySet().iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        if (!TextUtils.isEmpty(next)) {
                            if (next.contains("Realname")) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }

        // The next dialog appears 500 ms later; a Login dismissal passes true so the login check
        // is repeated at show time.
        mDialogHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextDialog(disTag.contains("Login"));
            }
        }, 500);
    }

    public void showNextDialog(boolean shouldCheckRemove) {
        // If another dialog became current and visible during the delay, the queue waits for that
        // dialog's dismissal.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            return;
        }
        LogUtils.d(TAG, "showNextDialog dialog...");
        if (mDialogs.isEmpty()) {
            return;
        }

        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity != null && shouldCheckRemove) {
            boolean loginStatus = GameAccountManager.checkLogin(mActivity);
            if (mLastLoginStatus != loginStatus) {
                Iterator<String> iterator = mDialogs.keySet().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (!TextUtils.isEmpty(next)) {
                        if (next.contains("Realname")) {
                            iterator.remove();
                            LogUtils.d(TAG, "remove Realname dialog, tag" + "\uff1a" + next);
                        }
                    }
                }
            }
        }

        // show only the first queued dialog
        for (String next : mDialogs.keySet()) {
            // Removes and shows only the first key, then returns at once, so removing during the
            // for-each never reaches another iteration; show passes through canShowDialog and
            // becomes current.
            BaseDialog dialog = mDialogs.remove(next);
            if (dialog != null) {
                LogUtils.d(TAG, "showNextDialog dialog:" + dialog.getDialogTag());
                dialog.show();
            }
            return;
        }
    }

    private static class Holder {
        private static final DialogOnlyManager instance = new DialogOnlyManager();
    }
}
