package org.brivirel.vcard.inspector;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws the developer tools' highlight over a view of a card: a translucent box of the given
 * colour on the view's overlay, over the given part of it (the whole view when empty).
 */
public class HighlightOverlay {
    private static final HighlightOverlay INSTANCE = new HighlightOverlay();

    private final Map<View, Drawable> highlights = new WeakHashMap<>();

    public static HighlightOverlay getInstance() {
        return INSTANCE;
    }

    public void highlight(View view, Rect rect, int color) {
        hide(view);
        Drawable drawable = new ColorDrawable(color);
        if (rect == null || rect.isEmpty()) {
            drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        } else {
            drawable.setBounds(rect);
        }
        view.getOverlay().add(drawable);
        highlights.put(view, drawable);
    }

    public void hide(View view) {
        Drawable drawable = highlights.remove(view);
        if (drawable != null) {
            view.getOverlay().remove(drawable);
        }
    }
}
