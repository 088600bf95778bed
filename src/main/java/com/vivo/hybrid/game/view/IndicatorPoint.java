/*
 * An image dot that shows one of two drawables depending on its selected state, falling back to a
 * fixed colour resource when either drawable id is 0.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.logging.LogUtils;

public class IndicatorPoint extends AppCompatImageView {
    private static final String TAG = "IndicatorPoint";
    private int mSelectedBackground;
    private int mUnSelectedBackground;
    public IndicatorPoint(Context context) {
        super(context);
    }

    /**
     * Must be called before setSelected for these drawables to be used; it does not refresh the
     * image itself.
     */
    public void setBackground(int selectedBackground, int unSelectedBackground) {
        mSelectedBackground = selectedBackground;
        mUnSelectedBackground = unSelectedBackground;
    }

    @Override
    public void setSelected(boolean selected) {
        try {
            if (mSelectedBackground == 0 || mUnSelectedBackground == 0) {
                setImageResource(R.color.text_color_FFFFFFFF);
            } else {
                if (selected) {
                    setImageResource(mSelectedBackground);
                } else {
                    setImageResource(mUnSelectedBackground);
                }
            }
            // An exception from loading the image is logged and swallowed, and in that case the
            // selected state is left unchanged.
            super.setSelected(selected);
        } catch(Exception e) {
            LogUtils.logError(TAG,"setSelected failed",e);
        }
    }
}
