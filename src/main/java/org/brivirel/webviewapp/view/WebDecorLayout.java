/*
 * Base FrameLayout for a page's decor. It holds the current PageView and a pending-destroy flag,
 * while subclasses supply page lookup, back-button control and teardown.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.widget.FrameLayout;

import org.brivirel.webviewapp.page.WebPage;

public abstract class WebDecorLayout extends FrameLayout {
    protected PageView mPageView;
    private boolean mPendingDestroy = false;

    public WebDecorLayout(Context context) {
        super(context);
    }

    /**
     * x is taken as a fraction of the width: 0.5 on a 1080 px wide view gives a translation of
     * 540.
     */
    @Override
    public void setX(float x) {
        setTranslationX(x * getWidth());
    }

    public PageView getPageView() {
        return mPageView;
    }

    public abstract String pageTag();

    public abstract WebPage getPage();

    public abstract int getPageId();

    public void setPendingDestroy(boolean pendingDestroy) {
        this.mPendingDestroy = pendingDestroy;
    }

    public boolean isPendingDestroy() {
        return mPendingDestroy;
    }

    public abstract void showBackpressButton(boolean needExit);

    public abstract void hideBackpressButton();

    public abstract void destroy();
}
