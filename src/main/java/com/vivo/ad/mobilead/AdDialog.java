/*
 * Shows an ad action panel in an untitled Android dialog and relays its two button actions to an
 * AdClickListener. The constructor builds the panel and dialog once, and the callbacks read the
 * listener field only when fired, so setAdListener can come at any time before a click. Either
 * action reports zero coordinates and then closes the dialog. show and dismiss guard against
 * showing twice or closing a dialog that is not visible.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.listener.AdClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.callback.ActionCallback;
import com.vivo.mobilead.util.AdMarkLogoInserter;

public class AdDialog implements DialogHost<AdItem2> {

    private Context context;
    private Dialog dialog;
    /**
     * Read at click time; while it is null, a click only closes the dialog.
     */
    private AdClickListener adListener;

    public AdDialog(final Context context) {
        this.context = context;
        final ActionView view = new ActionView(context);
        view.setActionClickListener(new ActionCallback() {
            @Override
            public void onPrimaryAction() {
                if (adListener != null) {
                    // The panel gives no touch position, so all four coordinates are sent as zero.
                    adListener.onClick(0, 0, 0, 0);
                }
                dismiss();
            }

            @Override
            public void onSecondaryAction() {
                if (adListener != null) {
                    adListener.onSecondaryClick(0, 0, 0, 0);
                }
                dismiss();
            }
        });
        dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, which comes
        // below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(DrawableUtils.createBackground(context, 13.33f, "#FFFFFF"));
        dialog.setContentView(view);
        // Touches outside the panel do not close it, so the user has to act through the panel or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setAdItem(AdItem2 item) {

    }

    @Override
    public void setAdListener(AdClickListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setDialogParams(DialogParams params) {

    }

    @Override
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            // Only an Activity that is not finishing can host the window; with any other Context
            // the call does nothing.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog != null) {
            dialog.setOnShowListener(listener);
        }
    }

    @Override
    public void setTitle(String title) {

    }

    public void dismiss() {
        if (dialog != null) {
            // Dismissed whenever it is showing, also while the Activity is finishing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
