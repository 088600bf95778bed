/*
 * Shows a real-name quit hint whose title, HTML message and button labels come from the fields
 * titleText, statementText, confirmText and cancleText. The constructor does not call setupDialog,
 * so a caller sets those fields, calls setupDialog, then calls show. Each part is applied only
 * when z.a returns false for its text. The positive button forwards to onConfirmListener and the
 * negative one to cancelListener. show() sets the real-name flag before the base show, and
 * dismiss() clears it before the base dismiss.
 */
package com.vivo.hybrid.game.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.cocos.loopj.android.http.z;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class RealnameQuitHintDialog extends AbstractGameOsBuilder {

    /**
     * Receives the negative button as its view; when null, a negative click does nothing here.
     */
    protected View.OnClickListener cancelListener;

    public RealnameQuitHintDialog(Context context) {
        super(context);
        mDialogTag = "RealnameQuitHintDialog";
        initRealName();
    }

    public void setupDialog() {
        mIsOutsideDismiss = false;
        if (!z.a(this.titleText)) {
            setTitle(this.titleText);
        }
        if (!z.a(this.statementText)) {
            setVigourMessageCustom(Html.fromHtml(this.statementText));
        }
        if (!z.a(this.confirmText)) {
            setPositiveButton(this.confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick(getDialog().getButton(AlertDialog.BUTTON_POSITIVE));
                    }
                }
            });
        }
        if (!z.a(this.cancleText)) {
            setNegativeButton(this.cancleText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(getDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
                    }
                }
            });
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public VAlertDialog show() {
        // 显示实名弹窗
        GameRuntime.getInstance().setRealnameShow(true);
        return super.show();
    }

    @Override
    public void dismiss() {
        // 关闭实名弹窗
        GameRuntime.getInstance().setRealnameShow(false);
        super.dismiss();
    }
}
