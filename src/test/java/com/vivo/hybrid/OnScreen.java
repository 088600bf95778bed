package com.vivo.hybrid;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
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

    /** The text view in the view's tree that is shown, with a height, and shows exactly the text; or null. */
    public static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getHeight() > 0
                && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
