// Stand-in for com.google.android.material.snackbar.VSnackbarContentLayoutInternal of a vendor-modified material library: the snackbar's content row, a message and an action button (ids vsnackbar_text, vsnackbar_action).
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.snackbar.R;

public class VSnackbarContentLayoutInternal extends LinearLayout {
    private final TextView messageView;
    private final Button actionView;

    public VSnackbarContentLayoutInternal(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        messageView = new TextView(context);
        messageView.setId(R.id.vsnackbar_text);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setId(R.id.vsnackbar_action);
        actionView.setVisibility(View.GONE);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getActionView() {
        return actionView;
    }
}
