/*
 * Replaces the vertical scrollbar thumb with one of fixed length whenever the content can scroll.
 * computeVerticalScrollExtent stores a scale factor in divider, and computeVerticalScrollOffset
 * multiplies the default offset by it, so the extent must be computed before the offset for the
 * two to agree.
 */
package com.vivo.hybrid.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * game activity scroll view
 */
public class GameScrollView extends ScrollView {
    /**
     * fixed length of the scrollbar thumb
     */
    static final int CONST_THUMB = 178;
        /**
         * Stays at 1.0, leaving the offset unscaled, until an extent is computed for content that
         * can scroll.
         */
        float divider = 1.0f;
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

    /**
     * Uses a fixed thumb length and scales the offset so the thumb still spans the track.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        int scrollRange = computeVerticalScrollRange() - super.computeVerticalScrollExtent();
        if (scrollRange > 0) {
            // For example, a range of 1000 with a default extent of 400 gives a scrollRange of 600
            // and a divider of (1000-178)/600 = 1.37. A full offset of 600 then becomes 822, which
            // puts the thumb's end exactly at the track's end.
            divider = (float) (computeVerticalScrollRange() - CONST_THUMB)
                    / (float) (scrollRange);
            return CONST_THUMB;
        } else {
            // When the content fits, the default extent is returned and divider keeps its last
            // value.
            return super.computeVerticalScrollExtent();
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        int scrollOffset = super.computeVerticalScrollOffset();
        return (int) (scrollOffset * divider);
    }
}
