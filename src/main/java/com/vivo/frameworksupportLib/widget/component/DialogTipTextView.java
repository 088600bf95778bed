/*
 * A TextView for a secondary tip line in a dialog, with 12sp text, a color from DialogMetrics, and
 * the message view's start and end padding. It has no top padding and uses the message's bottom
 * padding. Its setTextGravity maps alignments the same way as DialogMessageTextView's.
 */
package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.frameworksupportLib.a.a.DialogMetrics;

public class DialogTipTextView extends TextView {

    public DialogTipTextView(Context context) {
        super(context);
        context.getResources();
        // No unit is given, so TextView reads 12 as sp, which scales with the user's font size,
        // unlike the pixel size used for the message.
        this.setTextSize(12f);
        this.setTextColor(DialogMetrics.getInstance(context).getTipTextColor());
        this.setPadding(DialogMetrics.getInstance(context).getStartPadding()
                , 0
                , DialogMetrics.getInstance(context).getEndPadding()
                , DialogMetrics.getInstance(context).getMessageBottomPadding());
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 设置 TextView 中文本的当前对齐方式。
     *
     * @param gravity 要设置的重力。
     */
    public void setTextGravity(int gravity) {
        switch (gravity) {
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
