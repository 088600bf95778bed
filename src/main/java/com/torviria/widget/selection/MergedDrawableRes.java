package com.torviria.widget.selection;

/**
 * VCheckBox drawables of the merged ROM 14 look, per check type (VCheckBox.TYPE_*): the "on" status
 * is a filled box with a tick (all) or a dash (part), the "off" status an empty frame, or the dash
 * where the type's second status is "part".
 */
public class MergedDrawableRes implements DrawableResProvider {

    // Flags in the order background, frame, tick, second tick.
    private static final boolean[] FILLED = {true, false, true, false};
    private static final boolean[] FRAME = {false, true, false, false};

    private static final int[] ALL_NONE = {R.drawable.widget_checkbox_all_on, R.drawable.widget_checkbox_none_off,
            R.drawable.widget_checkbox_all_on_anim, R.drawable.widget_checkbox_none_off_anim};
    private static final int[] ALL_PART = {R.drawable.widget_checkbox_all_on, R.drawable.widget_checkbox_part_on,
            R.drawable.widget_checkbox_all_on_anim, R.drawable.widget_checkbox_part_on_anim};
    private static final int[] PART_NONE = {R.drawable.widget_checkbox_part_on, R.drawable.widget_checkbox_none_off,
            R.drawable.widget_checkbox_part_on_anim, R.drawable.widget_checkbox_none_off_anim};

    // Indexed by type: all/none, all/part, part/none, the same three with a picture, dialog.
    private static final int[][] DRAWABLE_RES_IDS = {ALL_NONE, ALL_PART, PART_NONE, ALL_NONE, ALL_PART, PART_NONE,
            ALL_NONE};
    private static final boolean[][] ON_FLAGS = {FILLED, FILLED, FILLED, FILLED, FILLED, FILLED, FILLED};
    private static final boolean[][] OFF_FLAGS = {FRAME, FILLED, FRAME, FRAME, FILLED, FRAME, FRAME};

    @Override
    public int[][] getDrawableResIds() {
        return DRAWABLE_RES_IDS;
    }

    @Override
    public boolean[][] getOnDrawableColorFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOffDrawableColorFlags() {
        return OFF_FLAGS;
    }

    @Override
    public boolean[][] getOnAnimPathColorFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOnAnimTargetColorFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOffAnimPathColorFlags() {
        return OFF_FLAGS;
    }

    @Override
    public boolean[][] getOffAnimTargetColorFlags() {
        return OFF_FLAGS;
    }
}
