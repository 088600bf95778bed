/*
 * Builds a dialog body as a vertical stack: a message view always, then a tip line and a
 * CompatCheckBox, each added only when its text is non-empty. A child that is skipped leaves its
 * field null, and the public methods check for null, so callers can query or restyle the layout
 * whichever children exist. Gravity requests go to the message and tip views' own setTextGravity,
 * which maps the value before applying it.
 */
package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.vivo.frameworksupportLib.a.a.DialogMetrics;
import com.vivo.frameworksupportLib.widget.CompatCheckBox;

public class CustomDialogLayout extends LinearLayout {
    private CheckBox mCheckBox;
    private DialogMessageTextView mMessage;
    private DialogTipTextView mTip;

    public CustomDialogLayout(Context context, String message, String tip, String checkBoxText) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        mMessage = new DialogMessageTextView(context);
        mMessage.setText(message);
        addView(mMessage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));

        // TextUtils.isEmpty is true for both null and "", so either one skips the tip and leaves
        // mTip null.
        if (!TextUtils.isEmpty(tip)) {
            mTip = new DialogTipTextView(context);
            mTip.setText(tip);
            addView(mTip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The checkbox is added before its margins are set because addView gives it default
        // LinearLayout params; only after that does getLayoutParams return an object that can be
        // changed.
        if (!TextUtils.isEmpty(checkBoxText)) {
            mCheckBox = new CompatCheckBox(context);
            mCheckBox.setText(checkBoxText);
            addView(mCheckBox);
            setCheckBoxMargin(context, mCheckBox);
        }
    }


    /**
     * 返回一个布尔值来指示该复选框是否被选中。
     *
     * @return 如果复选框被选中，则为 true；否则为 false
     */
    public boolean isChecked() {
        if (mCheckBox != null) {
            return mCheckBox.isChecked();
        } else {
            // With no checkbox text the box is never created, so the answer is false and mCheckBox
            // is never dereferenced.
            return false;
        }
    }

    /**
     * 设置 TextView 中文本的当前对齐方式。
     *
     * @param gravity 要设置的重力。
     */
    public void setMessageGravity(int gravity) {
        if (mMessage != null) {
            mMessage.setTextGravity(gravity);
        }
    }

    /**
     * 设置 TextView 中文本的当前对齐方式。
     *
     * @param gravity 要设置的重力。
     */
    public void setTipGravity(int gravity) {
        if (mTip != null) {
            mTip.setTextGravity(gravity);
        }
    }

    /**
     * Puts the DialogMetrics margin on both the start and end sides; if the view has no layout
     * params yet, nothing changes.
     */
    private void setCheckBoxMargin(Context context, CheckBox checkBox) {
        int checkBoxMargin = DialogMetrics.getInstance(context).getCheckBoxMargin();
        //重新设置CheckBox的MarginStart以及MarginEnd
        LinearLayout.LayoutParams checkBoxLayoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        if (checkBoxLayoutParams != null) {
            checkBoxLayoutParams.setMarginStart(checkBoxMargin);
            checkBoxLayoutParams.setMarginEnd(checkBoxMargin);
            // Setting the params back makes the view request a new layout with the new margins.
            checkBox.setLayoutParams(checkBoxLayoutParams);
        }
    }
}
