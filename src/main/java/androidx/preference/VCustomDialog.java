/*
 * Turns a DialogParams into a Dialog through DialogBuilder. Style 1 gives a single-choice list
 * dialog, and style 2 gives a dialog that wraps the caller's custom view. Each button is added
 * only when its text is non-empty. The built dialog is kept in a field and returned.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torviria.core.shape.ReflectUtils;
import com.torviria.widget.dialog.ApiFeature;
import com.torviria.widget.dialog.DialogBuilder;

class VCustomDialog extends CustomDialog {

    /**
     * Holds the last dialog built. A style other than 1 or 2 leaves it unchanged, so it stays null
     * if nothing was built before.
     */
    private Dialog dialog;
    public VCustomDialog(Context context, DialogParams params) {
        super(context, params);
    }
    @Override
    protected Dialog buildDialog(Context context, final DialogParams params) {
        // Builds with the inherited mContext, not the context argument.
        DialogBuilder builder;
        switch (params.getStyle()) {
            case 1:
                builder = new DialogBuilder(mContext, -4);
                // An index of -1 becomes 0, so the first item starts checked. For example, items
                // {A, B} with index -1 show A selected.
                builder.setSingleChoiceItems(params.getSingleChoiceItems(), ((params.getDefaultSingleChoiceIndex() == -1) ? 0 : params.getDefaultSingleChoiceIndex()),params.getOnClickListener());
                builder.setTitle(params.getDialogTitle());
                if (!TextUtils.isEmpty(params.getNegativeButtonText())) {
                    // This wrapper calls the caller's negative listener and then dismisses the
                    // dialog itself. The positive wrapper below only forwards the click, so
                    // dismissing is left to that listener.
                    builder.setNegativeButton(params.getNegativeButtonText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            params.getNegativeOnClickListener().onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                }
                if (!TextUtils.isEmpty(params.getPositiveButtonText())) {
                    builder.setPositiveButton(params.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            params.getPositiveOnClickListener().onClick(dialog, which);
                        }
                    });
                }
                dialog = builder.create();
                break;
            case 2:
                int buttonRealStyle = -1;
                // Builder style -2 is used only when both buttons have text and
                // ReflectUtils.isSpecialOs() is false; otherwise the style stays -1.
                if (!TextUtils.isEmpty(params.getNegativeButtonText()) && !TextUtils.isEmpty(params.getPositiveButtonText())) {
                    if(!ReflectUtils.isSpecialOs()){
                        buttonRealStyle = -2;
                    }
                }
                builder = new DialogBuilder(mContext, buttonRealStyle);
                builder.setTitle(params.getDialogTitle());
                if (!TextUtils.isEmpty(params.getNegativeButtonText())) {
                    builder.setNegativeButton(params.getNegativeButtonText(), params.getNegativeOnClickListener());
                }
                if (!TextUtils.isEmpty(params.getPositiveButtonText())) {
                    builder.setPositiveButton(params.getPositiveButtonText(), params.getPositiveOnClickListener());
                }
                dialog = builder.create();
                // The view is attached after create(): through ApiFeature when the dialog
                // implements it, otherwise through AlertDialog. A dialog of any other type gets no
                // view.
                if(dialog instanceof ApiFeature){
                    ((ApiFeature) dialog).setView(params.getView());
                }else if(dialog instanceof AlertDialog){
                    ((AlertDialog)dialog).setView(params.getView());
                }
                break;
        }
        return dialog;
    }
}
