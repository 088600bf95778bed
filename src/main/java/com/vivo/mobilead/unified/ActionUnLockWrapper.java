package com.vivo.mobilead.unified;

import com.vivo.mobilead.util.VOpenLog;

/**
 * Hands the SDK's unlock request on to the app's ActionUnLock; a failure in the app's code counts
 * as "not unlocked", so the click does not go on.
 */
public class ActionUnLockWrapper implements ActionUnLock {
    private static final String TAG = "ActionUnLockWrapper";

    private final ActionUnLock actionUnLock;

    public ActionUnLockWrapper(ActionUnLock actionUnLock) {
        this.actionUnLock = actionUnLock;
    }

    @Override
    public void doAciton(UnLockListener listener) {
        try {
            actionUnLock.doAciton(listener);
        } catch (Throwable e) {
            VOpenLog.w(TAG, "unlock action failed: " + e.getMessage());
            if (listener != null) {
                listener.unLock(false);
            }
        }
    }
}
