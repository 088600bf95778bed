/*
 * Immutable holder for a piece of caption text with a text size and a line spacing, built from
 * either a bitmap or styled text. Every public constructor funnels into the private one.
 */
package com.vivo.ad.mobilead;

import android.graphics.Bitmap;
import android.text.Layout;

public class Cue {

    public final 	CharSequence 					text;
    public final 	float 							textSize;
    public final 	float 							lineSpacing;

    public Cue(Bitmap bitmap, float width, int height, float left, int text_length, float anchor_left, float anchor_center) {
        // The bitmap path stores no text, so text is null; left becomes textSize and width becomes
        // lineSpacing.
        this(null, null, bitmap, left, 0, text_length, width, height, anchor_left, anchor_center, false, -16777216);
    }

    /**
     * Of the twelve arguments only text, left and width are stored, as text, textSize and
     * lineSpacing; the rest are accepted and discarded.
     */
    private Cue(CharSequence text, Layout.Alignment alignment, Bitmap bitmap, float left, int top, int text_length, float width, int height, float anchor_width, float anchor_height, boolean verticalType, int fontColor) {
        this.text = text;
        this.textSize = left;
        this.lineSpacing = width;
    }

    public Cue(CharSequence text) {
        // Float.MIN_VALUE is the smallest positive float, not a negative number, and it ends up in
        // both textSize and lineSpacing for a text-only cue.
        this(text, null, Float.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Float.MIN_VALUE, Integer.MIN_VALUE, Float.MIN_VALUE);
    }

    public Cue(CharSequence text, Layout.Alignment alignment, float textSize, int textSizeType, int lineSpacingType, float lineSpacing, int position, float positionAnchor) {
        this(text, alignment,textSize, textSizeType, lineSpacingType, lineSpacing, position, positionAnchor, false, -16777216);
    }

    public Cue(CharSequence text, Layout.Alignment alignment, float textSize, int textSizeType, int lineSpacingType, float lineSpacing, int position, float positionAnchor, boolean verticalType, int fontColor) {
        this(text, alignment, null, textSize, textSizeType, lineSpacingType, lineSpacing, position, positionAnchor, Float.MIN_VALUE, verticalType, fontColor);
    }

}
