/*
 * Keeps a weak reference to the most recently registered dialog so other code can look it up
 * without keeping it alive.
 */
package com.vivo.hybrid.game.runtime.dialog;

import android.app.Dialog;

import java.lang.ref.WeakReference;

public class GameDialogRegisterManager {
    private WeakReference<Dialog> mDialogRef;

    public static GameDialogRegisterManager getInstance() {
        return GameDialogRegisterManagerHolder.instance;
    }

    private GameDialogRegisterManager() {
    }

    public void registerDialog(Dialog dialog) {
        if (mDialogRef != null) {
            mDialogRef.clear();
        }
        mDialogRef = new WeakReference<>(dialog);
    }

    public void unRegisterDialog(Dialog dialog) {
        // Only the currently registered dialog clears the slot; unregistering an older or
        // different dialog leaves it unchanged.
        if (mDialogRef != null && mDialogRef.get() == dialog) {
            mDialogRef = null;
        }
    }

    public Dialog getDialog() {
        return mDialogRef != null ? mDialogRef.get() : null;
    }

    private static class GameDialogRegisterManagerHolder {
        private final static GameDialogRegisterManager instance = new GameDialogRegisterManager();
    }
}
