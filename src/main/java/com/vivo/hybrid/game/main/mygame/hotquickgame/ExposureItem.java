package com.vivo.hybrid.game.main.mygame.hotquickgame;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter position the exposure check has seen on screen. Items are equal when their
 * positions are, so a list of newly visible items can drop those seen before with removeAll.
 */
public class ExposureItem {
    private final int position;

    public ExposureItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /** The items from start to end, both included; a mutable list, empty when end < start. */
    public static List<ExposureItem> ofRange(int start, int end) {
        List<ExposureItem> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            list.add(new ExposureItem(i));
        }
        return list;
    }

    public static List<ExposureItem> createRange(int start, int end) {
        return ofRange(start, end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExposureItem && ((ExposureItem) o).position == position;
    }

    @Override
    public int hashCode() {
        return position;
    }
}
