package org.brivirel.webviewfeature.prompt;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.brivirel.webviewapp.util.ColorUtil2;
import org.brivirel.webviewfeature.R;

/**
 * The web-view prompt's modal (showModal): title, content, a cancel button (unless showCancel is
 * off) and a confirm button, with the app's texts and colours where it gives them. A tap closes it
 * and tells the listener whether it was the confirm button.
 */
public class ModalDialog extends CustomBaseDialog {

    public ModalDialog() {
        layoutId = R.layout.webprompt_modal_dialog;
        gravity = Gravity.CENTER;
        height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        dimAmount = 0.5f;
        mask = true;
        cancelableBack = false;
    }

    @Override
    public void bindContent(View view) {
        TextView titleView = view.findViewById(R.id.webprompt_modal_title);
        TextView contentView = view.findViewById(R.id.webprompt_modal_content);
        TextView cancelView = view.findViewById(R.id.webprompt_modal_cancel);
        TextView confirmView = view.findViewById(R.id.webprompt_modal_confirm);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        bindButton(cancelView, cancelText, cancelColor, false);
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        bindButton(confirmView, confirmText, confirmColor, true);
    }

    private void bindButton(TextView button, String text, String color, final boolean confirm) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (!TextUtils.isEmpty(color)) {
            button.setTextColor(ColorUtil2.parseColor(color));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onResult(confirm);
                }
            }
        });
    }
}
