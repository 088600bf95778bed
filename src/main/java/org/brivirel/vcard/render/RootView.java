package org.brivirel.vcard.render;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.CardHost;
import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.bridge.HapApplicationContext;
import org.brivirel.vcard.bridge.hybrid.view.HybridView;
import org.brivirel.vcard.common.utils.ModuleSpec;
import org.brivirel.vcard.component.ModeChangeListener;
import org.brivirel.vcard.component.lifecycle.LifecycleListener2;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.render.jsruntime.JsThread;
import org.brivirel.vcard.render.jsruntime.V8RuntimeManager;
import org.brivirel.vcard.render.vdom.VDocument;
import org.brivirel.vcard.runtime.ExceptionActivity;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.source.AppSource;
import org.brivirel.vcard.stat.CardStatistics;

/**
 * The view a card is drawn in. It loads a card url: the card's package launches (its manifest is
 * read, a JS thread drives its script, the card's page is pushed), then urls push pages of the
 * package. Pages change and render actions come on its main thread. The host's card view extends
 * it.
 */
public abstract class RootView extends FrameLayout {
    private static final String TAG = "RootView";
    /** A shut-down JS thread keeps its runtime this long unless the view goes at once. */
    private static final long SHUTDOWN_DELAY = 5000;
    private static final int MSG_BACK = 1;
    private static final int MSG_MENU = 3;
    /** The render action of a page whose render is done. */
    private static final int ACTION_RENDER_FINISH = 11;

    /** Whether cards' scripts run in the platform's script service (every card view). */
    public static boolean mUseProxyV8 = true;
    /** The engine of the card the view shows; set by its card before loading. */
    public HapEngine mHapEngine;

    protected HybridView mHybridView;
    protected String mUrl;
    protected String mPackage;
    protected String mHostId;
    protected PageManager mPageManager;
    protected JsThread mJsThread;
    protected volatile boolean mIsDestroyed;
    protected AppInfoParser mAppInfo;
    /** The main-thread handler the JS thread tells to go back (1) or of a menu press (3). */
    protected Handler mHandler = new PageHandler(Looper.getMainLooper());
    protected RenderListener mRenderListener;
    protected AndroidViewClient mAndroidViewClient;
    protected CardUrl mRequest;
    protected boolean mWaitDevTools;
    protected VDocument mDocument;
    protected volatile CountDownLatch mEventCountDownLatch;
    protected final Object EVENT_COUNT_DOWN_LATCH_LOCK = new Object();
    protected final List<LifecycleListener2> mActivityStateListeners = new CopyOnWriteArrayList<>();
    protected final List<ModeChangeListener> mModeChangeListeners = new CopyOnWriteArrayList<>();

    private final Map<String, String> keyStatus = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private String cardData;

    /** Told when a card's page cannot be shown: a code and why. */
    public interface RenderListener {
        boolean onRenderException(int errorCode, String message);
    }

    /** The client of a card view: told of its app, runtime and pages, and asked about urls. */
    public abstract static class AndroidViewClient {
        public boolean shouldOverrideUrlLoading(RootView view, String url) {
            return false;
        }

        public void onApplicationCreate(RootView view, AppInfoParser appInfo) {
        }

        public void onPageChanged(RootView view, String url) {
        }

        public void onRuntimeCreate(RootView view) {
        }

        public void onRuntimeDestroy(RootView view) {
        }
    }

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract CardHost getHybridManager();

    public abstract HapEngine getHapEngine();

    public abstract CardInfo getCardInfo();

    /** Whether the card is in view (its host shows it). */
    public abstract boolean isCardVisible();

    public abstract boolean isCard();

    /** The card framework's script. */
    protected abstract AppSource getJsAppSource();

    /** The context the card's components are inflated in. */
    protected abstract Context getThemeContext();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void load(String url, boolean isUserInput);

    /** Shows the page the page manager has moved to, on the main thread. */
    protected abstract void onPageChangedInMainThread(int oldPage, int curPage, Page oldEntry, Page curEntry);

    /**
     * Loads the card page the url names.
     */
    public void load(String url) {
        load(url, false);
    }

    /** The first url of the view: the card's package launches. */
    protected void launchApp(CardUrl.PackageUrl url) {
        mPackage = url.getPackage();
        loadAppInfo(url);
    }

    /** A later url: a page of the package is pushed. */
    protected void pushPage(CardUrl url) {
        if (mPageManager == null) {
            CardLogger.error(TAG, "pushPage before the app is loaded: " + url);
            return;
        }
        try {
            ModuleSpec.push(mPageManager, url);
        } catch (RenderException e) {
            showExceptionDialog(e);
        }
    }

    /**
     * Reads the card package's manifest, gives the card its pages and a JS thread, and pushes the
     * card's page.
     */
    protected void loadAppInfo(CardUrl cardUrl) {
        HapApplicationContext appContext = getAppContext();
        mAppInfo = appContext.getAppInfo(false);
        if (mAppInfo == null) {
            setKeyStatus("return_msg", "app info is null");
            if (mRenderListener != null) {
                mRenderListener.onRenderException(1003, "Package resource not found");
            }
            return;
        }
        mPageManager = new PageManager(this, mAppInfo);
        setAppInfo(mAppInfo);
        mJsThread = V8RuntimeManager.getInstance().obtainJsThread(getContext());
        mRequest = cardUrl;
        mJsThread.attach(mHandler, mAppInfo, this, null, mPageManager);
        try {
            ModuleSpec.push(mPageManager, cardUrl);
        } catch (RenderException e) {
            mJsThread.processV8Exception(e);
        }
    }

    public void setAppInfo(AppInfoParser appInfo) {
        mAppInfo = appInfo;
    }

    public void resume() {
        if (!mIsDestroyed) {
            setCurrentPageVisible(true);
        }
    }

    public void pause() {
        if (!mIsDestroyed) {
            setCurrentPageVisible(false);
        }
    }

    /** Tells the script whether the current page is shown. */
    public void setCurrentPageVisible(boolean visible) {
        Page page = getCurrentPage();
        if (page != null && mJsThread != null) {
            mJsThread.postChangeVisiblePage(page, visible);
        }
    }

    /**
     * Ends the card: its JS thread shuts down (at once, or keeping the runtime a while for a
     * quick return) and its document goes.
     */
    public void destroy(boolean immediately) {
        mIsDestroyed = true;
        if (mJsThread != null) {
            mJsThread.shutdown(immediately ? 0 : SHUTDOWN_DELAY);
        }
        if (mDocument != null) {
            mDocument.destroy();
            mDocument = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The script's render actions of a page, applied on the main thread. */
    public void postRenderActions(final RenderActionBatch batch) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsDestroyed) {
                    onSendRenderActionsInMainThread(batch);
                }
            }
        });
    }

    /**
     * Applies the actions of the current page to its document; those of another page are kept by
     * that page until it shows. The current page's render done (11) tells the card's host the card
     * is created.
     */
    protected void onSendRenderActionsInMainThread(RenderActionBatch actionBatch) {
        Page current = getCurrentPage();
        for (RenderAction action : actionBatch.actions) {
            if (!(action instanceof VDomChangeAction)) {
                continue;
            }
            VDomChangeAction change = (VDomChangeAction) action;
            if (current != null && change.pageId == current.pageId && mDocument != null) {
                mDocument.applyAction(change);
                if (change.action == ACTION_RENDER_FINISH) {
                    // the card's first screen is drawn: its host is told the card is created
                    BridgeManager.getInstance().sendEvent(getHybridManager(), "page render finish",
                            BridgeManager.EVENT_FIRST_SCREEN);
                }
            } else {
                Page page = mPageManager == null ? null : mPageManager.getPageById(change.pageId);
                if (page != null) {
                    page.pushRenderAction(change);
                }
            }
        }
    }

    /** Applies the render actions the current page kept while it was not shown. */
    protected void applyActions() {
        Page page = getCurrentPage();
        if (page != null && page.hasRenderActions()) {
            RenderActionBatch batch = new RenderActionBatch();
            batch.actions.addAll(page.pollRenderActions());
            onSendRenderActionsInMainThread(batch);
        }
    }

    /** The page manager moved: the view shows the new page on its main thread. */
    public void onPageChanged(final int oldIndex, final int newIndex, final Page oldPage, final Page newPage) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPageChangedInMainThread(oldIndex, newIndex, oldPage, newPage);
            }
        });
    }

    /** Leaves the current page for the one under it; false when there is none. */
    public boolean goBack() {
        return mPageManager != null && mPageManager.back();
    }

    public void onActivityStart() {
        for (LifecycleListener2 listener : mActivityStateListeners) {
            listener.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (LifecycleListener2 listener : mActivityStateListeners) {
            listener.onActivityResume();
        }
        setCurrentPageVisible(true);
    }

    public void onActivityPause() {
        for (LifecycleListener2 listener : mActivityStateListeners) {
            listener.onActivityPause();
        }
        setCurrentPageVisible(false);
    }

    public void onActivityStop() {
        for (LifecycleListener2 listener : mActivityStateListeners) {
            listener.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (LifecycleListener2 listener : mActivityStateListeners) {
            listener.onActivityDestroy(getHapEngine());
        }
    }

    /** Launches the card's package anew from its url. */
    public void reloadPackage() {
        String url = mUrl;
        if (mJsThread != null) {
            mJsThread.shutdown(0);
            mJsThread = null;
        }
        if (mDocument != null) {
            mDocument.destroy();
            mDocument = null;
        }
        mPageManager = null;
        mPackage = null;
        if (url != null) {
            load(url);
        }
    }

    /** Builds the current page anew. */
    public void reloadCurrentPage() {
        Page page = getCurrentPage();
        if (page == null || page.getRequest() == null) {
            return;
        }
        try {
            mPageManager.replace(mPageManager.buildPage(page.getRequest()));
        } catch (RenderException e) {
            showExceptionDialog(e);
        }
    }

    protected void showExceptionDialog(Exception e) {
        recordPageError(e);
    }

    /**
     * A page's error is recorded; a card package built for debugging shows it to its developer
     * in the error screen.
     */
    protected void recordPageError(Exception e) {
        CardStatistics.getInstance().recordException(getCardInfo(), "page", e);
        if (mAppInfo != null && mAppInfo.getConfig() != null && mAppInfo.getConfig().isDebug()) {
            ExceptionActivity.showError(getContext(), e);
        }
    }

    /**
     * The answer of a request the script service made for the card: the callback id and the data
     * of the intent go to the current page's script.
     */
    public void remoteHttpResult(Intent response) {
        Page page = getCurrentPage();
        if (page == null || mJsThread == null || response == null) {
            return;
        }
        mJsThread.postFireCallback(new JsThread.FireCallback(page.pageId,
                response.getStringExtra("callbackId"), response.getStringExtra("data")));
    }

    public JsThread getJsThread() {
        return mJsThread;
    }

    /** The document of the page shown; null when none is. */
    public VDocument getDocument() {
        return mDocument;
    }

    public Page getCurrentPage() {
        return mPageManager == null ? null : mPageManager.getCurrPage();
    }

    public HapApplicationContext getAppContext() {
        return getHapEngine().getApplicationContext();
    }

    public String getLastUrl() {
        return mUrl;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getHostId() {
        return mHostId;
    }

    public void setHostId(String hostId) {
        mHostId = hostId;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /** A step of the card's creation, for its statistics. */
    public void setKeyStatus(String key, String value) {
        keyStatus.put(key, value);
    }

    public Map<String, String> getKeyStatus() {
        synchronized (keyStatus) {
            return new HashMap<>(keyStatus);
        }
    }

    private class PageHandler extends Handler {
        PageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BACK:
                    if (!goBack()) {
                        CardLogger.debug(TAG, "back on the first page of the card");
                    }
                    break;
                case MSG_MENU:
                    CardLogger.debug(TAG, "a card has no menu");
                    break;
                default:
                    break;
            }
        }
    }
}
