package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * The in-video prompt shown when the user closes a reward video early: the warning and two
 * buttons, one to close the video and one to keep watching.
 */
public class ContinueDialogView extends LinearLayout {

    private final TextView textView;
    private final TextView closeButton;
    private final TextView continueButton;

    public ContinueDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackground(DrawableUtils.createBackground(context, 13.33f, "#FFFFFF"));
        int padding = DisplayUtils.dpToPx(context, 16f);
        setPadding(padding, padding, padding, padding / 2);

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        closeButton = button(context, "#666666");
        continueButton = button(context, "#5C81FF");
        buttons.addView(closeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(continueButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView button(Context context, String color) {
        TextView button = new TextView(context);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 10f);
        button.setPadding(0, padding, 0, padding);
        return button;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    public void setContinueButtonText(String text) {
        continueButton.setText(text);
    }

    public void setContinueButtonTextColor(String color) {
        continueButton.setTextColor(Color.parseColor(color));
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setContinueButtonClickListener(View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }
}
