package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * The hint a video ad shows when the user tries to leave it too early (how to close it), for a
 * few seconds over the video.
 */
public class CloseHintView extends TextView {
    private static final long SHOW_MILLIS = 3000L;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CloseHintView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 10f);
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackground(DrawableUtils.createBackground(context, 16f, "#99000000"));
        setVisibility(GONE);
    }

    public void showHint(String text) {
        setText(text);
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MILLIS);
    }
}
