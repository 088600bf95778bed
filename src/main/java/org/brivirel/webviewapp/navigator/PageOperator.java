/*
 * Keeps the stack of page containers shown in the web root view and carries out opening,
 * redirecting, relaunching and going back. Every open runs through the private openPage, which
 * records the path and asks the JS thread for a missing subpackage. It then either selects a tab
 * in the tab container or pushes a new common container, and finally sets the orientation and
 * reports the change. reLaunch and redirect report the start themselves and pass the same ids on,
 * so start and end match. back pops containers from PageStack, whose list holds them bottom to
 * top, and hands the outgoing and incoming containers to the root view for the transition.
 */
package org.brivirel.webviewapp.navigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.vivo.hybrid.common.data.ReportManager2;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.TabBar2;
import org.brivirel.webviewapp.info.TabBarItem;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.report.PageChangeReporter;
import org.brivirel.webviewapp.subpackage.SubPackageRecorder;
import org.brivirel.webviewapp.view.CommonDecorLayout;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.TabBarView;
import org.brivirel.webviewapp.view.TabbarDecorLayout;
import org.brivirel.webviewapp.view.WebDecorLayout;
import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONException;
import org.json.JSONObject;

public class PageOperator {

    private static final String TAG = "PageOperator";


    private Context mContext;
    private WebHybridManager mHybridManager;
    /**
     * The hybrid view's web view cast to WebRootView; every page change is committed through it.
     */
    private WebRootView mRootView;
    /**
     * Containers from bottom to top; the tab container, when present, is looked up only at index
     * 0.
     */
    private PageStack mPageStack;
    /**
     * Builds page views and gives the screen orientation for a page path.
     */
    private PageCreator mPageCreator;
    private AppInfo2 mAppInfo;
    /**
     * 记录当前打开的页面的path，当打开页面的时候设置，用于判断当前在哪个页面
     */
    private String mCurOpenPagePath;

    public PageOperator(Context context, WebHybridManager v8Engine, AppInfo2 appInfo) {
        this.mContext = context;
        this.mHybridManager = v8Engine;
        // The hybrid view's web view must be a WebRootView, or this cast throws a
        // ClassCastException.
        this.mRootView = (WebRootView)v8Engine.getHybridView().getWebView();
        this.mAppInfo = appInfo;
        this.mPageStack = new PageStack();
        this.mPageCreator = new PageCreator(this.mHybridManager, appInfo);
    }


    /**
     * 将新页面压入堆栈
     *
     * @param page     新页面的page
     * @param standard 标准模式
     * @param action   是否上报页面切换开始
     */
    public boolean openPage(WebPage page, boolean standard, boolean action) {
        WebPage fromPage = getTopPage();
        // getTopIndex is -1 on an empty stack, so the first page is reported as going from -1 to
        // 0.
        int fromId = getTopIndex();
        int toId = fromId + 1;
        return openPage(page, standard, action, fromId, toId, fromPage);
    }

    /**
     * As above; reLaunch and redirect pass the ids and the page that they reported the start
     * with, so the end is reported with the same ones.
     */
    private boolean openPage(WebPage page, boolean standard, boolean action, int fromId, int toId,
                             WebPage fromPage) {
        if (page == null) {
            Log.e(TAG, "openPage : page is null");
            // page null，直接返回
            return false;
        }

        // Set before anything can fail, so getCurrentPagePath already returns the new path even if
        // the common page is then refused at the stack limit.
        mCurOpenPagePath = page.getPath();
        Log.i(TAG,"openPage mCurOpenPagePath = "+mCurOpenPagePath);
        // reLaunch and redirect pass false here because they have already reported the start with
        // their own ids.
        if (action) {
            PageChangeReporter.getInstance().onPageChangeStart(fromId, toId, fromPage, page);
        }

        // A subpackage load is requested only when the path is not yet recorded and the app
        // declares subpackages.
        if (!SubPackageRecorder.getInstance().isRecorded(mCurOpenPagePath) && mAppInfo.getSubpackages() != null) {
            //没有加载子包，让jsThread去加载对应的子包
            mHybridManager.getJsThread().requestPackageJs(mCurOpenPagePath);
        }

        // Keep-alive pages live in the single tab container, and that branch does not report
        // failure.
        if (page.isKeepAlive()) {//TabBar上的页面开通堆栈
            openTabbarPageInner(page, standard);
        } else {//普通页面开通堆栈
            // False when the stack is full; the end report, orientation change and onPageShown are
            // then all skipped.
            if (!openCommonPageInner(page, standard)) {
                return false;
            }
        }

        mHybridManager.notifyVisitListeners();

        //在open阶段就设置方向
        ((Activity) mContext).setRequestedOrientation(
                mPageCreator.getScreenOrientation(page.getPath()));


        // Uses the same ids and from-page as the start report.
        PageChangeReporter.getInstance().onPageChangeEnd(fromId, toId, fromPage, page);
        //上报页面信息
        ReportManager2.getInstance().updatePageInfo("/" + page.getPath());


        mHybridManager.getAppContext().getApplicationContext().onPageShown(page);

        return true;
    }



    /**
     * The method close all open page, and open a page in stack
     *
     * @param page Page info to open
     */
    public boolean reLaunch(WebPage page) {
        Log.i(TAG, "reLaunch");
        if (page == null) {
            Log.e(TAG, "reLaunch page == null");
            return false;
        }

        WebPage fromPage = getTopPage();
        // Ids are taken before dropAllPages empties the stack; with depth 3 the change is reported
        // as 2 to 3.
        int index = getTopIndex();
        PageChangeReporter.getInstance().onPageChangeStart(index, index + 1, fromPage, page);

        dropAllPages();

        // The stack is empty here, so the replace step in openDecorLayout pops nothing and the
        // root view gets a null outgoing container.
        return openPage(page, true, false, index, index + 1, fromPage);
    }

    /**
     * The method close current page, and open a page in stack. Replace current page in stack with
     * the new page.
     *
     * @param page Page info to open
     */
    public boolean redirect(WebPage page) {
        Log.i(TAG, "redirect");
        if (page == null) {
            Log.e(TAG, "redirect page == null");
            return false;
        }

        WebPage fromPage = getTopPage();
        int index = getTopIndex();
        // An index below 0 means an empty stack, so there is no page to replace.
        if(index<0){
            Log.e(TAG, "redirect fail! size="+mPageStack.size()+" index="+index);
            return false;
        }

        // The new page takes the slot of the old top, so from and to are equal; with depth 2 this
        // reports 1 to 1.
        PageChangeReporter.getInstance().onPageChangeStart(index, index, fromPage, page);

        return openPage(page, true, false, index, index, fromPage);
    }



    /**
     * 打开普通页面，页面栈已满时不打开
     *
     * @param page 新页面的page
     */
    private boolean openCommonPageInner(WebPage page, boolean standard) {
        Log.i(TAG, "openCommonPageInner");
        // The limit counts every container, the tab container included.
        if (mPageStack.size() >= 10) {
            Log.e(TAG, "over page back stack limit, return.");
            return false;
        }
        PageView pageView = mPageCreator.createPageView(mContext, page);
        CommonDecorLayout decorLayout = new CommonDecorLayout(mContext, pageView);
        return openDecorLayout(decorLayout, standard);
    }


    /**
     * 打开tab页面时，先清除tab页面之上的普通页面，只保留栈底的tab页面
     */
    private void openTabbarPageInner(WebPage page, boolean standard) {
        Log.i(TAG, "openTabbarPageInner");
        // Depth and top are captured before dropCommonPages so the transition below starts from
        // the container that was showing.
        int pageDepth = mPageStack.size();
        WebDecorLayout curDecorLayout = mPageStack.getTopLayout();

        // Removes every container above the tab container; with no tab container at the bottom it
        // removes them all.
        dropCommonPages();
        TabbarDecorLayout tabbarDecorLayout = getTabbarLayout();
        // With no tab container, one is created and pushed; its tabs are built only when the app
        // info has a tab bar.
        if (tabbarDecorLayout == null) {
            // 首次打开时可能没有tarbar layout，需要初始化
            tabbarDecorLayout = new TabbarDecorLayout(mContext, mHybridManager, mPageCreator);
            openDecorLayout(tabbarDecorLayout, standard);
            TabBarView.TabBarStyle tabBarStyle = getTabBarStyle();
            if (tabBarStyle != null && mAppInfo != null) {
                tabbarDecorLayout.initTabs(mAppInfo, tabBarStyle);
            } else {
                Log.d(TAG, "openTabbarPageInner AppInfo is null.");
            }
            tabbarDecorLayout.setSelect(page);
        } else if (1 == pageDepth && curDecorLayout instanceof TabbarDecorLayout) {
            Log.i(TAG, "open tab page when there's tab page showing.");
            tabbarDecorLayout.setSelect(page);
        } else {
            // Reached when common pages were above the tab container; they are gone now, so the
            // transition runs from the old top to the tab container.
            tabbarDecorLayout.setSelect(page);
            mRootView.commitPageChangeAction("open-tabbar", curDecorLayout, 2, true, tabbarDecorLayout,
                    pageDepth == 0 ? 0 : 2);
        }
    }


    private TabBarView.TabBarStyle getTabBarStyle() {
        // Null means the tab container is not given tabs.
        if(mAppInfo == null){
            Log.d(TAG,"ConvertTabBarStyle AppInfo is null.");
            return null;
        }
        TabBar2 tabBar = mAppInfo.getTabBar();
        if (tabBar == null) {
            return null;
        }
        return convertTabBarStyle(tabBar);
    }

    private TabBarView.TabBarStyle convertTabBarStyle(TabBar2 tabBar) {
        int normalColor = tabBar.getColor();
        int selectedColor = tabBar.getSelectedColor();
        int backgroundColor = tabBar.getBackgroundColor();
        String borderStyle = tabBar.getBorderStyle();
        // "white" and any other value, null included, give white; "black" gives the fixed
        // 0x50000000 colour. The comparison is case-insensitive.
        int borderColor =
                "white".equalsIgnoreCase(borderStyle) ? Color.WHITE
                        : "black".equalsIgnoreCase(borderStyle) ? 0x50000000
                                : Color.WHITE;

        List<TabBarView.TabItem> items = new ArrayList<TabBarView.TabItem>();
        List<TabBarItem> tabItems = tabBar.getList();
        // A null item list gives a style with no tabs.
        if (tabItems != null) {
            for (int i = 0; i < tabItems.size(); i++) {
                TabBarItem item = tabItems.get(i);
                String text = item.getText();
                String unselectedIconUrl = item.getIconPath();
                String selectedIconUrl = item.getSelectedIconPath();
                items.add(new TabBarView.TabItem(text, unselectedIconUrl, selectedIconUrl));
            }
        }

        return new TabBarView.TabBarStyle(normalColor, selectedColor, backgroundColor, borderColor,
                items);
    }

    public TabBarView getTabBarView() {
        // Null unless the bottom container is the tab container.
        TabbarDecorLayout tabbarDecorLayout = getTabbarLayout();
        if (tabbarDecorLayout == null) {
            return null;
        }
        return tabbarDecorLayout.getTabBarView();
    }

    public boolean showTabbar(boolean animation) {
        // False when there is no tab container; otherwise the container's own result.
        TabbarDecorLayout tabbarDecorLayout = getTabbarLayout();
        if (tabbarDecorLayout != null) {
            return tabbarDecorLayout.showTabbar(animation);
        }
        return false;
    }

    public boolean hideTabbar(boolean animation) {
        // False when there is no tab container; otherwise the container's own result.
        TabbarDecorLayout tabbarDecorLayout = getTabbarLayout();
        if (tabbarDecorLayout != null) {
            return tabbarDecorLayout.hideTabbar(animation);
        }
        return false;
    }

    /**
     * 将新页面压入堆栈
     *
     * @param newDecorLayout 新页面的PageView
     * @param replace        新页面的标准模式
     */
    private boolean openDecorLayout(WebDecorLayout newDecorLayout, boolean replace) {
        Log.i(TAG, "open");
        if (newDecorLayout == null) {
            Log.e(TAG, "pageView is NULL, return !");
            return false;
        }

        int pageDepth = mPageStack.size();
        WebDecorLayout curDecorLayout = mPageStack.getTopLayout();
        // Replace mode: the top is marked pending destroy so that pop removes it without
        // destroying it, and the root view can still animate it out.
        if (replace) {
            if (curDecorLayout != null) {
                curDecorLayout.setPendingDestroy(true);// 标准模式，需要将目标页面容器的释放挂起。
            }
            mPageStack.pop();
            mRootView.commitPageChangeAction("open-redirect", curDecorLayout, 3, true, newDecorLayout,
                    3);
        } else {
            // The last argument is 0 for the first page and 1 otherwise.
            mRootView.commitPageChangeAction("open", curDecorLayout, 1, false, newDecorLayout,
                    pageDepth == 0 ? 0 : 1);
        }

        // Pushed after the commit, so the stack size checked next includes the new container.
        mPageStack.push(newDecorLayout);
        // Above the bottom the back button is shown with false. At the bottom it is hidden for a
        // home page or a tab container with an entry page, and otherwise shown with true. For
        // example, a redirect on a one-page stack to a non-home page leaves size 1 and shows it
        // with true.
        if (mPageStack.size() > 1) {
            newDecorLayout.showBackpressButton(false);
        } else {
            WebPage page = newDecorLayout.getPage();
            boolean isHome = page != null && page.isHome();
            boolean isEntry = newDecorLayout instanceof TabbarDecorLayout ?
                    ((TabbarDecorLayout) newDecorLayout).hasEntryPage() : false;
            if (isHome || isEntry) {
                newDecorLayout.hideBackpressButton();
            } else {
                newDecorLayout.showBackpressButton(true);
            }
        }

        return true;
    }


    public boolean handleBackPressed() {
        Log.i(TAG, "handleBackPressed");
        // At depth 1 it returns false and leaves the stack alone. Otherwise it sends a
        // navigateBack event to JS instead of popping, and returns true. At depth 0 it also
        // returns true, and navigateBack then sends nothing.
        if (mPageStack.size() == 1) {
            Log.i(TAG, "handleBackPressed depth = 1");
            return false;
        }

        navigateBack();
        return true;
    }

    private int getTopIndex() {
        return mPageStack.size() - 1;
    }

    public WebPage back(int delta) {
        Log.i(TAG, "back delta = " + delta);

        // Nothing happens for a non-positive delta or when only the bottom page is left.
        if (delta <= 0 || mPageStack.size() <= 1) {
            Log.d(TAG, "back stack bottom ,return , delta = " + delta);
            return null;
        }

        int fromId = getTopIndex();
        // Clamped to the bottom page when delta is larger than the depth, for example depth 3 with
        // delta 5 gives toId 0, matching the loop below that stops at the bottom page.
        int toId = Math.max(fromId - delta, 0);
        WebPage fromPage = mPageStack.getPageAt(fromId);
        WebPage curPage = mPageStack.getPageAt(toId);

        PageChangeReporter.getInstance().onPageChangeStart(fromId, toId, fromPage, curPage);

        WebDecorLayout topDecorLayout = mPageStack.getTopLayout();
        // Marked pending destroy so pop leaves it intact for the root view's back transition.
        topDecorLayout.setPendingDestroy(true);

        // Never pops the bottom container, and each popped page is reported as closed; with depth
        // 3 and delta 5 two are popped and one is left.
        while (delta >= 1 && mPageStack.size() > 1) {
            WebDecorLayout poppedDecorLayout = mPageStack.pop();

            mHybridManager.getAppContext().getApplicationContext()
                    .onPageClosed(poppedDecorLayout == null ? null : poppedDecorLayout.getPage());
            delta--;
        }
        WebDecorLayout attachDecorLayout = mPageStack.getTopLayout();

        mRootView.commitPageChangeAction("back", topDecorLayout, 2, true, attachDecorLayout, 2);

        // The pops above are already done when this returns null.
        if (attachDecorLayout == null || attachDecorLayout.getPage() == null) {
            Log.e(TAG, "back attachDecorLayout or getPage() is null ");
            return null;
        }

        // Same back button rule as openDecorLayout.
        if (mPageStack.size() > 1) {
            attachDecorLayout.showBackpressButton(false);
        } else {
            WebPage page = attachDecorLayout.getPage();
            boolean isHome = page != null && page.isHome();
            boolean isEntry = attachDecorLayout instanceof TabbarDecorLayout ?
                    ((TabbarDecorLayout) attachDecorLayout).hasEntryPage() : false;
            if (isHome || isEntry) {
                attachDecorLayout.hideBackpressButton();
            } else {
                attachDecorLayout.showBackpressButton(true);
            }
        }

        mHybridManager.notifyVisitListeners();

        ((Activity) mContext).setRequestedOrientation(
                mPageCreator.getScreenOrientation(attachDecorLayout.getPage().getPath()));

        PageView pageView = attachDecorLayout.getPageView();
        if (pageView != null) {
            pageView.resetNavigationTextStyle();
        } else {
            Log.e(TAG, "back decorLayout.getPageView() is null ");
        }

        // curPage was read before popping, so the end report names the page that is now on top.
        PageChangeReporter.getInstance().onPageChangeEnd(fromId, toId, fromPage, curPage);
        // An empty path is sent when the target page is null.
        String path = curPage == null ? "" : "/" + curPage.getPath();
        ReportManager2.getInstance().updatePageInfo(path); // 上报页面信息

        mHybridManager.getAppContext().getApplicationContext().onPageShown(curPage);
        return attachDecorLayout.getPage();
    }

    public void navigateBack() {
        if (mPageStack.size() > 0) {
            try {
                // Builds {"type":"route-event","data":{"routeType":"navigateBack","toId":<top page
                // id>}}; toId is left out when the top page is null.
                JSONObject jo = new JSONObject();
                JSONObject jse = new JSONObject();
                jo.put("type", "route-event");
                jo.put("data", jse);

                jse.put("routeType", "navigateBack");
                WebPage webPage = getTopPage();
                if (webPage != null) {
                    jse.put("toId", webPage.getPageId());
                } else {
                    Log.e(TAG, "Error getPageId null ");
                }


                String callBack = jo.toString();

                // 发送路由事件
                mHybridManager.prepareSendEvent();
                mHybridManager.postToJs(callBack);
            } catch (JSONException e) {
                Log.e(TAG, "Error: " + e);
            }
        }
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        // Destroys every container, pending or not, and reports each removal.
        mPageStack.clear();
    }


    // 栈底为tab页面时返回它，否则返回null
    private TabbarDecorLayout getTabbarLayout() {
        // Only index 0 is checked; a tab container higher up is not found.
        return (mPageStack.getBottomLayout() instanceof TabbarDecorLayout) ? (TabbarDecorLayout) mPageStack.getBottomLayout() : null;
    }


    private void dropCommonPages() {
        Log.i(TAG, "dropCommonPages");
        // popUntil(null) finds no match, so the whole stack is cleared when there is no tab
        // container.
        mPageStack.popUntil(getTabbarLayout());
        mRootView.dropCommonPages();
    }

    private void dropAllPages() {
        Log.i(TAG, "dropAllPages");
        mPageStack.clear();

        if (mHybridManager != null && mRootView != null) {
            // Content views are detached only when both the manager and the root view are set.
            mRootView.detachContentAllView();
        }
    }

    /**
     * 根据给定的path，在tab页面中查找是否已经被打开，打开则返回对应的page数据结构
     */
    public WebPage findPageByPath(String path) {
        // Only tab pages are searched; common pages are never matched by path.
        TabbarDecorLayout tabbarLayout = getTabbarLayout();
        if (tabbarLayout != null) {
            return tabbarLayout.findPageByPath(path);
        } else {
            Log.e(TAG, "There's no tabPageView!");
        }
        return null;
    }

    public PageView findPageViewById(int pageId) {
        int size = mPageStack.size();
        // Scans from bottom to top and returns the first match; a null entry ends the search with
        // null.
        for (int i = 0; i < size; i++) {
            WebDecorLayout decorLayout = mPageStack.getLayout(i);
            if (decorLayout == null) {
                Log.i(TAG, "findPageViewById pageId = " + pageId
                        + ", pageView is null, return null!");
                return null;
            }
            if (decorLayout instanceof TabbarDecorLayout) {
                TabbarDecorLayout tabDecorLayout = (TabbarDecorLayout) decorLayout;
                // The tab container is asked for the page first; its page view is returned only
                // when the id belongs to one of its tabs.
                if (tabDecorLayout.findPageById(pageId) != null) {
                    Log.i(TAG, "findPageViewById find tab pageId = " + pageId);
                    return tabDecorLayout.findPageViewById(pageId);
                }
            } else if (decorLayout instanceof CommonDecorLayout) {
                // A common container matches only when its page is set and carries this id.
                if (decorLayout.getPage() != null && decorLayout.getPage().getPageId() == pageId) {
                    Log.i(TAG, "findPageViewById find common pageId = " + pageId);
                    CommonDecorLayout decorLayoutView = (CommonDecorLayout) decorLayout;
                    return decorLayoutView.getPageView();
                }
            }
        }
        Log.e(TAG, "can't find pageView, return null! ");
        return null;
    }

    public WebPage getTopPage() {
        // Logs the depth and the current path when the stack has no top page.
        WebPage page = mPageStack.getTopPage();
        if(page == null){
            Log.e(TAG,"check_page_error getTopPage page null, mPageDecorBackStack getPageDepth  :  " +mPageStack.size() + " mCurOpenPagePath : "+mCurOpenPagePath);
        }
        return page;
    }

    public String getCurrentPagePath() {
        return mCurOpenPagePath;
    }



    /**
     * Index 0 is the bottom of the stack. Each removal is reported with its index to
     * PageChangeReporter.
     */
    private static class PageStack {

        private ArrayList<WebDecorLayout> layouts; // PageView that may be visited now

        PageStack() {
            layouts = new ArrayList<WebDecorLayout>();
        }

        void push(WebDecorLayout decorLayout) {
            layouts.add(decorLayout);
        }

        /**
         * If the target is not in the list, every container is destroyed from the top down and the
         * list is cleared. Otherwise the containers above the target are destroyed and removed,
         * and the target and those below it stay. Pending destroy is not checked here.
         */
        void popUntil(WebDecorLayout decorLayout) {
            if (layouts.size() > 0) {
                if (!layouts.contains(decorLayout)) {
                    for (int i = layouts.size() - 1; i >= 0; i--) {
                        PageChangeReporter.getInstance().onPageRemoved(i, layouts.get(i).getPage());
                        layouts.get(i).destroy();
                    }
                    layouts.clear();
                    Log.i(TAG, "pop clear all");
                } else {
                    for (int i = layouts.size() - 1; i >= 0; i--) {
                        if (layouts.get(i) == decorLayout) {
                            break;
                        }
                        PageChangeReporter.getInstance().onPageRemoved(i, layouts.get(i).getPage());
                        layouts.get(i).destroy();
                        layouts.remove(layouts.get(i));
                    }
                }
            } else {
                Log.w(TAG, "PageStack is null, return");
            }
        }

        WebDecorLayout getLayout(int index) {
            // Out-of-range indexes, negative ones included, log and give null.
            if (0 <= index && index < layouts.size()) {
                return layouts.get(index);
            }

            Log.e(TAG, "getPageInstance index out of bound , return null! index = " + index
                    + ", mPageDecorInstances.size() = " + layouts.size());
            return null;
        }

        WebDecorLayout pop() {
            // The top container is destroyed only if it is not pending destroy; pending ones are
            // left for the root view and returned to the caller.
            if (layouts.size() > 0) {
                WebDecorLayout poppedDecorLayout = layouts.get(layouts.size() - 1);
                PageChangeReporter.getInstance().onPageRemoved(layouts.size() - 1, poppedDecorLayout.getPage());
                if (!poppedDecorLayout.isPendingDestroy()) {
                    poppedDecorLayout.destroy();
                }
                layouts.remove(poppedDecorLayout);
                return poppedDecorLayout;
            } else {
                Log.w(TAG, "PageStack is null , just return null");
            }
            return null;
        }

        void clear() {
            // Destroys every container regardless of pending destroy.
            for (int i = layouts.size() - 1; i >= 0; i--) {
                PageChangeReporter.getInstance().onPageRemoved(i, layouts.get(i).getPage());
                layouts.get(i).destroy();
            }
            layouts.clear();
        }

        int size() {
            return layouts.size();
        }

        WebPage getTopPage() {
            // Null on an empty stack; a top container without a page also gives null.
            if (size() > 0) {
                return layouts.get(layouts.size() - 1).getPage();
            }
            return null;
        }

        WebDecorLayout getTopLayout() {
            if (size() > 0) {
                return layouts.get(layouts.size() - 1);
            }
            return null;
        }

        WebDecorLayout getBottomLayout() {
            if (size() > 0) {
                return layouts.get(0);
            }
            return null;
        }

        WebPage getPageAt(int index) {
            // Out-of-range indexes, negative ones included, log and give null.
            if (size() > 0 && index < size() && index >= 0) {
                return layouts.get(index).getPage();
            }
            Log.e(TAG, "Cannot find page = " + index);
            return null;
        }
    }
}
