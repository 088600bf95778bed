package com.vivo.springkit.layout;

import android.view.WindowManager;

/**
 * Keeps the window layout of a dragged window: apply() records its position and size, restore()
 * puts them back once the drag animation has ended.
 */
public class LayoutHelper {
    private final WindowManager.LayoutParams params;
    private int x;
    private int y;
    private int width;
    private int height;

    public LayoutHelper(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void apply() {
        x = params.x;
        y = params.y;
        width = params.width;
        height = params.height;
    }

    public void restore() {
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
    }
}
