package com.torviria.widget.selection;

/**
 * The drawables of a check box or radio button and which of their named paths take which colour.
 * Each id array holds, in order: on, off (vector drawables), on animation, off animation (animated
 * vectors). Each flag array is indexed as the widget's *_PATH_TARGET_NAME_INDEX constants.
 * VCheckBox indexes the outer arrays by check type; VRadioButton has one entry.
 * A provider of one widget has none of the other's arrays (null).
 */
public interface DrawableResProvider {

    default int[][] getDrawableResIds() {
        return null;
    }

    default boolean[][] getOnDrawableColorFlags() {
        return null;
    }

    default boolean[][] getOffDrawableColorFlags() {
        return null;
    }

    default boolean[][] getOnAnimPathColorFlags() {
        return null;
    }

    default boolean[][] getOnAnimTargetColorFlags() {
        return null;
    }

    default boolean[][] getOffAnimPathColorFlags() {
        return null;
    }

    default boolean[][] getOffAnimTargetColorFlags() {
        return null;
    }

    default int[][] getResIds() {
        return null;
    }

    default boolean[][] getOnNormalColorFlags() {
        return null;
    }

    default boolean[][] getOffNormalColorFlags() {
        return null;
    }

    default boolean[][] getOnAnimPathFlags() {
        return null;
    }

    default boolean[][] getOnAnimTargetFlags() {
        return null;
    }

    default boolean[][] getOffAnimPathFlags() {
        return null;
    }

    default boolean[][] getOffAnimTargetFlags() {
        return null;
    }
}
