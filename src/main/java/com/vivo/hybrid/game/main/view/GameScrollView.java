/*
 * Draws the vertical scrollbar with a fixed 178-unit thumb and rescales the offset so the thumb
 * still travels the whole track. The extent call stores scaleRatio, and the offset call uses
 * whatever value is stored latest.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GameScrollView extends ScrollView {

    float scaleRatio = 1.0f;

    public GameScrollView(Context context) {
        super(context);
    }

    public GameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Fixed scrollbar thumb length; the offset is scaled so the thumb still spans the whole track.
    @Override
    protected int computeVerticalScrollExtent() {
        final int count = computeVerticalScrollRange();
        final int extent = super.computeVerticalScrollExtent();
        final int range = count - extent;

        if (range > 0) {
            // For example, with range 2000 and a real extent of 500, the ratio is 1822/1500. The
            // maximum offset of 1500 then maps to 1822, so the thumb ends at 2000.
            scaleRatio = (float)(count - 178) / (float)range;

            return 178;
        } else {
            // Content that fits leaves scaleRatio unchanged.
            return super.computeVerticalScrollExtent();
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int)(scaleRatio * super.computeVerticalScrollOffset());
    }

}
