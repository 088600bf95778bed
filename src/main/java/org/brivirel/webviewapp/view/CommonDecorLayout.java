/*
 * Wraps a single PageView that fills the parent, and forwards page lookups, back-button visibility
 * and destruction to it. The page view is pushed down by the status bar height only when its page
 * has already loaded at the time the layout is built.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.brivirel.webviewapp.page.WebPage;

public class CommonDecorLayout extends WebDecorLayout {
    private static final String TAG = "CommonDecorLayout";

    public CommonDecorLayout(Context context, PageView view) {
        super(context);
        mPageView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        WebPage page = null;
        if (view != null) {
            page = view.getPage();
            // A null view or page, or a page that has not loaded yet, leaves the top margin at 0.
            if (page != null && page.isLoaded()) {
                params.topMargin = NavigationBar.getStatusBarHeight(context);
            }
        }
        mPageView.setLayoutParams(params);
        addView(mPageView);
    }

    @Override
    public String pageTag() {
        // Appending this layout's hashCode keeps tags distinct when two layouts show the same
        // path.
        return mPageView.getPage().getPath() + hashCode();
    }

    @Override
    public void showBackpressButton(boolean isBackHome){
        mPageView.showBackpressButton(isBackHome);
    }

    @Override
    public void hideBackpressButton(){
        mPageView.hideBackpressButton();
    }

    @Override
    public WebPage getPage() {
        if (mPageView == null || mPageView.getPage() == null ) {
            Log.e(TAG, "check_page_error getPage mPageView : "+mPageView +" page  : "+(mPageView == null ? " null mPageView" : mPageView.getPage()));
        }
        return mPageView != null ? mPageView.getPage() : null;
    }

    @Override
    public int getPageId() {
        // Expects a page view and its page to be present, that is, a call made before destroy().
        return mPageView.getPage().getPageId();
    }

    @Override
    public void destroy() {
        // Dropping the reference means later getPage calls log an error and return null, and
        // toString prints null.
        if (mPageView != null) {
            mPageView.destroy();
            mPageView = null;
        }
    }

    @Override
    public String toString() {
        return "[CommonDecor: " + (mPageView == null ? "null" : mPageView.toString()) + "]";
    }
}
