package org.brivirel.webviewapp.imagepicker.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media chosen in the picker, in the order they were chosen, each with whether it goes out as
 * the original (not compressed); at most getMaxCount of them.
 */
public class SelectionManager2 {
    private static final SelectionManager2 INSTANCE = new SelectionManager2();

    private final List<String> selectedPaths = new ArrayList<>();
    private final Map<String, Boolean> originChecked = new HashMap<>();
    private int maxCount = 1;

    public static SelectionManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxCount(int maxCount) {
        this.maxCount = Math.max(1, maxCount);
    }

    public synchronized int getMaxCount() {
        return maxCount;
    }

    /** Chooses path, or drops it when chosen; false when it cannot be chosen (the maximum is reached). */
    public synchronized boolean toggleSelection(String path) {
        if (selectedPaths.remove(path)) {
            originChecked.remove(path);
            return true;
        }
        if (selectedPaths.size() >= maxCount) {
            return false;
        }
        selectedPaths.add(path);
        return true;
    }

    public synchronized boolean isSelected(String path) {
        return selectedPaths.contains(path);
    }

    /** Marks a chosen path to go out as the original (checked) or compressed. */
    public synchronized void setOriginChecked(String path, boolean checked) {
        originChecked.put(path, checked);
    }

    public synchronized boolean isOriginChecked(String path) {
        Boolean checked = originChecked.get(path);
        return checked != null && checked;
    }

    /** The chosen paths, in the order they were chosen. */
    public synchronized List<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    public synchronized void clear() {
        selectedPaths.clear();
        originChecked.clear();
    }
}
