/*
 * Defines what the shared dialog adapter needs from each game dialog: its Dialog, tag, real-name
 * flag, stop policy and pad scaling, plus setters for texts and listeners.
 */
package com.vivo.hybrid.game.runtime.dialog.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public interface IGameCommonDialog {

    boolean adaptPadScale();

    Dialog getDialog();
    void setTitleText(String text);
    void setBackPressedAction(View.OnClickListener listener);
    void setOnCancelListener(View.OnClickListener listener);
    void setOnBackPressedListener(OnBackPressedListener listener);
    void setOnConfirmListener(View.OnClickListener listener);
    void setDismissListener(DialogInterface.OnDismissListener listener);
    void setMessageText(String text);
    void setConfirmText(String text);
    void setCancleText(String text);
    void setStatementText(String text);
    void setHeaderText(String text);
    void handleDialogDismiss();
    boolean isRealName();
    /**
     * A true result makes the adapter dismiss the dialog when the activity stops.
     */
    boolean handleOnStop();
    void initRealName();
    String getDialogTag();

    float getPadScaleSize();

    void initDialogAdapter();
}
