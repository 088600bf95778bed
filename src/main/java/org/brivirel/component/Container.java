package org.brivirel.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivirel.runtime.HapEngine;

/** A component that holds child components; their host views go into its host view. */
public abstract class Container extends Component {
    private final List<Component> children = new ArrayList<>();

    public Container(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
    }

    /** Adds the child at index (-1 or past the end: last) and puts its host view into this one's. */
    public void addChild(Component child, int index) {
        if (child == null) {
            return;
        }
        if (index < 0 || index > children.size()) {
            index = children.size();
        }
        children.add(index, child);
        View childView = child.createView();
        View hostView = createView();
        if (childView != null && hostView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) hostView;
            group.addView(childView, Math.min(index, group.getChildCount()));
            child.onHostViewAttached(group);
        }
    }

    public void removeChild(Component child) {
        if (child == null || !children.remove(child)) {
            return;
        }
        View childView = child.getHostView();
        if (childView != null && hostView instanceof ViewGroup) {
            ((ViewGroup) hostView).removeView(childView);
        }
    }

    public List<Component> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public Component getChildAt(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Component child : new ArrayList<>(children)) {
            child.destroy();
        }
    }
}
