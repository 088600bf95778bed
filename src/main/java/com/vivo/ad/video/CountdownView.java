package com.vivo.ad.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * The corner control of a video ad: while the reward is not reached it counts the seconds left
 * (with the reward tip in reward mode 1); then it offers a close button, or a skip button in
 * reward mode 1, and after a playback error a close button. The close listener hears the close
 * and skip buttons.
 */
public class CountdownView extends LinearLayout {

    private final TextView tipView;
    private final TextView countView;
    private final TextView closeView;
    private boolean closeButtonShown;

    public CountdownView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tipView = text(context);
        tipView.setVisibility(GONE);
        countView = text(context);
        closeView = text(context);
        closeView.setVisibility(GONE);
        int gap = DisplayUtils.dpToPx(context, 6f);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.leftMargin = gap;
        addView(tipView);
        addView(countView);
        addView(closeView, closeParams);
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setSingleLine();
        return view;
    }

    public void setTipText(String text) {
        tipView.setText(text);
        tipView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTextColor(String color) {
        int value = Color.parseColor(color);
        tipView.setTextColor(value);
        countView.setTextColor(value);
        closeView.setTextColor(value);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * Shows the seconds left of the total.
     */
    public void updateCountdown(int totalSeconds, int playedSeconds) {
        countView.setText(Math.max(totalSeconds - playedSeconds, 0) + "s");
        countView.setVisibility(VISIBLE);
    }

    public void updateCountdown(int totalSeconds, int playedSeconds, String tips) {
        setTipText(tips);
        updateCountdown(totalSeconds, playedSeconds);
    }

    public void showCloseButton() {
        showClose("关闭");
    }

    public void showSkipButton() {
        showClose("跳过");
    }

    public void showErrorClose() {
        tipView.setVisibility(GONE);
        showClose("关闭");
    }

    private void showClose(String text) {
        countView.setVisibility(GONE);
        closeView.setText(text);
        closeView.setVisibility(VISIBLE);
        closeButtonShown = true;
    }

    public boolean isCloseButtonShown() {
        return closeButtonShown;
    }
}
