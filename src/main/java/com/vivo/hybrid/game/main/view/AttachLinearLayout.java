/*
 * A LinearLayout that notifies one listener each time it is attached to a window. A later
 * setOnHearderAttach replaces the earlier listener, and passing null turns notification off.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AttachLinearLayout extends LinearLayout {

    private static final String TAG = "MyLinearLayout";
    private OnAttachListener mOnAttachListener;

    public AttachLinearLayout(Context context) {
        this(context, null);
    }

    public AttachLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setOnHearderAttach(OnAttachListener onAttachListener) {
        mOnAttachListener = onAttachListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs after the superclass attach, so the view already has its window when the
        // listener fires.
        if (mOnAttachListener != null) {
            mOnAttachListener.onAttached();
        }
    }


    public interface OnAttachListener {
        void onAttached();
    }

}
