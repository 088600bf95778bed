package com.vivo.hybrid.game.runtime.dialog.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * This is the contract GameDialogCommonAdapter calls into to show, dismiss and adapt a dialog.
 */
public interface IGameCommonDialog {

    /**
     * When true on a pad, the adapter scales the view by getPadScaleSize.
     */
    boolean adaptPadScale();

    Dialog getDialog();
    void setTitleText(String str);
    void setBackPressedAction(View.OnClickListener listener);
    void setOnCancelListener(View.OnClickListener listener);
    void setOnBackPressedListener(OnBackPressedListener listener);
    void setOnConfirmListener(View.OnClickListener listener);
    void setDismissListener(DialogInterface.OnDismissListener listener);
    void setMessageText(String str);
    void setConfirmText(String str);
    void setCancleText(String str);
    void setStatementText(String str);
    void setHeaderText(String str);
    void handleDialogDismiss();
    boolean isRealName();
    /**
     * When true, the dialog is dismissed on activity stop.
     */
    boolean handleOnStop();
    void initRealName();
    String getDialogTag();

    float getPadScaleSize();

    void initDialogAdapter();
}
