package com.vivo.ad.view.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A native ad's view as NativeViewRecycler keeps it: while shown it registers with the recycler,
 * which may recycle it (drop its content) when it scrolls away; a locked item is never recycled.
 */
public class NativeAdItem extends FrameLayout {
    private boolean recycleLocked = false;
    private boolean recycled = false;

    public NativeAdItem(Context context) {
        super(context);
    }

    public void setRecycleLocked(boolean recycleLocked) {
        this.recycleLocked = recycleLocked;
    }

    public boolean isRecycleLocked() {
        return recycleLocked;
    }

    /**
     * Drops the rendered content; the item stays registered.
     */
    public void recycle() {
        if (recycleLocked || recycled) {
            return;
        }
        recycled = true;
        removeAllViews();
    }

    /**
     * Releases the content.
     */
    public void onRelease() {
        recycled = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NativeViewRecycler.getInstance().addView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeViewRecycler.getInstance().removeView(this);
    }
}
