package org.brivirel.webviewfeature.prompt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.brivirel.webviewfeature.R;

/**
 * The web-view prompt's toast and loading box (showToast, showLoading): the title under an icon.
 * The image, when given, stands in place of the icon; icon "success" and "error" show their
 * marks, "loading" a spinner, "none" nothing. It sits in the middle of the screen; WebPrompt
 * closes it.
 */
public class ToastDialog extends CustomBaseDialog {

    public ToastDialog() {
        layoutId = R.layout.webprompt_toast_dialog;
        gravity = Gravity.CENTER;
        width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        cancelableBack = false;
    }

    @Override
    public void bindContent(View view) {
        ImageView iconView = view.findViewById(R.id.webprompt_toast_icon);
        ProgressBar loadingView = view.findViewById(R.id.webprompt_toast_loading);
        TextView titleView = view.findViewById(R.id.webprompt_toast_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        Bitmap bitmap = TextUtils.isEmpty(image) ? null : BitmapFactory.decodeFile(image);
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else if ("success".equals(icon)) {
            iconView.setImageResource(R.drawable.webprompt_icon_success);
        } else if ("error".equals(icon)) {
            iconView.setImageResource(R.drawable.webprompt_icon_error);
        } else if ("loading".equals(icon)) {
            iconView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }
}
