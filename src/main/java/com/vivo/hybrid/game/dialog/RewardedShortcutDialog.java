/*
 * Asks the player to add a shortcut, naming the game in the message, and pauses the game's root
 * view while the dialog is up. show() pauses the root view and installs a dismiss listener. That
 * listener resumes the view, forwards the dismissal to the registered dismiss listeners and
 * notifies the common adapter. dismiss() also resumes the view, and rootResumed limits this to one
 * resume call. The buttons only forward to the confirm and cancel listeners, and the dialog cannot
 * be cancelled by back presses or outside taps.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.log.core.LogHelper;

public class RewardedShortcutDialog extends AbstractGameOsBuilder {
    /**
     * Set after the first resume so that dismiss() and the dismiss listener, which both run on a
     * normal close, resume the root view only once; nothing clears it.
     */
    private boolean rootResumed;
    private GameRootView rootView;


    public RewardedShortcutDialog(Context context) {
        super(context);
        initDialog();
    }

    private void initDialog() {
        // Read once here; if it is null, show() neither pauses the view nor installs the dismiss
        // listener.
        rootView = GameRuntime.getInstance().getGameRootView();
        setTitle(R.string.game_reward_short_cut);
        // Falls back to a generic game name string when the app info name is empty.
        String name = TextUtils.isEmpty(GameRuntime.getInstance().getAppInfo().getName()) ? getContext().getString(R.string.game_name_2) : GameRuntime.getInstance().getAppInfo().getName();
        // Html.fromHtml renders the formatted message string as HTML, with the name inserted.
        setVigourMessageCustom(Html.fromHtml(getContext().getString(R.string.game_reward_short_cut_message, name)));
        setVigourDescriptionMessage(R.string.game_reward_short_cut_des);
        setPositiveButton(R.string.game_reward_short_cut_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The buttons do not dismiss the dialog here; closing is left to the listeners.
                if(onConfirmListener != null){
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });
        setNegativeButton(R.string.game_reward_short_cut_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onCancelListener != null){
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        try {
            if (rootView != null) {
                // The pause runs after super.show(), even when that call returned null.
                rootView.onActivityPause();
                if (dialog != null) {
                    // This replaces any dismiss listener already set on the dialog, so it forwards
                    // the dismissal to mDismissListenerList and calls mCommonAdapter.handleDismiss
                    // itself.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dismissedDialog) {
                            // If resuming, a listener or the adapter throws, the error is only
                            // logged and the steps after it are skipped.
                            try {
                                if (rootView != null && !rootResumed) {
                                    rootView.onActivityResume();
                                    rootResumed = true;
                                }
                                if (mDismissListenerList != null && mDismissListenerList.size() > 0) {
                                    // Listeners are called in list order, each with the dismissed
                                    // dialog.
                                    for (int i = 0; i < mDismissListenerList.size(); i++) {
                                        DialogInterface.OnDismissListener listener = mDismissListenerList.get(i);
                                        listener.onDismiss(dismissedDialog);
                                    }
                                }
                                mCommonAdapter.handleDismiss("GameRewardedAdShortCutO");
                            } catch (Exception e) {
                                LogHelper.warn("GameRewardedAdShortCutO", "mGameGLSurfaceView.onActivityResume failed!");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogHelper.warn("GameRewardedAdShortCutO", "mGameGLSurfaceView.onPause failed!");
        }
        // This runs outside the try, so it still applies when pausing throws.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            // Whichever of this method and the dismiss listener runs first does the resume; the
            // other sees rootResumed and skips it.
            if (rootView != null && !rootResumed) {
                rootView.onActivityResume();
                rootResumed = true;
            }
        } catch (Exception e) {
            LogHelper.warn("GameRewardedAdShortCutO", "mGameGLSurfaceView.onActivityResume failed!");
        }
    }
}
