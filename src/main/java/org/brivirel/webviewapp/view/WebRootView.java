/*
 * Hosts an app's pages in a full-window FrameLayout that draws under a transparent status bar and
 * holds one container for page layouts. Page switches go through a queue of PageChangeAction:
 * commitPageChangeAction enqueues each one, waits for the target webview to render or for a 500 ms
 * timeout, and triggerAction then runs the queue in order, each action detaching the old layout
 * before attaching the new one with animations. While an animation runs or the queue is non-empty,
 * isPageChanging makes touches and back presses stop here. load resolves the package, loads app
 * info and app.js on a background thread, and hands the results to the hybrid manager. Activity
 * pause and resume are forwarded to the top page's webview.
 */
package org.brivirel.webviewapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.RouteUri;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.event.EventBus;
import org.brivirel.runtime.HapEngine;
import org.brivirel.source.AppSource;
import org.brivirel.source.AppSourceLoader;
import org.brivirel.source.AssetAppSource;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.event.WebApplicationLaunchEvent;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.jsruntime.WebJsThreadPool;
import org.brivirel.webviewapp.page.WebPageManager;

public class WebRootView extends FrameLayout implements PageHost.RenderListener {
    public static final int ANIMATION_TYPE_NONE = 0;
    public static final int ANIMATION_TYPE_OPEN = 1;
    public static final int ANIMATION_TYPE_EXIT = 2;
    public static final int ANIMATION_TYPE_REDIRECTTO_OPEN = 3;
    private static final String TAG = "WebRootView";
    /**
     * Taken from WebJsThreadPool in loadAppInfo and passed to the hybrid manager, even when app.js
     * turns out empty.
     */
    protected WebJsThread mJsThread;
    private Activity mActivity;
    private AppInfo2 mAppInfo;
    private WebHybridManager mHybridManager;
    private PlatformDialogManager mDialogManager;
    /**
     * Main-thread handler for the action timeout, the detach fallback and error dialogs.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the background thread in loadAppInfo and read in onPostExecute on the main
     * thread.
     */
    private String mAppJsContent;
    /**
     * Set by destroy. After that, load throws, and a load already in flight reports failure stage
     * 1000.
     */
    private volatile boolean mIsDestroyed;
    private LoadAppListener mLoadWebAppListener;
    private String mPackage;

    /**
     * Holds each page's decor layout as a child. dropCommonPages treats a TabbarDecorLayout at
     * index 0 as permanent.
     */
    FrameLayout mPageViewContainer = null;

    /**
     * These two flags are set when an attach or detach starts and cleared by onAttachFinished or
     * onDetachFinished. isPageChanging reads them.
     */
    private boolean mIsPageAttachChanging = false;
    private boolean mIsPageDetachChanging = false;
    /**
     * The attach animation and the fade-in both last 300 ms. The detach animations last 250 ms,
     * and PAGE_CHANGING_DURATION is the 400 ms fallback that finishes a detach if the animation
     * end never arrives.
     */
    private final int PAGE_ANIMATION_CHANGING_DURATION = 300;
    private final int PAGE_CHANGING_BUFFER_TIME = 100;
    private final int PAGE_CHANGING_DURATION = 400;
    private final int ACTION_TIME_OUT = 500;
    /**
     * Pending page changes, run first in, first out. A non-empty queue also counts as changing in
     * isPageChanging.
     */
    private LinkedList<PageChangeAction> mPageChangeActionQueue = new LinkedList<>();
    /**
     * Forces the queue to run even if the target page has still not rendered, so a page that never
     * renders cannot block navigation.
     */
    private Runnable mActionTimeoutRunnable = () -> {
        Log.i(TAG, "PageChangeAction Timeout");
        triggerAction(true);
    };
    /**
     * Makes onRenderFailed report only the first failure of this view.
     */
    private boolean renderFaildRecorded = false;

    /**
     * The context must be an Activity, since the cast throws otherwise. Fullscreen is cleared so
     * the status bar shows, and the layout flags let content extend under it. Translucent status
     * is cleared because setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS without it.
     */
    public WebRootView(Context context) {
        super(context);
        mActivity = (Activity) context;
        Window window = mActivity.getWindow();
        // show status bar and lay out content behind it
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // setup status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Log.e(TAG, "setStatusBarColor do not support version lower than 21");
        }

        // Every page layout is added to this single full-size child, and it is given a resource
        // id.
        mPageViewContainer = new FrameLayout(context.getApplicationContext());
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mPageViewContainer.setLayoutParams(layoutParams);
        mPageViewContainer.setId(R.id.page_content_fragment_container);
        addView(mPageViewContainer);
    }

    public void attachHybridManager(WebHybridManager hybridManager) {
        mHybridManager = hybridManager;
    }

    /**
     * A "back" action is queued and forced at once without waiting for any render. Other actions
     * first add toLayout as INVISIBLE if it has no parent, so it can lay out and render before it
     * is shown. If its webview has not rendered, the action waits. Otherwise the queue is forced.
     */
    public void commitPageChangeAction(String type, WebDecorLayout fromLayout, int detachAnimationType, boolean removeFromContainer,
                                       WebDecorLayout toLayout, int attachAnimationType) {
        PageChangeAction action = new PageChangeAction();
        action.type = type;
        action.fromLayout = fromLayout;
        action.detachAnimationType = detachAnimationType;
        action.removeFromContainer = removeFromContainer;
        action.toLayout = toLayout;
        action.attachAnimationType = attachAnimationType;
        if ("back".equals(type)) {
            mPageChangeActionQueue.offer(action);
            triggerAction(true);
            return;
        }
        if (mPageViewContainer != null && toLayout != null && toLayout.getParent() == null) {
            toLayout.setVisibility(View.INVISIBLE);
            mPageViewContainer.addView(toLayout);
        }
        // 异步等待toLayout render完成然后执行action
        if (toLayout != null && toLayout.getPageView() != null) {
            WebViewWrapper webView = toLayout.getPageView().getWebview();
            if (webView != null && !webView.isRendered()) {
                Log.i(TAG, "Commit action: " + action.toString());
                // Removing before posting keeps one timer, measured from the latest waiting
                // commit.
                mMainHandler.removeCallbacks(mActionTimeoutRunnable);
                mMainHandler.postDelayed(mActionTimeoutRunnable, ACTION_TIME_OUT);
                mPageChangeActionQueue.offer(action);
                // WebRootView registers as render listener, so onRendered later retries the queue.
                webView.addRenderListener(this);
                return;
            }
        }
        Log.i(TAG, "Excute action: " + action.toString());
        mPageChangeActionQueue.offer(action);
        triggerAction(true);
    }

    /**
     * Only the last queued action's readiness is checked, and on success every queued action runs
     * in order. Example: the queue holds A, which has rendered, and B, which has not. onRendered
     * from A calls triggerAction(false), B is not ready, so nothing runs. When B renders, both
     * run. An empty queue afterwards cancels the timeout. Otherwise the timeout stays pending.
     */
    private void triggerAction(boolean force) {
        Log.i(TAG, "triggerAction: " + mPageChangeActionQueue.size() + " force: " + force);
        if (mPageChangeActionQueue.size() > 0 && (mPageChangeActionQueue.getLast().isReady() || force)) {
            while (true) {
                PageChangeAction action = mPageChangeActionQueue.pollFirst();
                if (action == null) {
                    break;
                }
                Log.i(TAG, "Execute PageChangeAction: " + action.toString());
                action.execute();
            }
        }
        if (mPageChangeActionQueue.isEmpty()) {
            mMainHandler.removeCallbacks(mActionTimeoutRunnable);
        }
    }

    /**
     * Fires for any webview this view registered with, so readiness is rechecked rather than
     * assumed.
     */
    @Override
    public void onRendered(PageHost host) {
        Log.d(TAG, "onRendered " + host.toString());
        triggerAction(false);
    }

    /**
     * REDIRECTTO_OPEN fades in. OPEN slides in from one full width to the right. Every other type
     * slides in from a third of a width to the left, the reveal used when going back. All of them
     * last 300 ms.
     */
    private Animation getAttachAnimation(int type) {
        if (type == ANIMATION_TYPE_REDIRECTTO_OPEN) {
            Log.i(TAG, "getAttachAnimation ANIMATION_TYPE_REDIRECTTO_OPEN");
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(PAGE_ANIMATION_CHANGING_DURATION);
            return animation;
        }
        boolean slideIn = type == ANIMATION_TYPE_OPEN;
        float fromX = slideIn ? 1f : -0.333f;
        float toX = 0f;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
            Animation.RELATIVE_TO_SELF, toX,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new BezierInterpolator(0.25, 0.1, 0.25, 1.0));
        animation.setDuration(PAGE_ANIMATION_CHANGING_DURATION);
        return animation;
    }

    /**
     * Mirror of the attach animation. With OPEN the old page drifts a third of a width left.
     * Otherwise it slides fully off to the right. REDIRECTTO_OPEN fades out. All of them last 250
     * ms.
     */
    private Animation getDetachAnimation(int type) {
        if (type == ANIMATION_TYPE_REDIRECTTO_OPEN) {
            Log.i(TAG, "getDetachAnimation ANIMATION_TYPE_REDIRECTTO_OPEN");
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(250L);
            return animation;
        }
        boolean slideIn = type == ANIMATION_TYPE_OPEN;
        float fromX = 0f;
        float toX = slideIn ? -0.333f : 1.0f;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
            Animation.RELATIVE_TO_SELF, toX,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new BezierInterpolator(0.31, 0.31, 0.3, 1.0));
        animation.setDuration(250L);
        return animation;
    }

    /**
     * The attach flag is cleared on every path, including a null decor or container, so
     * isPageChanging cannot stay true from a failed attach.
     */
    private void attachContent(WebDecorLayout decor, int animType) {
        if (mPageViewContainer != null && decor != null) {
            mIsPageAttachChanging = true;
            decor.setVisibility(View.VISIBLE);
            PageView pageView = decor.getPageView();
            if (pageView != null) {
                // The webview is resumed here only when the hybrid manager reports visible;
                // otherwise onResume resumes the top page later.
                if (mHybridManager.isVisible()) {
                    pageView.resumeWebview();
                } else {
                    Log.e(TAG, "activity is paused, webview will be resumed in onResume");
                }
                // Runs whether or not the webview was resumed.
                pageView.resetNavigationTextStyle();
            } else {
                Log.e(TAG, "resume Webview fail for no PageView");
            }

            if (animType != ANIMATION_TYPE_NONE) {
                decor.clearAnimation();
                Animation animation = getAttachAnimation(animType);
                Runnable task = () -> onAttachFinished();
                // With animation, the flag is cleared only when the listener sees the animation
                // end.
                animation.setAnimationListener(new AttachAnimationListener(decor, task));
                decor.startAnimation(animation);
            } else {
                onAttachFinished();
                Log.d(TAG, "AttachContent no animation");
            }
        } else {
            onAttachFinished();
            Log.e(TAG, "AttachContent error: decor = " + decor + ", mPageViewContainer = " + mPageViewContainer);
        }
    }

    private class AttachAnimationListener implements Animation.AnimationListener {
        private WebDecorLayout layout;
        private Runnable timeoutRunnable;

        public AttachAnimationListener(WebDecorLayout layout, Runnable timeoutRunnable) {
            this.layout = layout;
            this.timeoutRunnable = timeoutRunnable;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onAttachFinished();
            if (timeoutRunnable != null && mMainHandler != null) {
                mMainHandler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private void onAttachFinished() {
        mIsPageAttachChanging = false;
    }

    /**
     * Only a decor that is currently a child of the container is animated. Otherwise
     * onDetachFinished runs at once to clear the flag. With animation, the task is also posted to
     * run after 400 ms, and the listener removes that post when the animation ends first.
     */
    private void detachContent(WebDecorLayout decor, int animType, boolean removeFromParent) {
        if (decor != null && mPageViewContainer != null && decor.getParent() == mPageViewContainer) {
            mIsPageDetachChanging = true;
            if (animType != ANIMATION_TYPE_NONE) {
                decor.clearAnimation();
                Animation animation = getDetachAnimation(animType);
                Runnable task = () -> onDetachFinished(decor, removeFromParent);
                animation.setAnimationListener(new DetachAnimationListener(decor, removeFromParent, task));
                mMainHandler.postDelayed(task, PAGE_CHANGING_DURATION);
                decor.startAnimation(animation);
            } else {
                onDetachFinished(decor, removeFromParent);
                Log.d(TAG, "DetachContent no animation");
            }
        } else {
            onDetachFinished(decor, removeFromParent);
            Log.e(TAG, "DetachContent error decor = " + decor + ", mPageViewContainer = " + mPageViewContainer);
        }
    }

    private class DetachAnimationListener implements Animation.AnimationListener {
        private WebDecorLayout layout;
        private Runnable timeoutRunnable;
        private boolean removeView;

        public DetachAnimationListener(WebDecorLayout layout, boolean removeView, Runnable timeoutRunnable) {
            this.layout = layout;
            this.timeoutRunnable = timeoutRunnable;
            this.removeView = removeView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * onDetachFinished is run from a message posted to the front of the main queue, so it
         * comes next but outside this animation callback.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (layout != null && mMainHandler != null) {
                mMainHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        onDetachFinished(layout, removeView);
                    }
                });
            }
            if (timeoutRunnable != null && mMainHandler != null) {
                mMainHandler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * This rechecks that the decor is still in the container, because the timeout and the
     * animation end can both lead here. The page is hidden, removed only if asked, its webview is
     * paused, and it is destroyed if it is marked for that. The detach flag is cleared either way.
     */
    private void onDetachFinished(WebDecorLayout decor, boolean removeFromParent) {
        if (decor != null && mPageViewContainer != null && decor.getParent() == mPageViewContainer) {
            decor.setVisibility(View.GONE);
            if (removeFromParent) {
                mPageViewContainer.removeView(decor);
            }
            PageView pageView = decor.getPageView();
            if (pageView != null) {
                pageView.pauseWebview();
            } else {
                Log.e(TAG, "pauseWebview fail for no PageView");
            }
            if (decor.isPendingDestroy()) {
                decor.destroy();
            }
        } else {
            Log.i(TAG, "decor has Already been removed at MainHandler.");
        }
        mIsPageDetachChanging = false;
    }

    public void detachContentAllView() {
        if (mPageViewContainer != null && mPageViewContainer.getChildCount() > 0) {
            mPageViewContainer.removeAllViews();
        } else {
            Log.e(TAG, "detachContent mContent is null , return!");
        }
    }

    /**
     * Removes all pages except a leading tabbar page.
     */
    public void dropCommonPages() {
        if (mPageViewContainer != null && mPageViewContainer.getChildCount() > 0) {
            View topView = mPageViewContainer.getChildAt(0);
            if (topView instanceof TabbarDecorLayout) {
                //keep 0 remove 1~count
                List<View> waitToRemove = new ArrayList<>();
                for (int i = mPageViewContainer.getChildCount() - 1; i > 0; i--) {
                    waitToRemove.add(mPageViewContainer.getChildAt(i));
                }
                for (View view : waitToRemove) {
                    mPageViewContainer.removeView(view);
                }
            } else {
                mPageViewContainer.removeAllViews();
            }
        } else {
            Log.e(TAG, "dropCommonPages mPageViewContainer is null");
        }
    }

    /**
     * Returning true while pages change takes touch events here, so no page receives them
     * mid-transition.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isPageChanging()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The hybrid manager is marked visible first, so later attaches resume webviews themselves.
     * The top page, which may have been attached while paused, is resumed here.
     */
    public void onResume() {
        mHybridManager.setVisible(true);
        WebPageManager webPageManager = mHybridManager.getPageManager();
        if (webPageManager != null) {
            PageView topPage = webPageManager.getTopPageView();
            if (topPage != null) {
                topPage.resumeWebview();
            } else {
                Log.i(TAG, "onResume get top PageView fail");
            }
        } else {
            Log.i(TAG, "onResume get no PageManager");
        }
    }

    /**
     * After this, attachContent stops resuming webviews until onResume.
     */
    public void onPause() {
        mHybridManager.setVisible(false);
        WebPageManager webPageManager = mHybridManager.getPageManager();
        if (webPageManager != null) {
            PageView topPage = webPageManager.getTopPageView();
            if (topPage != null) {
                topPage.pauseWebview();
            } else {
                Log.i(TAG, "onPause get top PageView fail");
            }
        } else {
            Log.i(TAG, "onPause get no PageManager");
        }
    }

    /**
     * After this, load throws and a pending onPostExecute reports failure instead of launching.
     */
    public void destroy() {
        mIsDestroyed = true;
        detachContentAllView();
    }

    public String getPackage() {
        Log.i(TAG, "getPackage mPackage = " + mPackage);
        return mPackage;
    }

    public void load(String url) {
        load(url, true);
    }

    /**
     * The route is built with the current package. allowReset is passed as its flag. Any URL that
     * does not resolve to an app route is rejected.
     */
    protected void load(String url, boolean allowReset) {
        if (mIsDestroyed) {
            throw new IllegalStateException("Can't load when the RootView is destroyed.");
        }

        RouteUri routeUri = new RouteUri.RouteUriBuilder().withPackage(mPackage).withUri(url)
            .withFlag(allowReset)
            .build();
        if (routeUri instanceof RouteUri.AppRouteUri) {
            launchApp((RouteUri.AppRouteUri) routeUri);
        } else {
            throw new IllegalArgumentException("url is invalid: " + url);
        }
    }

    /**
     * mPackage is set before loadAppInfo because getJsAppSource reads it through getPackage.
     */
    public void launchApp(RouteUri.AppRouteUri routeUri) {
        mPackage = routeUri.getPackage();
        HapEngine hapEngine = HapEngine.getInstance(mPackage);
        DisplayUtil.setHapEngine(hapEngine);
        loadAppInfo(routeUri);
    }

    /**
     * doInBackground returns 0 on success, -1 when there is no app info, -2 when versionCode is
     * above 1200 (so 1201 is incompatible), and -4 when app.js is empty. onPostExecute acts on 0,
     * -1 and -2, and -4 falls to the default branch.
     */
    protected void loadAppInfo(RouteUri.AppRouteUri routeUri) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HapEngine hapEngine = HapEngine.getInstance(routeUri.getPackage());
                ApplicationContext2 context = hapEngine.getApplicationContext();
                // prepare runs before getAppInfo on the same application context.
                context.prepare();
                mAppInfo = (AppInfo2) context.getAppInfo(false);
                if (mAppInfo == null) {
                    return -1;
                }
                if (mAppInfo.getVersionCode() > 1200) {
                    return -2;
                }
                // App info is given to the hybrid manager before the launch event is posted and
                // the JS thread is taken.
                mHybridManager.setAppInfo(mAppInfo);
                String url = mAppInfo.getUrl();
                EventBus.getInstance().post(new WebApplicationLaunchEvent(url));
                // The JS thread is acquired before app.js is read and is handed to the hybrid
                // manager, which owns it from then on.
                mJsThread = WebJsThreadPool.getInstance().acquire();
                mAppJsContent = AppSourceLoader.getInstance().load(getJsAppSource());
                if (TextUtils.isEmpty(mAppJsContent)) {
                    mHybridManager.setJsThread(mJsThread);
                    return -4;
                }
                mHybridManager.setJsThread(mJsThread);
                if (mActivity != null && mAppInfo != null) {
                    mDialogManager = new PlatformDialogManager(mActivity, mAppInfo);
                } else {
                    Log.e(TAG, "CANNOT init dialogManger, RETURN. mActivity = " + mActivity + ", mAppInfo = " + mAppInfo);
                }
                return 0;
            }

            // The listener is told for every result, before the destroyed check, so it hears even
            // about a load that then fails.
            @Override
            protected void onPostExecute(Integer result) {
                if (mLoadWebAppListener != null) {
                    mLoadWebAppListener.onAppLoaded();
                }

                if (mIsDestroyed) {
                    Log.i(TAG, "onPostExecute mIsDestroyed = " + mIsDestroyed + ", result = " + result);
                    onRenderFailed(1000, "WebRootView has destroy");
                    return;
                }
                switch (result) {
                    case -2:
                        onRenderFailed(1006, "App is incompatible");
                        showIncompatibleAppDialog();
                        break;
                    case -1:
                        Log.e(TAG, "launchApp GET_APP_INFO_NULL");
                        onRenderFailed(1003, "Package resource not found");
                        break;
                    case 0:
                        // startLaunch is called before loadAppJs.
                        RuntimeStatistics.getInstance().recordWebResPrepared(mPackage);
                        mHybridManager.startLaunch();
                        mHybridManager.loadAppJs(mAppJsContent);
                        break;
                    default:
                        break;
                }
            }
        };
        // The thread pool executor lets this run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Only the first failure reaches the launch funnel, with its stage code and message. The
     * result is always false.
     */
    protected boolean onRenderFailed(int stage, String msg) {
        if (!renderFaildRecorded) {
            renderFaildRecorded = true;
            Map<String, String> map = new HashMap<>(4);
            map.put("appType", "chimera");
            RuntimeStatistics.getInstance().reportLaunchFunnel("createPage",
                mPackage, "0", "" + stage, "" + msg, map);
        }

        return false;
    }

    protected AppSource getJsAppSource() {
        return new AssetAppSource(getContext(), getPackage(), "app.js");
    }

    /**
     * Back is consumed while pages change. Otherwise the hybrid manager gets the first chance,
     * then the page manager. false lets the caller handle it.
     */
    public boolean onBackPressed() {
        if (isPageChanging()) {
            Log.i(TAG, "onBackPressed isPageChanging, return.");
            return true;
        }
        if (mHybridManager != null) {
            if (mHybridManager.onBackPressedInternal()) {
                return true;
            }
            WebPageManager pageManager = mHybridManager.getPageManager();
            if (pageManager != null) {
                return pageManager.onBackPressed();
            }
        }
        return false;
    }

    /**
     * Drops the pages held by the page manager.
     */
    public void onLowMemory() {
        if (mHybridManager != null) {
            WebPageManager pageManager = mHybridManager.getPageManager();
            if (pageManager != null) {
                pageManager.empty();
            }
        }
    }

    /**
     * Created here because the -2 result returns before doInBackground builds the dialog manager.
     */
    private void showIncompatibleAppDialog() {
        if (mDialogManager == null) {
            mDialogManager = new PlatformDialogManager(mActivity, mAppInfo);
        }
        mDialogManager.showIncompatibleDialog();
    }

    /**
     * The dialog is posted to the main thread, so this may be called from any thread. Nothing
     * shows until a successful load has created mDialogManager.
     */
    public void showExceptionDialog(Exception e) {
        if (mDialogManager == null || mMainHandler == null) {
            Log.e(TAG,
                "showExceptionDialog mDialogManager = " + mDialogManager + ", mMainHandler = " + mMainHandler + ", RETURN.");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialogManager.showError(e);
            }
        });
    }

    /**
     * This is true during either animation and while any action is queued, including one waiting
     * for a render.
     */
    public boolean isPageChanging() {
        return mIsPageAttachChanging || mIsPageDetachChanging || !mPageChangeActionQueue.isEmpty();
    }

    public void setLoadAppListener(LoadAppListener listener) {
        mLoadWebAppListener = listener;
    }

    /**
     * One queued page switch. type is only used for logging, except that "back" skips the render
     * wait.
     */
    private class PageChangeAction {
        public String type = "unspec";
        public WebDecorLayout fromLayout;
        public int detachAnimationType;
        public boolean removeFromContainer;
        public WebDecorLayout toLayout;
        public int attachAnimationType;

        /**
         * A null target, or one with no page view or webview, counts as ready. Only an existing
         * webview that has not rendered delays the action.
         */
        public boolean isReady() {
            if (toLayout != null && toLayout.getPageView() != null) {
                WebViewWrapper webView = toLayout.getPageView().getWebview();
                if (webView != null && !webView.isRendered()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Detach runs before attach, so both flags can be set together while the two animations
         * overlap.
         */
        public void execute() {
            detachContent(fromLayout, detachAnimationType, removeFromContainer);
            attachContent(toLayout, attachAnimationType);
        }

        @Override
        public String toString() {
            return "{" + type + "} " + fromLayout + " -> " + toLayout;
        }
    }

    public interface LoadAppListener {
        void onAppLoaded();
    }
}
