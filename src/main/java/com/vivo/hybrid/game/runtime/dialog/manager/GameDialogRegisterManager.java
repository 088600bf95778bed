/*
 * Holds weak references to two dialogs, a general one and a top one, so other code can look up the
 * registered dialog without keeping it alive. Registering replaces the previous reference.
 * Unregistering clears it only when the given dialog is the one stored, so a late unregister of an
 * older dialog leaves a newer one in place. The getters return null when nothing is registered or
 * the dialog has been collected.
 */
package com.vivo.hybrid.game.runtime.dialog.manager;

import android.app.Dialog;

import java.lang.ref.WeakReference;

public class GameDialogRegisterManager {

    private WeakReference<Dialog> mDialogRef;

    public static GameDialogRegisterManager getInstance() {
        return GameDialogRegisterManagerHolder.instance;
    }

    private static class GameDialogRegisterManagerHolder {
        private static final GameDialogRegisterManager instance = new GameDialogRegisterManager();
    }

    private GameDialogRegisterManager() {

    }

    public void registerDialog(Dialog dialog) {
        if (mDialogRef != null) {
            mDialogRef.clear();
        }
        mDialogRef = new WeakReference<Dialog>(dialog);
    }

    public void unRegisterDialog(Dialog dialog) {
        if (mDialogRef != null && mDialogRef.get() == dialog) {
            mDialogRef = null;
        }
    }

    public Dialog getDialog() {
        if (mDialogRef != null) {
            return mDialogRef.get();
        }
        return null;
    }

    /**
     * Separate slot that AbstractGameCommonDialog fills on show and clears on dismiss.
     */
    private WeakReference<Dialog> mTopDialogRef;

    public void registerTopDialog(Dialog dialog) {
        if (mTopDialogRef != null) {
            mTopDialogRef.clear();
        }
        mTopDialogRef = new WeakReference<Dialog>(dialog);
    }

    public void unRegisterTopDialog(Dialog dialog) {
        if (mTopDialogRef != null && mTopDialogRef.get() == dialog) {
            mTopDialogRef = null;
        }
    }

    public Dialog getTopDialog() {
        if (mTopDialogRef != null) {
            return mTopDialogRef.get();
        }
        return null;
    }
}
