package com.vivo.hybrid;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

/** What a user sees of a view: shown with an area, whole inside its window, no parent clipping it. */
public final class OnScreen {

    private OnScreen() {
    }

    /** The view lies whole inside its window; what names the case in the failure. */
    public static void assertWhole(String what, View view) {
        Rect seen = new Rect();
        assertTrue(what + ": not whole on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }

    /** The text view shows words of its own, whole inside its window. */
    public static void assertWords(String what, TextView text) {
        assertTrue(what + ": no words in " + text, text.getText().toString().trim().length() > 0);
        assertWhole(what, text);
    }
}
