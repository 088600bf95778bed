/*
 * Shows text cut to a set maximum length with "..." appended, the limit being 8 characters until
 * setTextMaxLength changes it.
 */
package com.vivo.hybrid.game.feature.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaxLengthTextView extends TextView {

    private int m_max_length = 8;

    public MaxLengthTextView(Context context) {
            super(context);
    }

    public MaxLengthTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public MaxLengthTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    /**
     * The limit should not be negative, since setTextStr would then pass a negative end index to
     * substring, which throws.
     */
    public void setTextMaxLength(int max_length) {
            m_max_length = max_length;
    }

    public void setTextStr(String text){
            // Null or empty text returns early and leaves whatever was shown before.
            if(TextUtils.isEmpty(text))return;
            if(text.length()>m_max_length){
                    // With the default limit 8, "ABCDEFGHIJ" becomes "ABCDEFGH..."; the ellipsis
                    // is added after the cut, so the shown string is three characters longer than
                    // the limit.
                    text = text.substring(0,m_max_length).concat("...");
            }
            setText(text);
    }
}
