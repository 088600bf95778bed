package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.callback.ActionCallback;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The body of the plain retain dialog: a prompt and two buttons, the primary one to keep watching
 * for the reward and the secondary one to leave.
 */
public class ActionView extends LinearLayout {

    private ActionCallback actionCallback;

    public ActionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 20);
        setPadding(padding, padding, padding, padding / 2);

        TextView prompt = new TextView(context);
        prompt.setText("观看完整视频才能获得奖励");
        prompt.setTextColor(Color.parseColor("#333333"));
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        prompt.setGravity(Gravity.CENTER);
        addView(prompt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        addView(buttons, buttonsParams);

        TextView leave = button(context, "放弃奖励", "#666666");
        leave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onSecondaryAction();
                }
            }
        });
        TextView stay = button(context, "继续观看", "#5c81ff");
        stay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onPrimaryAction();
                }
            }
        });
        buttons.addView(leave, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(stay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private static TextView button(Context context, String text, String color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 10);
        button.setPadding(0, padding, 0, padding);
        return button;
    }

    public void setActionClickListener(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }
}
