/*
 * Shows a dialog asking the player to use an ad card, with the reward count from the ad card
 * manager formatted into an HTML message. While the dialog is up, the game root view is paused. It
 * is resumed at most once, by the dismiss listener installed in show() or by dismiss(), whichever
 * runs first; the shared resumeCalled flag stops the second one from resuming again. Back and
 * outside touches cannot cancel the dialog. setConfirmEnabled and setCustomMessage change the
 * built dialog afterwards.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.logging.LogUtils;

public class GameAdCardTimesOsDialog extends AbstractGameOsBuilder {
    /**
     * Taken from the runtime at construction; when it is null, show() neither pauses nor installs
     * the resuming dismiss listener.
     */
    private GameRootView gameRootView;
    /**
     * Set by whichever of the dismiss listener and dismiss() resumes first, and never cleared, so
     * later calls skip the resume.
     */
    private boolean resumeCalled;

    public GameAdCardTimesOsDialog(Context context) {
        super(context);
        initDialog();
    }

    private void initDialog() {
        gameRootView = GameRuntime.getInstance().getGameRootView();
        int adCardReward = GameAdCardManager.getInstance().getAdCardRewardTimes();
        setTitle(getContext().getResources().getString(R.string.ad_card_use_dialog_title));
        // The reward count is the format argument of the message string, and the formatted result
        // is then parsed as HTML.
        setVigourMessageCustom(Html.fromHtml(getContext().getResources().getString(
                R.string.ad_card_use_dialog_msg, adCardReward)));

        setPositiveButton(R.string.ad_card_use_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });

        setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        try {
            if (gameRootView != null) {
                // The pause runs before the listener is installed, so if the pause throws, no
                // listener is set and only dismiss() can still resume the view.
                gameRootView.onActivityPause();
                if (dialog != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                //兜底，Dialog销毁后GLSurfaceView onResume
                                if (gameRootView != null && !resumeCalled) {
                                    gameRootView.onActivityResume();
                                    resumeCalled = true;
                                }
                                // A dialog keeps a single OnDismissListener, so the listeners kept
                                // in the base list are called here one by one, in list order.
                                if (mDismissListenerList != null && mDismissListenerList.size() > 0) {
                                    for (int i = 0; i < mDismissListenerList.size(); ++i) {
                                        mDismissListenerList.get(i).onDismiss(dialog);
                                    }
                                }
                                mCommonAdapter.handleDismiss("GameAdCardTimesOsDialog");
                            } catch (Exception e) {
                                LogUtils.logWtf("GameAdCardTimesOsDialog", "mGameGLSurfaceView.onActivityResume failed!");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameAdCardTimesOsDialog", "mGameGLSurfaceView.onPause failed!");
        }
        // Kept outside the try, so the dialog becomes non-cancelable even when pausing or
        // installing the listener failed.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first; if that already fired the dismiss listener and resumed the
        // view, the flag check below skips a second resume.
        super.dismiss();
        try {
            if (gameRootView != null) {
                if (!resumeCalled) {
                    gameRootView.onActivityResume();
                    resumeCalled = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameAdCardTimesOsDialog", "mGameGLSurfaceView.onActivityResume failed!");
        }
    }

    /**
     * Replaces the message text after construction; this is a silent no-op when the base has no
     * custom message view.
     */
    public void setCustomMessage(Spanned message) {
        TextView customMessageView = getCustomMessageTextView();
        if (customMessageView == null) {
            return;
        }
        customMessageView.setText(message);
    }

    /**
     * Enables or disables the confirm button of the built dialog; nothing happens when there is no
     * dialog yet or it has no positive button.
     */
    public void setConfirmEnabled(boolean enabled) {
        com.torviria.widget.dialog.VAlertDialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        VButton confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (confirmButton == null) {
            return;
        }
        confirmButton.setEnabled(enabled);
    }
}
