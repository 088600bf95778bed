package org.brivirel.render;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.RouteUri;
import org.brivirel.model.AppInfo;
import org.brivirel.render.jsruntime.JsThread;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;

/**
 * The view an app's pages are shown in. It keeps the app's page stack (its PageManager); the
 * current page is the top of that stack and going back leaves it. This build has no native render
 * engine: loadUrl opens the app's page in the stack and the app context is told of the pages shown
 * and closed, but nothing of the page is drawn (JsThread is the script engine's stand-in).
 */
public class RootView extends FrameLayout {

    /** Told when a page of this view leaves the stack, or all of them do. */
    public interface OnPageRemoveListener {
        boolean onPageRemoved(int pageId);

        void onAllPagesRemoved();
    }

    private final PageManager pageManager = new PageManager();
    private final List<OnPageRemoveListener> pageRemoveListeners = new ArrayList<>();
    private JsThread jsThread;
    /** The app's manager, made by the HybridView this view is shown in; its script thread's calls run with it. */
    private HybridManager hybridManager;
    private AppInfo appInfo;
    private org.brivirel.render.vdom.VDocument document;
    /** Held while a splash ad shows over the app; the splash ad releases it when it is done. */
    private final CountDownLatch splashAdLatch = new CountDownLatch(1);
    private String readingPath;
    private String readingBook;
    private long readingStart;
    /** Set once the view is destroyed: nothing loads into it after that. */
    protected boolean mIsDestroyed;
    /** The package of the app loaded into this view, null before a load. */
    protected String mPackage;
    /** How the load was started (the launch's source type), as the embedding host tells it. */
    protected String mSourceType;
    /** Whether the app's script runs in a separate V8 process (not in this build). */
    protected boolean mUseProxyV8;
    private int nextPageId = 1;

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The info of the app this view shows, null until an app is loaded into it. */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /** The thread the app's script and its feature calls run on: the preloaded one, else started on first use. */
    public synchronized JsThread getJsThread() {
        if (jsThread == null) {
            jsThread = org.brivirel.render.jsruntime.JsRuntimeManager.getInstance().take();
            if (jsThread != null) {
                jsThread.getBridgeManager().setHybridManager(hybridManager);
            }
        }
        if (jsThread == null) {
            jsThread = new JsThread(hybridManager);
        }
        return jsThread;
    }

    /** Hands the app's manager to the script thread, so its feature calls run with the app's context. */
    public synchronized void setHybridManager(HybridManager hybridManager) {
        this.hybridManager = hybridManager;
        if (jsThread != null) {
            jsThread.getBridgeManager().setHybridManager(hybridManager);
        }
    }

    /** The document the app's pages are drawn in: its decor layout fills this view, made on first use. */
    public synchronized org.brivirel.render.vdom.VDocument getDocument() {
        if (document == null) {
            DecorLayout decorLayout = new DecorLayout(getContext());
            addView(decorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            document = new org.brivirel.render.vdom.VDocument(new org.brivirel.render.vdom.DocComponent(decorLayout));
        }
        return document;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** The page on top of the stack, null while no page is open. */
    public Page getCurrentPage() {
        return pageManager.getCurrentPage();
    }

    /** A feature that wants the back key first (an ad on screen ...): true when it consumed it. */
    public interface OnBackPressedFeatureListener {
        boolean onBackPressed();
    }

    private final List<OnBackPressedFeatureListener> backPressedFeatureListeners = new ArrayList<>();

    public void addOnBackPressedFeatureListener(OnBackPressedFeatureListener listener) {
        if (listener != null && !backPressedFeatureListeners.contains(listener)) {
            backPressedFeatureListeners.add(listener);
        }
    }

    public void removeOnBackPressedFeatureListener(OnBackPressedFeatureListener listener) {
        backPressedFeatureListeners.remove(listener);
    }

    /**
     * Leaves the current page for the one below it; false when there is none to go back to. A
     * feature listening for the back key gets it first, and when it consumes it no page is left.
     */
    public boolean goBack() {
        for (OnBackPressedFeatureListener listener : new ArrayList<>(backPressedFeatureListeners)) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        Page removed = pageManager.getCurrentPage();
        if (!pageManager.back()) {
            return false;
        }
        if (removed != null && readingPath != null && readingPath.equals(removed.getPath())) {
            endReading();
        }
        if (mPackage != null) {
            HapEngine.getInstance(mPackage).getApplicationContext().onPageClosed(removed);
            Page shown = pageManager.getCurrentPage();
            if (shown != null) {
                HapEngine.getInstance(mPackage).getApplicationContext().onPageShown(shown);
            }
        }
        for (OnPageRemoveListener listener : new ArrayList<>(pageRemoveListeners)) {
            listener.onPageRemoved(removed.getPageId());
        }
        return true;
    }

    public void addPageRemoveActionListener(OnPageRemoveListener listener) {
        if (listener != null) {
            pageRemoveListeners.add(listener);
        }
    }

    /** The splash ad is done: what waits for it to leave the screen goes on. */
    public void releaseSplashAdLatch() {
        splashAdLatch.countDown();
    }

    /**
     * A "readBook" statistics event: the page at path shows bookName from now on. The reading
     * ends when that page leaves the stack or another book is read, and is then reported as a
     * "gatherNovelReadBehavior" event with its enter and exit times.
     */
    public void gatherReadBehaviorFromStatistics(String path, String bookName) {
        endReading();
        readingPath = path;
        readingBook = bookName;
        readingStart = System.currentTimeMillis();
    }

    private void endReading() {
        if (readingPath == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("path", readingPath);
        params.put("bookName", readingBook);
        params.put("enter_reading_time", String.valueOf(readingStart));
        params.put("exit_reading_time", String.valueOf(System.currentTimeMillis()));
        readingPath = null;
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider != null) {
            provider.reportEventParams(appInfo == null ? "" : appInfo.getPackage(), "", "gatherNovelReadBehavior", params);
        }
    }

    public String getPackage() {
        return mPackage;
    }

    /**
     * Opens the page of url, a hap://app/<package>/<path> link or a page path of the loaded app:
     * the app becomes this view's app and its page the current one. Nothing loads once the view
     * is destroyed.
     */
    public void loadUrl(String url) {
        if (mIsDestroyed) {
            return;
        }
        RouteUri route = new RouteUri.RouteUriBuilder().withPackage(mPackage).withUri(url).build();
        if (!(route instanceof RouteUri.AppRouteUri)) {
            throw new IllegalArgumentException("not an app page: " + url);
        }
        RouteUri.AppRouteUri appRoute = (RouteUri.AppRouteUri) route;
        if (!TextUtils.equals(mPackage, appRoute.getPackage())) {
            mPackage = appRoute.getPackage();
            setAppInfo(HapEngine.getInstance(mPackage).getApplicationContext().getAppInfo());
        }
        String path = appRoute.getPagePath();
        Page page = new Page(nextPageId++, path, path);
        pageManager.push(page);
        HapEngine.getInstance(mPackage).getApplicationContext().onPageShown(page);
    }

    public boolean canGoBack() {
        return pageManager.getCurrIndex() > 0;
    }

    /** A new request reached the app: its script thread is made ready for the page to load. */
    public void onActivityRequest() {
        if (!mIsDestroyed) {
            getJsThread();
        }
    }

    public void onActivityStart() {
    }

    /** The app is in front again: its current page is the one shown. */
    public void onActivityResume() {
        Page page = getCurrentPage();
        if (!mIsDestroyed && page != null && mPackage != null) {
            HapEngine.getInstance(mPackage).getApplicationContext().onPageShown(page);
        }
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy(false);
    }

    /**
     * Closes the app in this view: each page of the stack is closed and the script thread ends,
     * at once when immediately is set, else once the work already posted to it has run.
     */
    public void destroy(boolean immediately) {
        if (mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;
        endReading();
        Page page = pageManager.getCurrentPage();
        while (page != null) {
            if (mPackage != null) {
                HapEngine.getInstance(mPackage).getApplicationContext().onPageClosed(page);
            }
            if (!pageManager.back()) {
                break;
            }
            page = pageManager.getCurrentPage();
        }
        for (OnPageRemoveListener listener : new ArrayList<>(pageRemoveListeners)) {
            listener.onAllPagesRemoved();
        }
        synchronized (this) {
            if (jsThread != null) {
                if (immediately) {
                    jsThread.quit();
                } else {
                    jsThread.quitSafely();
                }
                jsThread = null;
            }
        }
    }
}
