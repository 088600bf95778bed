/*
 * A TextView styled as a dialog's main message, with its text size in raw pixels, color, and
 * padding on all four sides taken from DialogMetrics, plus a 50dp minimum height and centered
 * text. setTextGravity lets a caller change the alignment afterwards, but only to a small set of
 * horizontal values.
 */
package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.frameworksupportLib.a.a.DialogMetrics;
import com.vivo.frameworksupportLib.a.UnitUtils;

public class DialogMessageTextView extends TextView {
    public DialogMessageTextView(Context context) {
        super(context);
        context.getResources();
        // COMPLEX_UNIT_PX makes the metric value a pixel size, so this call applies no density or
        // font-scale factor to it.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogMetrics.getInstance(context).getMessageTextSize());
        this.setTextColor(DialogMetrics.getInstance(context).getMessageTextColor());

        int topPadding = DialogMetrics.getInstance(context).getMessageTopPadding();
        int bottomPadding = DialogMetrics.getInstance(context).getMessageBottomPadding();
        // Start and end padding come from the same DialogMetrics getters as in DialogTipTextView,
        // so the message and tip line up at the sides.
        this.setPadding(DialogMetrics.getInstance(context).getStartPadding()
                , topPadding
                , DialogMetrics.getInstance(context).getEndPadding()
                , bottomPadding);

        int minHeight = UnitUtils.dp2px(context, 50f);
        this.setMinHeight(minHeight);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 设置 TextView 中文本的当前对齐方式。
     *
     * @param gravity 要设置的重力。
     */
    public void setTextGravity(int gravity) {
        switch (gravity) {
            // LEFT and RIGHT become START and END so the alignment mirrors in right-to-left
            // layouts; CENTER, START and END are applied as given, and any other value, for
            // example a vertical gravity, is ignored and the current gravity is kept.
            case Gravity.LEFT:
                this.setGravity(Gravity.START);
                break;
            case Gravity.RIGHT:
                this.setGravity(Gravity.END);
                break;
            case Gravity.CENTER:
            case Gravity.START:
            case Gravity.END:
                this.setGravity(gravity);
                break;
            default:
                break;
        }
    }
}
