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
 * Close control of a reward end card: the reward text, then the seconds left before the card can
 * be closed; when the countdown ends the seconds give way to a close button. stopCountdown holds
 * it where it is.
 */
public class RewardCloseView extends LinearLayout {
    private static final int COUNTDOWN_SECONDS = 5;

    private final TextView rewardView;
    private final TextView countView;
    private final TextView closeView;
    private int secondsLeft = COUNTDOWN_SECONDS;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                counting = false;
                countView.setVisibility(GONE);
                closeView.setVisibility(VISIBLE);
            } else {
                countView.setText(secondsLeft + "s");
                postDelayed(this, 1000L);
            }
        }
    };

    public RewardCloseView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rewardView = text(context);
        rewardView.setVisibility(GONE);
        countView = text(context);
        countView.setText(secondsLeft + "s");
        closeView = text(context);
        closeView.setText("关闭");
        closeView.setVisibility(GONE);
        LayoutParams gapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gapParams.leftMargin = DisplayUtils.dpToPx(context, 6f);
        addView(rewardView);
        addView(countView, gapParams);
        addView(closeView, new LayoutParams(gapParams));
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setSingleLine();
        return view;
    }

    public void setRewardText(String text) {
        rewardView.setText(text);
        rewardView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void startCountdown() {
        if (counting || secondsLeft <= 0) {
            return;
        }
        counting = true;
        postDelayed(tick, 1000L);
    }

    public void stopCountdown() {
        counting = false;
        removeCallbacks(tick);
    }
}
