/*
 * Hosts the pages of a tab-bar app. A vertical LinearLayout stacks a weighted content area, which
 * wraps the page container, above a fixed-height TabBarView. initTabs builds one TabPageInfo per
 * tab-bar item from the app info. A tab click does not switch pages itself; it posts a "switchTab"
 * route event to the JS side. setSelect does the actual switch: it detaches the current PageView,
 * lazily builds the target's WebPage and PageView, and attaches that view. mCurrentPosition
 * indexes mTabPageInfos and stays -1 until the first successful setSelect; hiding or showing the
 * tab bar removes or re-adds it and posts an onResize event for the current page.
 */
package org.brivirel.webviewapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.runtime.HapEngine;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.TabBar2;
import org.brivirel.webviewapp.info.TabBarItem;
import org.brivirel.webviewapp.navigator.PageCreator;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.json.JSONException;
import org.json.JSONObject;

public class TabbarDecorLayout extends WebDecorLayout {
    public static final String TAG = "TabbarDecorLayout";

    /**
     * Tab bar height in dp; init converts it with dp2px, so at density 3.0 the bar is 156 px tall.
     */
    public static final int TABBAR_HEIGHT = 52;

    public static final int TOP = 1;
    public static final int BOTTOM = 2;

    private TabBarView mTabBarView;
    private FrameLayout mTabContent;
    private FrameLayout mPageViewContainer;

    /**
     * Index of the displayed tab in mTabPageInfos; -1 means nothing has been selected yet, which
     * getPage, getPageId and notifySetSelect all treat as having no current page.
     */
    private int mCurrentPosition = -1;
    private List<TabPageInfo> mTabPageInfos = new ArrayList<>();
    private LinearLayout mContainer;
    private WebHybridManager mHybridManager;
    private PageCreator mPageCreator;
    /**
     * True once hideTabbar has finished and the bar has been removed from mContainer.
     */
    private boolean mTabbarHide;
    /**
     * Set while a show or hide animation runs, so showTabbar and hideTabbar return false instead
     * of starting a second animation.
     */
    private boolean mTabbarAnimating;

    private AppInfo2 mAppInfo;

    public TabbarDecorLayout(Context context, WebHybridManager hybridManager,
            PageCreator pageCreator) {
        super(context);
        init(context);
        this.mHybridManager = hybridManager;
        this.mPageCreator = pageCreator;
    }

    @Override
    public String pageTag() {
        // The tag is built from this instance's hash code, so separate tab layouts normally get
        // different tags.
        return "tabBarPage_" + String.valueOf(this.hashCode());
    }

    @Override
    public WebPage getPage() {
        if (mCurrentPosition == -1) {
            Log.e(TAG, "check_page_error getPage page null mCurrentPosition : " + mCurrentPosition);
            return null;
        }
        // Also guards against an index left over after destroy cleared the list or initTabs
        // replaced it with a shorter one.
        if (mCurrentPosition < 0 || mCurrentPosition >= mTabPageInfos.size()) {
            Log.e(TAG, "check_page_error getPage page null mCurrentPosition : " + mCurrentPosition
                    + " mTabPageInfos : " + mTabPageInfos.size());
            return null;
        }
        return mTabPageInfos.get(mCurrentPosition).page;
    }

    /**
     * Out-of-range indexes, including the initial -1, yield null, so setSelect can pass them to
     * the reporter without a check.
     */
    private WebPage getPageByIndex(int index) {
        if (index < 0 || index >= mTabPageInfos.size()) {
            return null;
        }
        return mTabPageInfos.get(index).page;
    }

    @Override
    public int getPageId() {
        if (mCurrentPosition == -1) {
            return -1;
        }
        if (mCurrentPosition >= 0 && mCurrentPosition < mTabPageInfos.size()) {
            WebPage page = mTabPageInfos.get(mCurrentPosition).page;
            if (page != null) {
                return page.getPageId();
            }
        }
        return -1;
    }

    /**
     * A view that already has a parent is refused because addView would throw. The webview is
     * resumed only while the hybrid manager reports it is visible, so a switch made while paused
     * leaves the new page paused.
     */
    public void attachContent(PageView pageView) {
        if (mPageViewContainer == null || pageView == null || pageView.getParent() != null) {
            Log.e(TAG, "mContent or pageView is null , return! pageView = " + pageView
                    + ", mPageViewContainer = " + mPageViewContainer);
            return;
        }
        mPageViewContainer.addView(pageView);
        pageView.setVisibility(VISIBLE);
        pageView.resetNavigationTextStyle();
        pageView.invalidate();
        if (mHybridManager.isVisible()) {
            pageView.resumeWebview();
        } else {
            Log.i(TAG, "resume webview fail : Activity is pause");
        }
    }

    /**
     * The webview is paused after removal, so tabs that are not shown stay paused until
     * attachContent resumes them.
     */
    public void detachContent(PageView pageView) {
        if (mPageViewContainer == null || pageView == null) {
            Log.e(TAG, "mContent is null , return!");
            return;
        }
        mPageViewContainer.removeView(pageView);
        pageView.pauseWebview();
    }

    @Override
    public void showBackpressButton(boolean needExit) {
        if (mPageView != null) {
            mPageView.showBackpressButton(needExit);
        } else {
            Log.e(TAG, "mPageView is null, return!");
        }
    }

    @Override
    public void hideBackpressButton() {
        if (mPageView != null) {
            mPageView.hideBackpressButton();
        } else {
            Log.e(TAG, "mPageView is null, return!");
        }
    }

    /**
     * Builds mContainer, then mTabContent, then mPageViewContainer as nested views; mTabBarView is
     * added to mContainer last, so it sits below the content.
     */
    private void init(Context context) {
        mContainer = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(layoutParams);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        mTabContent = new FrameLayout(context);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Height 0 with weight 1 makes the content take whatever height the tab bar leaves, and
        // all of it once the bar is removed.
        contentLayoutParams.weight = 1.0f;
        mTabContent.setLayoutParams(contentLayoutParams);
        mContainer.addView(mTabContent);
        mPageViewContainer = new FrameLayout(context);
        mPageViewContainer.setId(R.id.tab_content_fragment_container);
        FrameLayout.LayoutParams fragmentContainerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mPageViewContainer.setLayoutParams(fragmentContainerParams);
        mTabContent.addView(mPageViewContainer);
        mTabBarView = new TabBarView(context);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp2px(context, TABBAR_HEIGHT));
        mTabBarView.setLayoutParams(tabParams);
        mContainer.addView(mTabBarView);
    }

    private int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 52 dp at density 2.625 is
        // 136.5, which becomes 137.
        return (int) (dpVal * density + 0.5f);
    }

    public TabBarView getTabBarView() {
        return mTabBarView;
    }

    /**
     * Returns false when the bar is already shown or an animation is running. The animated path
     * slides it up from its own height to 0 over 300 ms, and the flag and layout change only when
     * the animation ends.
     */
    public boolean showTabbar(boolean animation) {
        if (!mTabbarHide || mTabbarAnimating) {
            return false;
        }
        if (animation) {
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(mTabBarView, "translationY", mTabBarView.getHeight(), 0);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTabbarAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTabbarAnimating = false;
                    mTabbarHide = false;
                    relayoutTabbar(false);
                }
            });
            animator.start();
        } else {
            mTabBarView.setTranslationY(0);
            mTabbarHide = false;
            relayoutTabbar(false);
        }
        return true;
    }

    /**
     * Returns false when the bar is already hidden or animating. The bar slides down by its own
     * height, and only afterwards is it removed from the layout so the content can take the freed
     * space.
     */
    public boolean hideTabbar(boolean animation) {
        if (mTabbarHide || mTabbarAnimating) {
            return false;
        }
        if (animation) {
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(mTabBarView, "translationY", 0, mTabBarView.getHeight());
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTabbarAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTabbarAnimating = false;
                    mTabbarHide = true;
                    relayoutTabbar(true);
                }
            });
            animator.start();
        } else {
            mTabBarView.setTranslationY(mTabBarView.getHeight());
            mTabbarHide = true;
            relayoutTabbar(true);
        }
        return true;
    }

    /**
     * Re-adding appends the bar after mTabContent, so it returns to the bottom of the column. The
     * page is then told about its new size.
     */
    private void relayoutTabbar(boolean hidden) {
        if (hidden) {
            mContainer.removeView(mTabBarView);
        } else {
            mContainer.addView(mTabBarView);
        }
        mContainer.requestLayout();
        notifyRelayoutTabbar();
    }

    /**
     * Posts {"type":"page-eventhandle","action":"onResize","pageId":id} for the current tab;
     * nothing is sent while no tab is selected.
     */
    private void notifyRelayoutTabbar() {
        if (mCurrentPosition < 0 || mCurrentPosition >= mTabPageInfos.size()) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("type", "page-eventhandle");
            result.put("action", "onResize");
            result.put("pageId", mTabPageInfos.get(mCurrentPosition).page.getPageId());
            String data = result.toString();
            mHybridManager.postToJs(data);
        } catch (JSONException e) {
            Log.e(TAG, "Error:" + e);
        }
    }

    /**
     * Replaces the tab list wholesale; each entry's position equals its index in the tab bar's
     * item list, and its page and view start empty.
     */
    public void initTabs(AppInfo2 appInfo, TabBarView.TabBarStyle tabBarStyle) {
        this.mAppInfo = appInfo;
        Log.d(TAG, "initTabs");
        List<TabPageInfo> tabPageInfos = new ArrayList<>();
        TabBar2 tabBar = appInfo.getTabBar();
        if (tabBar != null && tabBar.getList() != null) {
            List<TabBarItem> items = tabBar.getList();
            for (int i = 0; i < items.size(); i++) {
                TabBarItem item = items.get(i);
                TabPageInfo pageInfo = new TabPageInfo();
                pageInfo.position = i;
                pageInfo.pagePath = item.getPagePath();
                Log.d(TAG, "initTabs adding : mPosition = " + pageInfo.position
                        + ", mPagePath = " + pageInfo.pagePath);
                tabPageInfos.add(pageInfo);
            }
        }
        this.mTabPageInfos.clear();
        this.mTabPageInfos.addAll(tabPageInfos);
        mTabBarView.setUp(tabBarStyle, appInfo.getPackageName());
        mTabBarView.setOnTabClickListener(new TabBarView.TabClickListener() {
            @Override
            public void onTabClick(int position, TabBarView.Tab tab) {
                Log.i(TAG, "tabSelected index = " + position);
                if (mTabPageInfos.size() <= 0) {
                    return;
                }
                if (position == mCurrentPosition) {
                    //点击当前已显示的 page 时，不做处理
                    return;
                }
                // The selection is not changed here; only a route event is posted for the JS side.
                notifySetSelect(mCurrentPosition, position);
            }
        });
    }

    /**
     * Because fromPosition must be non-negative, clicks made before the first setSelect post
     * nothing. The message has the shape
     * {"type":"route-event","data":{"routeType":"switchTab","toPage":path,"toTabIndex":index}}.
     */
    private void notifySetSelect(int fromPosition, int toPosition) {
        if (toPosition < 0 || toPosition >= mTabPageInfos.size() || fromPosition < 0) {
            return;
        }
        TabPageInfo tabPageInfo = mTabPageInfos.get(toPosition);
        try {
            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            result.put("type", "route-event");
            result.put("data", data);
            data.put("routeType", "switchTab");
            data.put("toPage", tabPageInfo.pagePath);
            data.put("toTabIndex", toPosition);
            String message = result.toString();
            mHybridManager.postToJs(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the tab is already current or the index is out of range. Order: report
     * the switch start, detach the old view, build the target if needed, attach it, then update
     * mCurrentPosition and the bar and report the end. For example, the first call setSelect(0)
     * reports from -1, finds nothing to detach, and builds tab 0.
     */
    public boolean setSelect(int selectPosition) {
        if (mCurrentPosition != -1 && selectPosition == mCurrentPosition) {
            return false;
        }
        if (selectPosition < 0 || selectPosition >= mTabPageInfos.size()) {
            return false;
        }
        int prePosition = mCurrentPosition;
        PageChangeReporter.getInstance().onPageSwitchStart(prePosition, selectPosition,
                getPageByIndex(mCurrentPosition), getPageByIndex(selectPosition));
        if (mPageView != null && mPageView.getParent() != null) {
            detachContent(mPageView);
        } else {
            Log.e(TAG, "curPageView detach Content error! mPageView= " + mPageView);
        }
        // The PageView is created once per tab and cached, so switching back reuses it; an
        // existing page, such as one stored by setSelect(WebPage), is kept rather than rebuilt.
        if (mTabPageInfos.get(selectPosition).pageView == null) {
            TabPageInfo tabPageInfo = mTabPageInfos.get(selectPosition);
            if (tabPageInfo.page == null) {
                tabPageInfo.page = buildPage(tabPageInfo.pagePath);
            }
            PageView pageView = mPageCreator.createPageView(getContext(), tabPageInfo.page);
            mTabPageInfos.get(selectPosition).pageView = pageView;
        }
        mPageView = mTabPageInfos.get(selectPosition).pageView;
        attachContent(mPageView);
        // Tab pages are shown without a back button.
        mPageView.hideBackpressButton();
        mCurrentPosition = selectPosition;
        mTabBarView.setSelect(selectPosition);
        PageChangeReporter.getInstance().onPageSwitchEnd(prePosition, selectPosition,
                getPageByIndex(prePosition), getPageByIndex(mCurrentPosition));
        return true;
    }

    /**
     * Picks the first tab whose path equals the page's path and stores the given page on it before
     * selecting. Returns false when no tab matches or when setSelect declines.
     */
    public boolean setSelect(WebPage wpage) {
        for (TabPageInfo tabPageInfo : mTabPageInfos) {
            if (TextUtils.equals(tabPageInfo.pagePath, wpage.getPath())) {
                tabPageInfo.page = wpage;
                int selectPosition = tabPageInfo.position;
                return setSelect(selectPosition);
            }
        }
        return false;
    }

    /**
     * Each call takes a fresh id from WebPage.nextPageId. The app directory is looked up through
     * HapEngine for mAppInfo's package, so initTabs must have run first.
     */
    private WebPage buildPage(String path) {
        int pageId = WebPage.nextPageId();
        WebPage targetpage =
                new WebPage(pageId, path, true, mAppInfo, HapEngine.getInstance(mAppInfo.getPackageName())
                        .getApplicationContext().getAppDir().getAbsolutePath());
        return targetpage;
    }

    public int getPageCount() {
        if (mTabPageInfos != null) {
            return mTabPageInfos.size();
        } else {
            Log.e(TAG, "mTabPageInfos is null! pageCount is 0!");
            return 0;
        }
    }

    /**
     * Only emptiness is checked, so an index past the end throws IndexOutOfBoundsException. The
     * result is null for a tab that has never been opened.
     */
    public WebPage findPageAt(int selectPosition) {
        if (mTabPageInfos.size() > 0) {
            return mTabPageInfos.get(selectPosition).page;
        } else {
            Log.e(TAG, "mTabPageInfos is null , return null!");
            return null;
        }
    }

    public PageView findPageViewAt(int selectPosition) {
        if (mTabPageInfos.size() > 0) {
            return mTabPageInfos.get(selectPosition).pageView;
        } else {
            Log.e(TAG, "mTabPageInfos is null , return null!");
            return null;
        }
    }

    /**
     * Linear search over tabs whose page has been built; tabs never opened have no page and are
     * skipped.
     */
    public PageView findPageViewById(int pageId) {
        if (mTabPageInfos.size() > 0) {
            for (int i = 0; i < mTabPageInfos.size(); i++) {
                if (mTabPageInfos.get(i).page != null && mTabPageInfos.get(i).page.getPageId() == pageId) {
                    return mTabPageInfos.get(i).pageView;
                }
            }
            Log.e(TAG, "findPageViewById Can't find page, return null, pageid = " + pageId);
            return null;
        } else {
            Log.e(TAG, "findPageViewById There's no any TabPages, pageid = " + pageId);
            return null;
        }
    }

    public WebPage findPageById(int pageId) {
        if (mTabPageInfos.size() > 0) {
            for (int i = 0; i < mTabPageInfos.size(); i++) {
                if (mTabPageInfos.get(i).page != null && mTabPageInfos.get(i).page.getPageId() == pageId) {
                    return mTabPageInfos.get(i).page;
                }
            }
            Log.e(TAG, "findPageById Can't find page, return null, pageid = " + pageId);
            return null;
        } else {
            Log.e(TAG, "findPageById There's no any TabPages, pageid = " + pageId);
            return null;
        }
    }

    /**
     * Compares the stored path exactly and returns that tab's page, which is null if the tab has
     * not been opened yet.
     */
    public WebPage findPageByPath(String pagePath) {
        if (mTabPageInfos.size() > 0) {
            for (int i = 0; i < mTabPageInfos.size(); i++) {
                if (mTabPageInfos.get(i).pagePath != null && mTabPageInfos.get(i).pagePath.equals(pagePath)) {
                    return mTabPageInfos.get(i).page;
                }
            }
            Log.e(TAG, "findPageByPath Can't find page, return null, pagePath = " + pagePath);
            return null;
        } else {
            Log.e(TAG, "findPageByPath There's no any TabPages, pagePath = " + pagePath);
            return null;
        }
    }

    /**
     * The entry path comes from the hybrid manager's app info, not from the mAppInfo passed to
     * initTabs.
     */
    public boolean hasEntryPage() {
        AppInfo2 info = mHybridManager.getAppInfo();
        if (info == null) {
            Log.e(TAG, "appInfo is null , hasEntryPage false!");
            return false;
        }
        if (mTabPageInfos.size() > 0) {
            for (int i = 0; i < mTabPageInfos.size(); i++) {
                if (TextUtils.equals(mTabPageInfos.get(i).pagePath, info.getEntryPagePath())) {
                    return true;
                }
            }
            return false;
        } else {
            Log.e(TAG, "mTabPageInfos is null , hasEntryPage false!");
            return false;
        }
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        for (int i = 0; i < mTabPageInfos.size(); ++i) {
            if (mTabPageInfos.get(i).pageView != null) {
                mTabPageInfos.get(i).pageView.destroy();
            } else {
                Log.d(TAG, "no." + i + ": pageview hasn't been loaded.");
            }
        }
        mTabPageInfos.clear();
    }

    @Override
    public String toString() {
        // Checked here because findPageViewAt does no bounds check of its own.
        PageView pageView = mCurrentPosition >= 0 && mCurrentPosition < mTabPageInfos.size()
                ? findPageViewAt(mCurrentPosition) : null;
        return "[TabbarDecor: " + (pageView == null ? "null" : pageView.toString()) + "]";
    }

    /**
     * One entry per tab-bar item; page and pageView stay null until the tab is first selected.
     */
    private static class TabPageInfo {
        WebPage page;
        PageView pageView;
        int position;
        String pagePath;
    }
}
