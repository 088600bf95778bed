package com.torviria.widget.selection;

/**
 * VCheckBox drawables before merged ROM 14: the same boxes, but the animations are tinted by path
 * only (their animators keep their own colours).
 */
public class LegacyDrawableRes extends MergedDrawableRes {

    @Override
    public boolean[][] getOnAnimTargetColorFlags() {
        return null;
    }

    @Override
    public boolean[][] getOffAnimTargetColorFlags() {
        return null;
    }
}
