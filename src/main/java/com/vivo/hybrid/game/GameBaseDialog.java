package com.vivo.hybrid.game;

import android.content.Context;

import androidx.annotation.StyleRes;

import com.vivo.hybrid.game.runtime.dialog.BaseDialog;

/**
 * The base of the game's full-screen dialogs (real-name, quit): a BaseDialog, so it never shows
 * over a finishing game and goes away with the runtime activity.
 */
public class GameBaseDialog extends BaseDialog {

    public GameBaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
