package com.torviria.widget.sheet;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pointer hover on a pad's bottom sheet: the drag bar or title button under the pointer is shown
 * hovered (View.setHovered), the others not; a touch or a refresh starts over.
 */
public class HoverManager {
    private ViewGroup root;
    private View dragTarget;
    private final List<View> buttonTargets = new ArrayList<>();
    private boolean hoverEnabled = true;

    public void attach(ViewGroup root, Context context) {
        this.root = root;
    }

    /** The drag bar; its hover area is the given size (dp) with the given corner radius. */
    public void setDragTarget(View target, int width, int height, int radius) {
        dragTarget = target;
    }

    public void updateDragTarget(View target) {
        if (dragTarget != null && dragTarget != target) {
            dragTarget.setHovered(false);
        }
        dragTarget = target;
    }

    /** The title buttons in container, each with its corner radii (matched by position). */
    public void setButtonTargets(ViewGroup container, List<View> buttons, List<Integer> radii,
            List<Integer> hoverRadii, int padding) {
        buttonTargets.clear();
        for (View button : buttons) {
            if (button != null) {
                buttonTargets.add(button);
            }
        }
    }

    public void setHoverEnabled(boolean enabled) {
        hoverEnabled = enabled;
        if (!enabled) {
            refresh();
        }
    }

    /** Clears every hovered state. */
    public void refresh() {
        if (dragTarget != null) {
            dragTarget.setHovered(false);
        }
        for (View button : buttonTargets) {
            button.setHovered(false);
        }
    }

    public void dispatchHoverEvent(MotionEvent event) {
        if (!hoverEnabled || root == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            refresh();
            return;
        }
        hover((int) event.getRawX(), (int) event.getRawY());
    }

    /** A touch takes over from the pointer: nothing stays hovered. */
    public void dispatchTouchEvent(MotionEvent event) {
        refresh();
    }

    private void hover(int x, int y) {
        List<View> targets = new ArrayList<>(buttonTargets);
        if (dragTarget != null) {
            targets.add(dragTarget);
        }
        Rect bounds = new Rect();
        int[] location = new int[2];
        for (View target : targets) {
            boolean inside = false;
            if (target.isShown()) {
                target.getLocationOnScreen(location);
                bounds.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
                inside = bounds.contains(x, y);
            }
            target.setHovered(inside);
        }
    }
}
