package com.torviria.widget.selection;

/**
 * VRadioButton drawables: a filled circle with a dot when on, a ring when off.
 */
public class DrawableResImpl implements DrawableResProvider {

    // Flags in the order background, frame.
    private static final boolean[][] ON_FLAGS = {{true, false}};
    private static final boolean[][] OFF_FLAGS = {{false, true}};
    private static final int[][] RES_IDS = {{R.drawable.widget_radio_on, R.drawable.widget_radio_off,
            R.drawable.widget_radio_on_anim, R.drawable.widget_radio_off_anim}};

    @Override
    public int[][] getResIds() {
        return RES_IDS;
    }

    @Override
    public boolean[][] getOnNormalColorFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOffNormalColorFlags() {
        return OFF_FLAGS;
    }

    @Override
    public boolean[][] getOnAnimPathFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOnAnimTargetFlags() {
        return ON_FLAGS;
    }

    @Override
    public boolean[][] getOffAnimPathFlags() {
        return OFF_FLAGS;
    }

    @Override
    public boolean[][] getOffAnimTargetFlags() {
        return OFF_FLAGS;
    }
}
