package org.brivirel.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view an app's pages are shown in. It keeps the app's page stack (its PageManager); the
 * current page is the top of that stack and going back leaves it.
 */
public class RootView extends FrameLayout {

    private final PageManager pageManager = new PageManager();

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** The page on top of the stack, null while no page is open. */
    public Page getCurrentPage() {
        return pageManager.getCurrentPage();
    }

    /** Leaves the current page for the one below it; false when there is none to go back to. */
    public boolean goBack() {
        return pageManager.back();
    }
}
