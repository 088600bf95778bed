/*
 * Hosts one card in a view hierarchy. loadUrl checks the card URL, installs a newer package
 * through CardInstallerProxy when the request asks for a higher version, then hands the URL to the
 * hybrid host; load waits for the proxy V8 service to report ready before loading. initialize must
 * run first, because it creates the HybridView that the load paths, the activity callbacks and
 * destroyInner all dereference. Render batches pass through onSendRenderActionsInMainThread, which
 * swaps in theme values and replays folding, and page switches reuse cached VDocuments.
 * CardHandler messages drive the show and use-duration statistics, and dispatchDraw clips the
 * corner radii that setTheme sets.
 */
package org.brivirel.card.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.CardHost;
import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.bridge.HapApplicationContext;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.bridge.LifecycleCallbacks;
import org.brivirel.vcard.bridge.hybrid.view.HybridView;
import org.brivirel.vcard.common.executors.AsyncTask;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.brivirel.vcard.common.net.NetworkManager;
import org.brivirel.vcard.common.utils.FloatUtils;
import org.brivirel.vcard.common.utils.MemoryTrimHandler;
import org.brivirel.vcard.common.utils.ModuleSpec;
import org.brivirel.vcard.common.utils.ThreadUtils2;
import org.brivirel.vcard.component.Component;
import org.brivirel.vcard.component.ModeChangeListener;
import org.brivirel.vcard.component.lifecycle.ComponentType;
import org.brivirel.vcard.component.lifecycle.LifecycleListener2;
import org.brivirel.vcard.component.constants.Attributes;
import org.brivirel.vcard.component.view.state.State;
import org.brivirel.vcard.source.AppSource;
import org.brivirel.vcard.resource.CardResourceRequest;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.model.RoutableInfo;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RenderException;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.VDomChangeAction;
import org.brivirel.vcard.render.RenderAction;
import org.brivirel.vcard.render.RenderActionBatch;
import org.brivirel.vcard.render.css.value.MutableStyleValues;
import org.brivirel.vcard.render.css.value.StyleValues;
import org.brivirel.vcard.render.jsruntime.CardJsThread;
import org.brivirel.vcard.render.jsruntime.JsThread;
import org.brivirel.vcard.render.jsruntime.V8RuntimeManager;
import org.brivirel.vcard.render.jsruntime.multiprocess.ProxyServiceFactory;
import org.brivirel.vcard.render.vdom.DocComponent;
import org.brivirel.vcard.render.vdom.VDocument;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;
import org.brivirel.vcard.runtime.inspect.InspectorManager;
import org.brivirel.vcard.ipc.CardV8Service;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.stat.CardStatistics;
import org.brivirel.vcard.stat.StatisticsRegistry;
import org.json.JSONException;
import org.json.JSONObject;

public class CardView extends RootView {
    private static final String TAG = "CardView";
    /**
     * Delay in milliseconds before a scheduled show is recorded. Each new schedule removes the
     * pending message, so several visibility events within this window produce one show record.
     */
    private static final int RECORD_SHOW_MSG_DELAY = 3000;
    /**
     * Visible spans this long or shorter, in milliseconds, are not reported as use duration. For
     * example, a span from 10000 to 11500 is dropped.
     */
    private static final int MIN_USE_DURATION = 2000;
    /**
     * Milliseconds after the host activity is destroyed before the view checks whether it was
     * destroyed as well.
     */
    private static final int DELAY_CHECK_STATE = 2000;
    /**
     * Milliseconds for which isCardVisible still reports an out-of-view card as visible.
     */
    private static final int DELAY_FOR_REQUEST = 10000;
    /**
     * Theme keys that setTheme reads to round the two top corners and the two bottom corners.
     */
    private static final String KEY_BORDER_TOP_RADIUS = "theme.borderTopRadius";
    private static final String KEY_BORDER_BOTTOM_RADIUS = "theme.borderBottomRadius";
    /**
     * Values for mFirstFoldState: NONE until fold first runs, then TRUE or FALSE after the
     * argument of that first call.
     */
    private static final int FOLD_STATE_NONE = -1;
    private static final int FOLD_STATE_TRUE = 0;
    private static final int FOLD_STATE_FALSE = 1;

    /**
     * Themed context that getThemeContext builds on first use and then reuses.
     */
    protected Context mThemeContext;

    /**
     * Wall-clock start of the open visible span, or 0 when no span is open. The use-duration
     * message resets it to 0 once card info exists.
     */
    private long mVisibilityStartTime = 0;
    /**
     * Milliseconds spent installing before the load, passed to the first-render record. It stays 0
     * when no install ran.
     */
    private long mInstallWaitTime = 0;
    /**
     * Ready callback registered by load. It is kept so that a later load or destroyInner can
     * remove it from the factory.
     */
    private ProxyServiceFactory.ReadyListener mReadyListener;
    private V8ServiceListener mListener;
    private RuntimeLifecycleCallbackImpl mRuntimeLifecycleCallback;
    private Application mAppContext;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    /**
     * mFirstFoldState is fixed by the first fold call. mFoldState is the last value posted to JS.
     * mNeedSetFold marks a fold replay that was put off because the view was not shown.
     */
    private int mFirstFoldState = FOLD_STATE_NONE;
    private boolean mFoldState = true;
    private boolean mNeedSetFold = false;
    /**
     * Theme key to value map filled by setTheme. While it is non-empty, every VDomChangeAction in
     * a render batch goes through converThemeAction.
     */
    private Map<String, String> mTheme = new HashMap<>();
    /**
     * Card data and card path from the last loadUrl. mCardPath also selects the engine in
     * getHapEngine when none is bound.
     */
    private String mCardData;
    private String mCardPath = "";

    /**
     * Cleared for good when the memory trim handler cannot be initialized. After that, every
     * render batch is dropped.
     */
    private boolean mCanShow = true;
    private CardViewLifecycleListener mLifecycleListener;
    /**
     * elapsedRealtime at which the card was first seen out of view, or 0 while it is visible. It
     * is read and written together with mIsLastCardVisible under EVENT_CHECK_VISIBLE_LOCK.
     */
    private volatile long mCardInVisibleTime;
    /**
     * Set when the host stops and cleared when it starts, through CardViewLifecycleListener.
     * isVisible reads it to keep pages hidden while the host is stopped.
     */
    private boolean mIsStopped;
    /**
     * uiMode taken at loadUrl and after each configuration change. A theme notice reaches JS only
     * when the new value differs from this one.
     */
    private int mLastUiMode;

    /**
     * Message codes handled only by CardHandler.
     */
    private final int COMMAND_RECORD_CARD_SHOW = -1;
    private final int COMMAND_RECORD_CARD_USE_DURATION = -2;

    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * constructs the view. Statistics messages, destroyInner and night mode callbacks all run
     * there.
     */
    private CardHandler mCardHandler = new CardHandler();

    /**
     * MainHandler always runs on the main looper. mFirstOnLayoutEnd lets the layout-end notice
     * fire once per view.
     */
    private final int COMMAND_ON_LAYOUT_END = 100;
    private MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private boolean mFirstOnLayoutEnd = true;
    protected final Object EVENT_CHECK_VISIBLE_LOCK = new Object();
    /**
     * Result of the previous isCardVisible call. It starts true, so the first call that finds the
     * card out of view starts a fresh timer.
     */
    private volatile boolean mIsLastCardVisible = true;

    /**
     * Handles the debounced layout-end message. The first message that arrives while the JS thread
     * is alive and a page is current runs layoutPage with that page id in JS and sends the
     * first-screen event to the bridge. Because the flag is then cleared, later messages do
     * nothing.
     */
    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMMAND_ON_LAYOUT_END) {
                Page currPage = getCurrentPage();
                if (mFirstOnLayoutEnd && mJsThread != null && mJsThread.isAlive()
                        && currPage != null) {
                    CardLogger.info(TAG, "first screen onLayout end");
                    mFirstOnLayoutEnd = false;
                    String commands = "layoutPage(" + currPage.pageId + ");";
                    mJsThread.postExecuteScript(commands);
                    CardHost cardHost = mHybridView.getHybridManager();
                    BridgeManager.getInstance().sendEvent(cardHost, "first screen onLayout end", 1005);
                }
            }
        }
    }

    /**
     * Each layout pass removes the pending layout-end message and posts a new one 500 ms later.
     * Layouts at 0, 100 and 300 ms therefore give one message at about 800 ms.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMainHandler.removeMessages(COMMAND_ON_LAYOUT_END);
        mMainHandler.sendEmptyMessageDelayed(COMMAND_ON_LAYOUT_END, 500);
    }

    /**
     * A show message records a show for the current card info. A use-duration message reports the
     * time since mVisibilityStartTime when a span is open and longer than MIN_USE_DURATION, then
     * closes the span. Both do nothing while card info is null.
     */
    private class CardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMAND_RECORD_CARD_SHOW:
                    CardInfo cardInfo = getCardInfo();
                    if (cardInfo != null) {
                        CardStatistics.getInstance().recordCardShow(cardInfo);
                    }
                    break;
                case COMMAND_RECORD_CARD_USE_DURATION:
                    cardInfo = getCardInfo();
                    if (cardInfo != null) {
                        // Example: a span starting at 10000 and handled at 13500 gives 3500, which
                        // is reported. Handling at 11500 gives 1500, which is dropped, but the
                        // span is still reset to 0.
                        final long duration = System.currentTimeMillis() - mVisibilityStartTime;
                        if (mVisibilityStartTime > 0 && duration > MIN_USE_DURATION) {
                            CardStatistics.getInstance().recordUseDuration(cardInfo, duration);
                        }
                        mVisibilityStartTime = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Only this constructor turns on anti-aliasing for the paint that erases the corners.
     */
    public CardView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resumes before the superclass attach. Any exception from that attach is logged, not thrown.
     */
    @Override
    protected void onAttachedToWindow() {
        CardLogger.info(TAG, "onAttachedToWindow :" + getCardJsThread());
        resume();

        try {
            super.onAttachedToWindow();
        } catch (Exception e) {
            CardLogger.error(TAG, "onAttachedToWindow error:" + getCardJsThread(), e);
        }

    }

    /**
     * Pauses before detaching, which also sends the use-duration message at once.
     */
    @Override
    protected void onDetachedFromWindow() {
        this.pause();
        super.onDetachedFromWindow();
        CardLogger.info(TAG, "onDetachedFromWindow :" + getCardJsThread());
    }

    /**
     * Text for log lines: the JS thread's description, or an empty string when there is no JS
     * thread.
     */
    private String getCardJsThread() {
        return (getJsThread() != null) ? getJsThread().toString() : "";
    }

    /**
     * The superclass resume must run on the main thread, so calls from other threads post it to
     * the UI executor, which logs failures. When the view is shown, a background task checks the
     * keyguard. Only on an unlocked device does it reschedule the delayed show record and open a
     * new visible span.
     */
    @Override
    public void resume() {
        if (ThreadUtils2.isMainThread()) {
            super.resume();
        } else {
            TaskExecutor.ui().execute(() -> {
                try {
                    CardView.super.resume();
                } catch (Exception e) {
                    CardLogger.error(TAG, "run resume on UiThread error:" + getCardJsThread(), e);
                }
            });
        }
        if (isShown()) {
            TaskExecutor.background().execute(() -> {
                if (!KeyguardHelper.getInstance().isDeviceLocked(getContext())) {
                    mCardHandler.removeMessages(COMMAND_RECORD_CARD_SHOW);
                    mCardHandler.sendEmptyMessageDelayed(COMMAND_RECORD_CARD_SHOW,
                            RECORD_SHOW_MSG_DELAY);
                    mVisibilityStartTime = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * As in resume, the superclass pause is moved onto the main thread. The use-duration message
     * is sent at once and replaces any queued one, whichever thread called pause.
     */
    @Override
    public void pause() {
        if (ThreadUtils2.isMainThread()) {
            super.pause();
        } else {
            TaskExecutor.ui().execute(() -> {
                try {
                    CardView.super.pause();
                } catch (Exception e) {
                    CardLogger.error(TAG, "run pause on UiThread error:" + getCardJsThread(), e);
                }
            });
        }
        mCardHandler.removeMessages(COMMAND_RECORD_CARD_USE_DURATION);
        mCardHandler.sendEmptyMessage(COMMAND_RECORD_CARD_USE_DURATION);
    }

    /**
     * The card script is read from card/card.js under the card context.
     */
    @Override
    protected AppSource getJsAppSource() {
        return new CardResourceRequest(ContextUtils.getCardContext(getContext()), "card/card.js");
    }

    /**
     * Must run before loadUrl or load. It binds to the application context from
     * ApplicationDelegate, creates the HybridView, registers activity callbacks, adds the proxy V8
     * service callback when mUseProxyV8 is set, applies the theme and registers the night mode
     * observer.
     */
    public void initialize(Activity activity, String theme) {
        mAppContext = (Application) ApplicationDelegate.getInstance().getContext()
                .getApplicationContext();

        mHybridView = new HybridView(this);
        registerLifecycleCallback();
        if (mUseProxyV8) {
            mListener = new V8ServiceListener();
            ProxyServiceFactory.getInstance().addServiceCallback(mListener);
        }

        setTheme(theme);
        // mLifecycleListener is created and added to the host only while the field is null. It
        // forwards host lifecycle events to this view through a weak reference.
        mHybridView.getHybridManager().removeLifecycleListener(mLifecycleListener);
        if (null == mLifecycleListener) {
            mLifecycleListener = new CardViewLifecycleListener(this);
            mHybridView.getHybridManager().addLifecycleListener(mLifecycleListener);
        }

        registerNightModeObserver();
    }

    /**
     * Counts as visible only when both the left and right edges of the local visible rect lie
     * within 0 to getWidth(). Vertical clipping is not checked.
     */
    @Override
    public boolean isCardVisible() {
        final Rect rect = new Rect();
        this.getLocalVisibleRect(rect);

        boolean visibleOfLeft = rect.left >= 0 && rect.left <= this.getWidth();
        boolean visibleOfRight = rect.right >= 0 && rect.right <= this.getWidth();
        synchronized (EVENT_CHECK_VISIBLE_LOCK) {
            // While the previous call saw the card visible, the timer is reset and
            // lastCardInVisibleTime stays 0. After an out-of-view call, it is the time since the
            // card left view. Example: an out-of-view call at 5000 ms starts the timer and returns
            // true. Another at 16000 measures 11000, which exceeds DELAY_FOR_REQUEST, so it
            // returns false.
            long lastCardInVisibleTime = 0;
            if (!mIsLastCardVisible) {
                lastCardInVisibleTime = SystemClock.elapsedRealtime() - mCardInVisibleTime;
            } else {
                mCardInVisibleTime = 0;
            }
            boolean isVisible = visibleOfLeft && visibleOfRight;
            if (!isVisible && mCardInVisibleTime == 0) {
                mCardInVisibleTime = SystemClock.elapsedRealtime();
            }
            mIsLastCardVisible = isVisible;
            // Only report invisible once the card has been out of view longer than DELAY_FOR_REQUEST
            if (isVisible || lastCardInVisibleTime <= DELAY_FOR_REQUEST) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Records a card load, clears this engine's statistics record and runs loadUrl again with the
     * stored URL and data, which installs again when needed. It then resets the JS thread's
     * first-show state.
     */
    public void reload() {
        CardStatistics.getInstance()
                .recordCardLoad(mHostId, getHapEngine().getHostVersionCode(), mCardData, "2");
        CardStatistics.getInstance().clearRecord(getHapEngine().getHapEngineKey());
        loadUrl(mUrl, mCardData);
        if (getJsThread() != null) {
            getJsThread().resetFirstShowState();
        }
    }

    /**
     * The URL, data and uiMode are stored before validation, so reload and onConfigurationChanged
     * see them even when validation then fails. Only a package URL with a non-empty package and
     * card path goes on. Each failure is logged, and all but the non-package case are also written
     * to the key status.
     */
    public void loadUrl(final String url, final String cardData) {
        if (mHybridView == null) {
            setKeyStatus("return_msg",
                    "please call initialize(activity) before load(string)");
            CardLogger.error(TAG,
                    "please call initialize(activity) before load(string)");
            return;
        } else {
            mUrl = url;
            mCardData = cardData;
            mLastUiMode = getResources().getConfiguration().uiMode;
            CardUrl uri = new CardUrl.Builder().uri(url).build();
            if (uri instanceof CardUrl.PackageUrl) {
                CardUrl.PackageUrl packageUrl = (CardUrl.PackageUrl) uri;
                if (TextUtils.isEmpty(packageUrl.getPackage())) {
                    String message = "Cannot find card package ,load failed, url = " + url;
                    setKeyStatus("return_msg", message);
                    CardLogger.error(TAG, message);
                    return;
                } else {
                    // mCardPath is set before getHapEngine below, which uses it to pick the engine
                    // when none is bound.
                    mCardPath = packageUrl.getCardPath();
                    if (TextUtils.isEmpty(mCardPath)) {
                        String message = "Cannot find card path ,load failed, url = " + url;
                        setKeyStatus("return_msg", message);
                        CardLogger.error(TAG, message);
                        return;
                    }
                }
            } else {
                CardLogger.error(TAG, "Not the correct type of card url, url = " + url);
                return;
            }
        }
        // prepare runs on the engine's application context before the download URL, versions and
        // card info are read.
        HapEngine hapEngine = getHapEngine();
        hapEngine.getApplicationContext().prepare();
        CardLogger.debug(TAG, "Start load card = " + hapEngine);
        {
            PerformanceManager.getInstance().getRecord(hapEngine.getHapEngineKey()).startTime =
                    System.currentTimeMillis();
            String downloadUrl = hapEngine.getDownloadUrl();
            int requestVersionCode = hapEngine.getRequestVersionCode();
            CardInfo cardInfo = hapEngine.getCardInfo();
            // A card that requires a platform version above 1200 stops here: bridge error 116 is
            // sent and no install runs.
            if (cardInfo != null && cardInfo.getMinPlatformVersion() > 1200) {
                CardLogger.error(TAG,
                        "load failed, min platform version incompatible, card minPlatformVersion = "
                                + cardInfo.getMinPlatformVersion() + ", platformVersion = 1200");
                BridgeManager.getInstance().sendError(this, 116);
                return;
            }
            // An install runs when a download URL exists and the local card is missing or older
            // than requested. Example: installed 3 and requested 5 installs; installed 5 and
            // requested 5 loads directly.
            boolean isNeedUpdate = cardInfo == null || cardInfo.getVersionCode() < requestVersionCode;
            CardLogger.info(TAG, "isNeedUpdate = " + isNeedUpdate);
            if (!TextUtils.isEmpty(downloadUrl) && isNeedUpdate) {
                CardLogger.info(TAG, "schedule install it.");
                final long startTime = System.currentTimeMillis();
                // On result 0, the install time is kept for the first-render record and the proxy
                // service is told the URL and data before loading. Any other result code is sent
                // to the bridge as an error, and nothing loads.
                CardInstallerProxy.getInstance().install(hapEngine.getHapEngineKey(), requestVersionCode,
                        hapEngine.getHostVersionCode(), downloadUrl,
                        (pkg, resultCode) -> {
                            CardLogger.info(TAG,
                                    "onInstallResult, resultCode = " + resultCode + ",pkg = "
                                            + pkg);
                            if (resultCode == 0) {
                                mInstallWaitTime = System.currentTimeMillis() - startTime;
                                ProxyServiceFactory.getInstance().notifyCardDataChanged(mUrl, mCardData);
                                loadUrlInternal(url);
                            } else {
                                BridgeManager.getInstance().sendError(this, resultCode);
                            }
                        });
            } else {
                loadUrlInternal(url);
            }
        }
    }

    /**
     * Last step of loadUrl, also reached from the install callback. It therefore checks
     * mIsDestroyed again, since the view can be destroyed while an install runs.
     */
    private void loadUrlInternal(final String url) {
        if (mIsDestroyed) {
            setKeyStatus("return_msg", "card is destroyed, ignore load action");
            CardLogger.debug(TAG, "card is destroyed, ignore load action");
            return;
        } else {
            CardHost cardHost = mHybridView.getHybridManager();
            if (cardHost != null) {
                cardHost.loadUrl(url);

                setKeyStatus("loadUrlInternal", "done");
            }
        }
    }

    /**
     * Unregisters earlier callbacks first, so a second initialize leaves one registration. The
     * application reports every activity, so each callback acts only on the activity that CardHost
     * reports.
     */
    private void registerLifecycleCallback() {
        unregisterLifecycleCallback();
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                CardHost cardHost = mHybridView.getHybridManager();
                if (cardHost != null && activity == cardHost.getActivity()) {
                    cardHost.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CardHost cardHost = mHybridView.getHybridManager();
                if (cardHost != null && activity == cardHost.getActivity()) {
                    cardHost.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                CardHost cardHost = mHybridView.getHybridManager();
                if (cardHost != null && activity == cardHost.getActivity()) {
                    cardHost.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                CardHost cardHost = mHybridView.getHybridManager();
                if (cardHost != null && activity == cardHost.getActivity()) {
                    cardHost.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // After forwarding destroy, the view checks DELAY_CHECK_STATE ms later. If it
                // still was not destroyed, it logs an unexpected active card and destroys itself.
                CardHost cardHost = mHybridView.getHybridManager();
                if (cardHost != null && activity == cardHost.getActivity()) {
                    cardHost.onDestroy();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsDestroyed) {
                                CardLogger.error(TAG,
                                        "unexpected active card:" + (getJsThread() == null ?
                                                getJsThread() :
                                                getJsThread().toString()));
                                destroy(false);
                            }
                        }
                    }, DELAY_CHECK_STATE);
                }
            }
        };
        mAppContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Removes the callbacks built in registerLifecycleCallback, when any exist.
     */
    private void unregisterLifecycleCallback() {
        if (mActivityLifecycleCallbacks != null) {
            mAppContext.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    /**
     * Passes activity results to the hybrid host. It needs initialize to have run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHybridView.getHybridManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on CardHandler's looper, posted by destroy. Proxy callbacks are removed before
     * teardown, and the current page gets its destroy dispatch before super.destroy. super.destroy
     * receives true only when the proxy V8 service is not in use.
     */
    private void destroyInner() {
        CardLogger.debug(TAG, "destroyInner():" + getJsThread());
        if (mUseProxyV8) {
            ProxyServiceFactory.getInstance().removeServiceCallback(mListener);
            ProxyServiceFactory.getInstance().removeReadyListener(mReadyListener);
        }

        if (mPageManager != null) {
            Page currPage = mPageManager.getCurrPage();
            if (currPage != null) {
                getHapEngine().getApplicationContext().dispatchPageDestroy(currPage);
            }
        }

        super.destroy(!mUseProxyV8);

        unregisterLifecycleCallback();
        mHybridView.getHybridManager().onDestroy();
        // clear all messages
        mCardHandler.removeCallbacksAndMessages(null);
        StatisticsRegistry.unregister(mClickStatisticsListener);
        unRegisterNightModeObserver();

        // After the pending statistics messages are dropped, the engine's record is cleared and
        // network requests for this card's info are cancelled. The lifecycle listener is detached
        // from the host last.
        CardStatistics.getInstance().clearRecord(getHapEngine().getHapEngineKey());

        NetworkManager.cancelRequests(getCardInfo());
        mHybridView.getHybridManager().removeLifecycleListener(mLifecycleListener);
    }

    /**
     * Both steps are posted, so destroy returns at once. View removal goes to the UI executor and
     * destroyInner to CardHandler. Each step logs its own exception, so a failure in one does not
     * stop the other.
     */
    @Override
    public void destroy(boolean clearState) {
        TaskExecutor.ui().execute(() -> {
            try {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(CardView.this);
                }
            } catch (Exception e) {
                CardLogger.error(TAG, "run destroy, removeView error");
            }
        });

        mCardHandler.post(() -> {
            try {
                destroyInner();
            } catch (Exception e) {
                CardLogger.error(TAG, "run destroy, destroyInner error:" + getCardJsThread(), e);
            }
        });

    }

    @Override
    public CardHost getHybridManager() {
        return mHybridView.getHybridManager();
    }

    /**
     * A page is reported visible only when the host is not stopped and the view is shown, whatever
     * the caller passes.
     */
    @Override
    public void setCurrentPageVisible(boolean visible) {
        super.setCurrentPageVisible(visible && isVisible());
    }

    private boolean isVisible() {
        return !mIsStopped && isShown();
    }

    @Override
    public CardInfo getCardInfo() {
        return getHapEngine().getCardInfo();
    }

    /**
     * Returns the URL from loadUrl, which saveAndSendMessage and onCardDataChanged may rewrite
     * later.
     */
    @Override
    public String getLastUrl() {
        return mUrl;
    }

    /**
     * With the proxy V8 service, loading waits until the service reports ready. A new ready
     * listener is created on each call and replaces any earlier one.
     */
    @Override
    public void load(final String url) {
        if (!mUseProxyV8) {
            loadCardUrl(url);
        } else {
            if (null != mReadyListener) {
                ProxyServiceFactory.getInstance().removeReadyListener(mReadyListener);
            }
            mReadyListener = () -> loadCardUrl(url);
            ProxyServiceFactory.getInstance().addReadyListener(mReadyListener);
        }
    }

    /**
     * Ignored after destroy. Otherwise it runs RootView's load and logs any exception instead of
     * throwing. It may run from the proxy ready callback.
     */
    private void loadCardUrl(String url) {
        if (mIsDestroyed) {
            setKeyStatus("return_msg", "loadCardUrl(String url),mIsDestroyed == true");
            CardLogger.error(TAG, "loadCardUrl(String url),mIsDestroyed == true");
            return;
        }
        setKeyStatus("loadCardUrl", "done");
        try {
            CardView.super.load(url);
        } catch (Exception e) {
            CardLogger.error(TAG, "loadCardUrl error:" + e);
        }
    }

    /**
     * Needs card info and a current page; otherwise it returns without touching fold state. It
     * posts the fold for the current page to JS, stores it and clears the deferred flag. It sets
     * mFirstFoldState only on the first call: fold(true) then fold(false) leaves it TRUE while
     * mFoldState becomes false.
     */
    public void fold(boolean fold) {
        if (getCardInfo() == null) {
            CardLogger.info(TAG, "card not ready!");
            return;
        }
        if (mPageManager == null || mPageManager.getCurrPage() == null) {
            return;
        }
        getJsThread().postFoldCard(mPageManager.getCurrPage().pageId, fold);
        mFoldState = fold;
        mNeedSetFold = false;
        if (mFirstFoldState == FOLD_STATE_NONE) {
            mFirstFoldState = fold ? FOLD_STATE_TRUE : FOLD_STATE_FALSE;
        }
    }

    /**
     * After destroy the whole method is skipped, the super call included. When uiMode differs from
     * the last value seen, for example because the night bits changed, the render action cache is
     * cleared before JS is notified. mLastUiMode then takes the new value in every case.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        CardLogger.debug(TAG, "onConfigurationChanged mLastUiMode:" + mLastUiMode + " newConfig:" + newConfig.uiMode);
        if (mIsDestroyed) {
            return;
        }

        if (mLastUiMode != newConfig.uiMode) {
            getJsThread().getRenderActionManager().clearCache();
            // 通知JS侧主题模式改变
            mJsThread.postNotifyConfigurationChanged("themeMode");
        }

        mLastUiMode = newConfig.uiMode;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Built once with the card day-night theme, then reused.
     */
    @Override
    protected Context getThemeContext() {
        if (mThemeContext == null) {
            mThemeContext = getThemeContext(getContext(),
                    R.style.HapTheme_Card_DayNight_NoActionBar);
        }
        return mThemeContext;
    }

    /**
     * Wraps the context in the given theme. Classes load through RootView's class loader, and
     * layout inflation uses a LayoutInflater cloned for this wrapper, created on first request and
     * then cached. Every other service comes from the base context.
     */
    public static Context getThemeContext(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes) {
            private LayoutInflater inflater;

            @Override
            public ClassLoader getClassLoader() {
                return RootView.class.getClassLoader();
            }

            @Override
            public Object getSystemService(String name) {
                if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                    }
                    return inflater;
                }
                return getBaseContext().getSystemService(name);
            }
        };
    }

    /**
     * The memory trim handler is initialized on the first batch. If that fails, bridge error 7 is
     * sent and mCanShow is cleared, so every later batch is dropped. Otherwise the batch is
     * scanned: action type 11 marks a fold replay and type 9 stamps the page render time. When a
     * theme is set, each VDomChangeAction is swapped for its themed form before RootView receives
     * the batch.
     */
    @Override
    protected void onSendRenderActionsInMainThread(RenderActionBatch actionBatch) {
        if (mCanShow) {
            if (!MemoryTrimHandler.isInitialized()) {
                MemoryTrimHandler.initialize(mAppContext);
                if (!MemoryTrimHandler.isInitialized()) {
                    CardLogger.error(TAG, "createCard err : Fresco initialize error.");
                    BridgeManager.getInstance().sendError(this, 7);
                    mCanShow = false;
                    return;
                }
            }
            boolean needSetFold = false;
            PerformanceInfo performanceInfo = PerformanceManager
                    .getInstance().getRecord(this.getHapEngine().getHapEngineKey());
            try {
                // Removing through the ListIterator and then adding puts the new action at the
                // same position, so batch order is kept. An exception part way through is logged,
                // and the batch is still sent.
                ListIterator<RenderAction> iterator = actionBatch.actions.listIterator();
                while (iterator.hasNext()) {
                    RenderAction action = iterator.next();
                    if (action instanceof VDomChangeAction) {
                        int actionType = ((VDomChangeAction) action).action;
                        if (actionType == 11) {
                            needSetFold = true;
                        } else if (actionType == 9) {
                            performanceInfo.pageRenderTime = System.currentTimeMillis();
                        }
                        if (!mTheme.isEmpty()) {
                            iterator.remove();
                            iterator.add(converThemeAction(action));
                        }
                    }
                }
            } catch (Exception e) {
                CardLogger.info(TAG, "get theme action failed", e);
            }
            super.onSendRenderActionsInMainThread(actionBatch);

            // When card info exists, renderTime is measured from the latest type 9 stamp, and the
            // first render is recorded along with the install wait.
            if (needSetFold) {
                CardInfo cardInfo = getCardInfo();
                if (cardInfo != null) {
                    performanceInfo.renderTime = System.currentTimeMillis()  - performanceInfo.pageRenderTime;
                    performanceInfo.pageShowTime =  System.currentTimeMillis();
                    CardStatistics.getInstance().recordFirstRender(cardInfo, mInstallWaitTime);
                }
            }

            // Folding is replayed only after fold has run and only when the current state equals
            // the first one. A shown view folds now; a hidden one sets mNeedSetFold for
            // tryReSetFold. Example: fold(true) then fold(false) compares FALSE with TRUE, so
            // nothing is replayed.
            if (mFirstFoldState != FOLD_STATE_NONE && needSetFold
                    && (mFirstFoldState == (mFoldState ? FOLD_STATE_TRUE : FOLD_STATE_FALSE))) {
                if (isShown()) {
                    fold(mFoldState);
                } else {
                    mNeedSetFold = true;
                }
            }
        } else {
            setKeyStatus("return_msg",
                    "createCard err : Fresco initialize error. Stop RenderActions.");
            CardLogger.error(TAG,
                    "createCard err : Fresco initialize error. Stop RenderActions.");
        }
    }

    /**
     * Called when the view becomes shown. If a replay was put off, it runs fold one second later
     * on mHandler, after checking the same first-state condition again.
     */
    private void tryReSetFold() {
        if (mNeedSetFold) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFirstFoldState != FOLD_STATE_NONE
                            && (mFirstFoldState == (mFoldState ? FOLD_STATE_TRUE : FOLD_STATE_FALSE))) {
                        fold(mFoldState);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Edits the action in place and returns the same object. Any string attribute or style that
     * contains theme. is replaced by the theme entry for the text from theme. to the end. For
     * example, "x theme.textColor" with theme {"theme.textColor":"#333"} becomes "#333". Values
     * with no non-empty matching entry stay as they are.
     */
    private RenderAction converThemeAction(RenderAction action) {
        if (action instanceof VDomChangeAction) {
            VDomChangeAction changeAction = (VDomChangeAction) action;
            Map<String, Object> attrs = changeAction.attributes;
            if (attrs != null && attrs.size() > 0) {
                Set<Map.Entry<String, Object>> entries = attrs.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    Object attr = entry.getValue();
                    if (attr instanceof String) {
                        String valueStr = (String) attr;
                        if (!TextUtils.isEmpty(valueStr) && valueStr.contains("theme.")) {
                            String key = valueStr.substring(valueStr.indexOf("theme."));
                            String themeValue = mTheme.get(key);
                            if (!TextUtils.isEmpty(themeValue)) {
                                attrs.put(entry.getKey(), themeValue);
                            }
                        }
                    }
                }
            }
            Map<String, StyleValues> styles = changeAction.styles;
            if (styles != null && styles.size() > 0) {
                for (Map.Entry<String, StyleValues> styleEntry : styles.entrySet()) {
                    StyleValues styleValues = styleEntry.getValue();
                    if (styleValues != null) {
                        // Each style is checked under every state name listed in State.states.
                        for (String state : State.states) {
                            convertCSSValues(styleValues, state);
                        }
                        styles.put(styleEntry.getKey(), styleValues);
                    }
                }
            }
        }
        return action;
    }

    /**
     * Replaces the value stored under one state with its theme value. Non-string, empty or
     * unmatched values are left alone. The cast throws ClassCastException when the styles are not
     * MutableStyleValues, and the try in onSendRenderActionsInMainThread logs it.
     */
    private void convertCSSValues(StyleValues styleValues, String state) {
        Object attr = styleValues.get(state);
        if (!(attr instanceof String)) {
            return;
        }
        String valueStr = (String) attr;
        if (TextUtils.isEmpty(valueStr)) {
            return;
        }
        if (valueStr.contains("theme.")) {
            String key = valueStr.substring(valueStr.indexOf("theme."));
            String themeValue = mTheme.get(key);
            if (TextUtils.isEmpty(themeValue)) {
                return;
            }
            ((MutableStyleValues) styleValues).put(state, themeValue);
        }
    }

    /**
     * When the window becomes visible, the stored card data is passed to the engine again before
     * RootView handles the change.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE && !TextUtils.isEmpty(mCardData)) {
            getHapEngine().setLoadData(mCardData);
        }
        super.onWindowVisibilityChanged(visibility);
        CardLogger.info(TAG,
                "onWindowVisibilityChanged," + "HostId:" + mHostId + ",visibility:" + visibility
                        + ",hashCode = " + this.hashCode());
    }

    /**
     * Does nothing until card info exists. On becoming visible, a shown view retries a deferred
     * fold, then a show record is scheduled after the keyguard check. For the host package named
     * in that check, a visible but not shown change records nothing. Any other visibility sends
     * the use-duration message at once.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        CardLogger.info(TAG, "onVisibilityChanged," + "HostId:" + mHostId + ", visibility:"
                + visibility + ", hashCode: " + this.hashCode());
        CardInfo cardInfo = getCardInfo();
        if (cardInfo != null) {
            if (visibility == View.VISIBLE) {
                if (isShown()) {
                    tryReSetFold();
                }
                if ("com.vivo.hiboard".equals(RuntimeEnvironment.HOST_PACKAGES.get(mHostId))
                        && !isShown()) {
                    return;
                }
                TaskExecutor.background().execute(() -> {
                    if (!KeyguardHelper.getInstance().isDeviceLocked(getContext())) {
                        mCardHandler.removeMessages(COMMAND_RECORD_CARD_SHOW);
                        mCardHandler.sendEmptyMessageDelayed(COMMAND_RECORD_CARD_SHOW,
                                RECORD_SHOW_MSG_DELAY);
                        mVisibilityStartTime = System.currentTimeMillis();
                    }
                });
            } else {
                mCardHandler.removeMessages(COMMAND_RECORD_CARD_USE_DURATION);
                mCardHandler.sendEmptyMessage(COMMAND_RECORD_CARD_USE_DURATION);
            }
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        CardLogger.info(TAG, "onActivityPause");
    }

    /**
     * Gives the page manager the hybrid host when both exist, then stores the mAppInfo field in
     * the package cache.
     */
    @Override
    public void setAppInfo(AppInfoParser appInfoParser) {
        if (mPageManager != null && mHybridView != null) {
            mPageManager.setHybridManager(mHybridView.getHybridManager());
        }
        CacheManager2.getInstance(getContext()).getCache(mPackage).setAppInfo(mAppInfo);
    }

    /**
     * Null or empty input keeps the current theme. Otherwise the map is cleared and refilled with
     * every top-level key as a string, and invalid JSON leaves it empty and skips the radii. Each
     * radius key is then converted with Attributes.getFloat and applied to both corners of its
     * edge. A radius that converts to 0 ends the method.
     */
    public void setTheme(String theme) {
        if (theme == null || "".equals(theme)) {
            CardLogger.warn(TAG, "The theme parameter is empty");
            return;
        }
        mTheme.clear();
        try {
            JSONObject jsonObject = new JSONObject(theme);
            Iterator<String> keysIterator = jsonObject.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                String value = jsonObject.getString(key);
                mTheme.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CardLogger.error(TAG, "The theme format is incorrect");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(theme);
            // org.json's getString throws JSONException when a key is absent, and the catch below
            // logs it.
            String topRadius = jsonObject.getString(KEY_BORDER_TOP_RADIUS);
            if (!TextUtils.isEmpty(topRadius)) {
                float radius = Attributes.getFloat(getHapEngine(), topRadius, 0);
                if (radius == 0) {
                    return;
                }
                setBorderRadius("borderTopLeftRadius", radius);
                setBorderRadius("borderTopRightRadius", radius);
            }

            String bottomRadius = jsonObject.getString(KEY_BORDER_BOTTOM_RADIUS);
            if (!TextUtils.isEmpty(bottomRadius)) {
                float radius = Attributes.getFloat(getHapEngine(), bottomRadius, 0);
                if (radius == 0) {
                    return;
                }
                setBorderRadius("borderBottomLeftRadius", radius);
                setBorderRadius("borderBottomRightRadius", radius);
            }
        } catch (JSONException e) {
            CardLogger.error(TAG,"Parse theme json failed." + e);
        }
    }

    /**
     * Refuses to run after destroy, and logs exceptions from RootView instead of throwing.
     */
    @Override
    public void reloadPackage() {
        if (mIsDestroyed) {
            CardLogger.error(TAG, "Can't load when the RootView is destroyed.");
            return;
        }

        try {
            CardView.super.reloadPackage();
        } catch (Exception e) {
            CardLogger.error(TAG, "reloadPackage error:" + e);
        }
    }

    /**
     * Same guard as reloadPackage: refused after destroy, and failures are logged instead of
     * thrown.
     */
    @Override
    public void reloadCurrentPage() {
        if (mIsDestroyed) {
            CardLogger.error(TAG, "Can't load when the RootView is destroyed.");
            return;
        }

        try {
            CardView.super.reloadCurrentPage();
        } catch (Exception e) {
            CardLogger.error(TAG, "reloadCurrentPage error:" + e);
        }
    }

    /**
     * Needs non-empty data and an initialized host. Code 1001 turns the data into JSON parameters
     * and rewrites the stored URL. Code 1003 applies the data as the theme and reloads, 1004 only
     * reloads, and any other code sends the data unchanged. Codes 1003 and 1004 return without
     * sending a message.
     */
    public void saveAndSendMessage(int code, String data) {
        if (TextUtils.isEmpty(data) || mHybridView == null) {
            CardLogger.error(TAG,
                    "saveAndSendMessage: data or mHybridView is null! code = " + code);
            return;
        }

        CardHost cardHost = mHybridView.getHybridManager();
        if (cardHost == null) {
            CardLogger.error(TAG, "saveAndSendMessage: hybridManager is null! code = " + code);
            return;
        }

        switch (code) {
            case 1001:
                String params = getParams(code, data);
                CardLogger.debug(TAG, "saveAndSendMessage: send refresh UI! msg = " + params);
                if (!TextUtils.isEmpty(mUrl)) {
                    // Example: mUrl "p/c?old=1" with data "?a=1" becomes
                    // "p/c?a=1&hostId=H&hostVersion=V", which the engine is also set to load. The
                    // data is appended as given, so it has to bring its own question mark.
                    int index = mUrl.indexOf("?");
                    if (index >= 0) {
                        mUrl = mUrl.substring(0, index);
                    }
                    mUrl = new StringBuilder(mUrl).append(data).append("&hostId=")
                            .append(mHostId).append("&hostVersion=")
                            .append(getHapEngine().getHostVersionCode()).toString();
                    getHapEngine().setLoadUrl(mUrl);
                }
                data = params;
                break;
            case 1003:
                setTheme(data);
                reload();
                return;
            case 1004:
                reload();
                return;
            default:
                CardLogger.debug(TAG, "saveAndSendMessage: send default, msg = " + data);
                break;
        }
        // For 1001, data is now the JSON from getParams, which is null when the data had no query,
        // so nothing is sent then.
        if (TextUtils.isEmpty(data)) {
            CardLogger.debug(TAG, "saveAndSendMessage: msg is null, don't send message");
            return;
        }
        BridgeManager.getInstance().sendMessage(cardHost, code, data);
    }

    /**
     * Parses the data as a URI and puts hybrid_code plus each query parameter with a non-empty
     * value into a JSON object. For example, 1001 with "?a=1&b=" gives
     * {"hybrid_code":1001,"a":"1"}. A repeated key takes its first value. Returns null when there
     * are no parameters or parsing throws.
     */
    private String getParams(int code, String data) {
        try {
            Uri url = Uri.parse(data);
            Set<String> paramNames = url.getQueryParameterNames();
            if (paramNames != null && !paramNames.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hybrid_code", code);
                for (String key : paramNames) {
                    String value = url.getQueryParameter(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        jsonObject.put(key, value);
                    }
                }
                return jsonObject.toString();
            } else {
                CardLogger.warn(TAG, "paramNames is null data =" + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CardLogger.error(TAG, "getParams exception!");
        }
        return null;
    }

    /**
     * Stops after destroy, or when the view client takes over the URL. The URL is built against
     * mPackage. With no package yet, only a package URL launches the app; once a package is bound,
     * every URL is pushed as a page.
     */
    @Override
    protected void load(String url, boolean isUserInput) {
        if (mIsDestroyed) {
            setKeyStatus("return_msg", "Can't load when the RootView is destroyed.");
            CardLogger.error(TAG, "Can't load when the RootView is destroyed.");
            return;
        }

        if (mAndroidViewClient != null && mAndroidViewClient.shouldOverrideUrlLoading(this, url)) {
            setKeyStatus("return_msg",
                    "mAndroidViewClient.shouldOverrideUrlLoading is false");
            CardLogger.error(TAG,
                    "mAndroidViewClient.shouldOverrideUrlLoading is false");
            return;
        }

        CardUrl uri = new CardUrl.Builder().packageName(mPackage).uri(url).setUserInput(isUserInput).build();

        if (mPackage == null) {
            if (uri instanceof CardUrl.PackageUrl) {
                setKeyStatus("load", "done");
                launchApp((CardUrl.PackageUrl) uri);
            } else {
                CardLogger.error(TAG, "card: url is invalid: " + url);
            }
        } else {
            pushPage(uri);
        }
    }

    /**
     * Cards show no dialog: the exception is recorded as a page error and logged.
     */
    @Override
    protected void showExceptionDialog(Exception e) {
        recordPageError(e);
        CardLogger.error(TAG, "card exception!!!", e);
    }

    /**
     * Without the proxy V8 service, RootView's loading runs. With it, app info is prepared on a
     * background thread and the result code is handled in onPostExecute. The click statistics
     * listener is registered in both cases, right after scheduling rather than after loading
     * finishes.
     */
    @Override
    protected void loadAppInfo(CardUrl cardUrl) {
        if (mUseProxyV8) {
            TaskExecutor.background().executeTask(new AsyncTask() {
                @Override
                protected Object doInBackground() {
                    return prepareAppInfo();
                }

                @Override
                protected void onPostExecute(Object o) {
                    onAppInfoPrepared((Integer) o);
                }

                // Returns 0 on success, -1 without app info, -2 when the minimum platform version
                // is above 1200, and -3 when dev tools must be waited for and the inspector is not
                // ready. On -3 the JS thread stays unattached. The page manager and JS thread
                // exist before the inspector check, and a CardJsThread gets the host id before
                // attach.
                protected Integer prepareAppInfo() {
                    HapApplicationContext appContext =
                            getHapEngine().getApplicationContext();
                    mAppInfo = appContext.getAppInfo(false);
                    if (mAppInfo == null) {
                        setKeyStatus("return_msg", "app info is null");
                        CardLogger.error(TAG, "app info is null");
                        return -1;
                    }

                    if (mAppInfo.getMinPlatformVersion() > 1200) {
                        setKeyStatus("return_msg",
                                "miniVersion is bigger than platformVersion");
                        CardLogger.error(TAG, "miniVersion is bigger than platformVersion");
                        return -2;
                    }
                    mRuntimeLifecycleCallback = new RuntimeLifecycleCallbackImpl();
                    mPageManager = new PageManager(CardView.this, mAppInfo);
                    setAppInfo(mAppInfo);

                    mJsThread = V8RuntimeManager.getInstance().obtainJsThread(getContext());
                    mRequest = cardUrl;

                    try {
                        if (mWaitDevTools && !InspectorManager.getInspector().isInspectorReady()) {
                            return -3;
                        }
                    } catch (AbstractMethodError e) {
                        // An inspector without isInspectorReady throws AbstractMethodError, which
                        // is logged while loading goes on.
                        Log.e(TAG, "Inspector call isInspectorReady error", e);
                    }
                    // cjs 运行前，直接设置SetHostId
                    if (mJsThread instanceof CardJsThread) {
                        CardLogger.debug(TAG, "loadAppInfo set hostId: " + mHostId);
                        ((CardJsThread) mJsThread).setHostId(mHostId);
                    }
                    mJsThread.attach(mHandler, mAppInfo, CardView.this, mRuntimeLifecycleCallback,
                            mPageManager);
                    if (mAndroidViewClient != null) {
                        mAndroidViewClient.onApplicationCreate(CardView.this, mAppInfo);
                    }
                    setKeyStatus("launchAppInfo", "done");
                    try {
                        // A RenderException from pushing the first page goes to the JS thread
                        // instead of becoming a return code.
                        ModuleSpec.push(mPageManager, cardUrl);
                    } catch (RenderException e) {
                        mJsThread.processV8Exception(e);
                    }
                    return 0;
                }

                // A destroyed view reports render exception 1000 whatever the code. Code -1
                // reports 1003, -2 is only logged, and 0 and -3 need nothing more.
                protected void onAppInfoPrepared(Integer ret) {
                    if (mIsDestroyed) {
                        // destroyed
                        if (mRenderListener != null) {
                            mRenderListener.onRenderException(1000, "RootView has destroy");
                        }
                        return;
                    }

                    if (ret == -2) {
                        CardLogger.error(TAG,
                                "loadAppInfo minPlatformVersion err:" + mPackage);
                    } else if (ret == -1) {
                        if (mRenderListener != null) {
                            mRenderListener
                                    .onRenderException(1003, "Package resource not found");
                        }
                    }
                }
            });
        } else {
            super.loadAppInfo(cardUrl);
        }

        StatisticsRegistry.register(mClickStatisticsListener);
    }

    /**
     * A negative index or a null entry triggers back on the host activity. For the same entry, the
     * page is made visible again and refreshed when flagged. Otherwise the old document leaves
     * with an exit animation and the new page is started. A forward move builds a fresh VDocument,
     * while a backward move reuses the page's cached document or recreates one when no cache is
     * left.
     */
    @Override
    protected void onPageChangedInMainThread(int oldPage, int curPage, Page oldEntry,
                                             Page curEntry) {
        if (mIsDestroyed) {
            setKeyStatus("return_msg", "RootView is destoryed");
            CardLogger.error(TAG, "RootView is destoryed");
            return;
        }
        if (curPage >= 0 && curEntry != null) {
            // The refresh flag is read and cleared first, so one request causes at most one
            // refresh.
            boolean shouldRefresh = curEntry.shouldRefresh();
            curEntry.setShouldRefresh(false);
            if (oldEntry == curEntry) {
                CardLogger.debug(TAG, "refresh current page");
                mJsThread.postChangeVisiblePage(curEntry, true);
                if (shouldRefresh) {
                    mJsThread.postRefreshPage(curEntry);
                }
            } else {
                {
                    VDocument oldDoc = mDocument;
                    if (oldDoc != null) {
                        // Moving forward or staying at the same index uses the open exit
                        // animation; moving back uses the close one. The exit listener caches the
                        // old document only when the new index is strictly greater.
                        int exitAnimId = curPage >= oldPage
                                ? org.brivirel.vcard.runtime.R.anim.page_open_exit
                                : org.brivirel.vcard.runtime.R.anim.page_close_exit;
                        oldDoc.detachChildren(exitAnimId,
                                new InnerPageExitListener(oldDoc, oldEntry, curPage > oldPage));
                    }
                }

                getHapEngine().getApplicationContext().dispatchPageStart(curEntry);
                {
                    RoutableInfo routableInfo = curEntry.getRoutableInfo();

                    if (mAndroidViewClient != null) {
                        CardUrl uri = new CardUrl.Builder().packageName(mPackage)
                                .uri(routableInfo.getPath()).build();
                        mAndroidViewClient.onPageChanged(this, uri.getUri());
                    }

                    // Forward path: JS loads the page, and the fresh document is cached on the
                    // entry so a later backward move can reuse it.
                    if (curPage >= oldPage) {
                        CardLogger.debug(TAG, "attach page,newIndex >= oldIndex");
                        setKeyStatus("startLoadPage", "done");
                        mJsThread.loadPage(curEntry);
                        CardStatistics.getInstance().recordPageLoad(mAppInfo.getPackage(), curEntry.getName());
                        VDocument newDoc = new VDocument(new DocComponent(getHapEngine(),
                                getContext(), curEntry.pageId, mRenderEventCallback,
                                CardView.this, mAppInfo));
                        mDocument = newDoc;

                        newDoc.attachChildren(true, 0, mPageEnterListener);
                        curEntry.setCacheDoc(newDoc);
                    } else {
                        // Backward path: the cached document is taken off the entry while it is on
                        // screen, and pending render actions are applied before it is attached
                        // again. Without a cache, JS recreates the page into a new document that
                        // is cached in turn.
                        VDocument newDoc = curEntry.getCacheDoc();
                        if (newDoc != null) {
                            CardLogger.debug(TAG, "attach page,cache VDocument != null");
                            CardStatistics.getInstance().recordPageRestore(mAppInfo.getPackage(), curEntry.getName());
                            newDoc = mDocument = curEntry.getCacheDoc();
                            curEntry.setCacheDoc(null);

                            if (curEntry.hasRenderActions()) {
                                applyActions();
                            }
                            newDoc.attachChildren(false, 0, mPageEnterListener);
                            mJsThread.postChangeVisiblePage(curEntry, true);
                            if (shouldRefresh) {
                                mJsThread.postRefreshPage(curEntry);
                            }
                        } else {
                            CardLogger.debug(TAG, "attach page,cache VDocument == null");
                            mJsThread.postRecreatePage(curEntry);
                            CardStatistics.getInstance().recordPageRecreate(mAppInfo.getPackage(), curEntry.getName());
                            newDoc = new VDocument(new DocComponent(getHapEngine(), getContext(),
                                    curEntry.pageId,
                                    mRenderEventCallback, CardView.this, mAppInfo));
                            mDocument = newDoc;

                            newDoc.attachChildren(false, 0, mPageEnterListener);
                            curEntry.setCacheDoc(newDoc);
                        }
                    }
                }
            }
        } else {
            ((Activity) getContext()).onBackPressed();
            CardLogger.error(TAG, "newIndex less than 0");
            setKeyStatus("return_msg", "newIndex less than 0");
        }
    }

    @Override
    public String toString() {
        return mAppInfo + super.toString() + " mUrl:" + mUrl;
    }

    @Override
    public boolean isCard() {
        return true;
    }

    /**
     * Passes JS runtime creation and destruction on to the view client when one is set.
     */
    private class RuntimeLifecycleCallbackImpl implements JsThread.RuntimeLifecycleListener {
        @Override
        public void onRuntimeCreate() {
            if (mAndroidViewClient != null) {
                mAndroidViewClient.onRuntimeCreate(CardView.this);
            }
        }

        @Override
        public void onRuntimeDestroy() {
            if (mAndroidViewClient != null) {
                mAndroidViewClient.onRuntimeDestroy(CardView.this);
            }
        }
    }

    /**
     * Receives proxy V8 service events while registered, from initialize until destroyInner. A
     * connection hands the service to a CardJsThread, while death and unbind detach it. Death also
     * clears the engine's statistics record.
     */
    private class V8ServiceListener implements ProxyServiceFactory.ServiceCallback {
        @Override
        public void onServiceConnected(CardV8Service proxy) {
            setKeyStatus("v8serviceStatus", "connected");
            JsThread jsThread = getJsThread();
            if (jsThread != null && jsThread instanceof CardJsThread) {
                ((CardJsThread) getJsThread()).setV8Service(proxy, true);
            }
        }

        @Override
        public void onServiceDeath() {
            setKeyStatus("v8serviceStatus", "death");
            JsThread jsThread = getJsThread();
            if (jsThread != null && jsThread instanceof CardJsThread) {
                ((CardJsThread) getJsThread()).setV8Service(null, false);
            }

            CardStatistics.getInstance().clearRecord(getHapEngine().getHapEngineKey());
        }

        @Override
        public void onServiceUnbind(Set<String> hashCodeSet) {
            setKeyStatus("v8serviceStatus", "unbind");
            JsThread jsThread = getJsThread();
            if (jsThread != null && jsThread instanceof CardJsThread) {
                ((CardJsThread) getJsThread()).setV8Service(null, false);
            }
        }

        /**
         * Clearing platform data, or this package's data, reloads the card only when both URL and
         * data are known. The package case is ignored after destroy.
         */
        @Override
        public void onPlatformDataClear() {
            if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mCardData)) {
                CardLogger.debug(TAG, "cardView:onPlatformDataClear:" + getPackage());
                reload();
            }
        }

        @Override
        public void onAppDataClear(String pkg) {
            if (mIsDestroyed) {
                CardLogger.debug(TAG, "onAppDataClear, the CardView is destroyed.");
                return;
            }
            if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mCardData)
                    && TextUtils.equals(pkg, mPackage)) {
                CardLogger.debug(TAG, "cardView:onAppDataClear:" + getPackage());
                reload();
            }
        }

        /**
         * Only a package URL with the same package and card path updates the stored URL and data,
         * and the engine's load URL and data. Nothing is reloaded here. This view's own install
         * callback also triggers it through the factory.
         */
        @Override
        public void onCardDataChanged(String url, String cardData) {
            CardLogger.debug(TAG, "onCardDataChanged");
            CardUrl cardUrl = new CardUrl.Builder().uri(url).build();
            if (cardUrl instanceof CardUrl.PackageUrl) {
                CardUrl.PackageUrl packageUrl = (CardUrl.PackageUrl) cardUrl;
                String pkg = packageUrl.getPackage();
                String cardPath = packageUrl.getCardPath();
                if (TextUtils.equals(pkg, mPackage) && TextUtils.equals(cardPath, mCardPath)) {
                    // 更新卡片url和数据
                    CardLogger.debug(TAG, "update card url and cardData");
                    CardView.this.mUrl = url;
                    mCardData = cardData;
                    getHapEngine().setLoadUrl(url);
                    getHapEngine().setLoadData(cardData);
                }
            }
        }
    }

    /**
     * When the enter animation ends, applyActions is posted to the view's queue, so pending render
     * actions are applied after the animation.
     */
    private class InnerPageEnterListener implements DocComponent.EnterListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
            CardLogger.info(TAG, "page enter end");
            CardView.this.post(new Runnable() {
                @Override
                public void run() {
                    applyActions();
                }
            });
        }
    }

    /**
     * Tracks the leaving document. On a forward move, the document is cached on the old page when
     * the animation starts. When it ends, once more than five pages exist, the page six from the
     * top loses its cache: with 8 pages, index 8 - 5 - 1 = 2 is cleared and set to state 1. On a
     * backward move or a replace, the document is destroyed.
     */
    private class InnerPageExitListener implements DocComponent.ExitListener {
        private Page page;
        private VDocument document;
        private boolean forward;

        InnerPageExitListener(VDocument document, Page page, boolean forward) {
            this.document = document;
            this.page = page;
            this.forward = forward;
        }

        @Override
        public void onStart() {
            CardLogger.info(TAG, "page exist start");
            if (forward && page != null) {
                page.setCacheDoc(document);
            }
        }

        @Override
        public void onEnd() {
            CardLogger.info(TAG, "page exist end");
            if (forward) {
                if (mPageManager.getPageCount() > 5) {
                    Page deletePage = mPageManager
                            .getPage(mPageManager.getPageCount() - 5
                                    - 1);
                    if (deletePage != null) {
                        deletePage.clearCache();
                        deletePage.setState(1);
                    }
                }
            } else { // back to previous one or replace
                CardLogger.info(TAG, "replace current page or back to previous one");
                document.destroy();
            }
        }
    }

    /**
     * Runs on CardHandler's looper. A change counts only while the view is alive and the current
     * page has state 3. Then every mode change listener receives 0 on the UI executor 200 ms
     * later.
     */
    class NightModeObserver extends ContentObserver {
        public NightModeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (mIsDestroyed) {
                return;
            }
            if (getCurrentPage() != null
                    && 3 == getCurrentPage().getState()) {
                CardLogger.debug(TAG, "onNightModeChanged package = " + mPackage);
                TaskExecutor.ui().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (ModeChangeListener modeChangeListener : mModeChangeListeners) {
                            modeChangeListener.onModeChanged(0);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Holds the view through a WeakReference, so the host's listener list does not keep it
     * reachable; once it is collected, every callback does nothing. Start and stop also set
     * mIsStopped, which setCurrentPageVisible reads.
     */
    private static class CardViewLifecycleListener extends LifecycleCallbacks {
        private WeakReference<CardView> viewRef;

        public CardViewLifecycleListener(CardView cardView) {
            viewRef = new WeakReference<>(cardView);
        }

        @Override
        public void onStart() {
            CardView cardView = (null != viewRef) ? viewRef.get() : null;
            if (null != cardView) {
                cardView.mIsStopped = false;
                cardView.onActivityStart();
            }
        }

        @Override
        public void onResume() {
            CardView cardView = (null != viewRef) ? viewRef.get() : null;
            if (null != cardView) {
                cardView.onActivityResume();
            }
        }

        @Override
        public void onPause() {
            CardView cardView = (null != viewRef) ? viewRef.get() : null;
            if (null != cardView) {
                cardView.onActivityPause();
            }
        }

        @Override
        public void onStop() {
            CardView cardView = (null != viewRef) ? viewRef.get() : null;
            if (null != cardView) {
                cardView.mIsStopped = true;
                cardView.onActivityStop();
            }
        }

        @Override
        public void onDestroy() {
            CardView cardView = (null != viewRef) ? viewRef.get() : null;
            if (null != cardView) {
                cardView.onActivityDestroy();
            }
        }
    }

    private NightModeObserver mNightModeObserver;

    /**
     * Registers only on API level 28 and only once per view. It watches the named system setting
     * together with its descendants.
     */
    private void registerNightModeObserver() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && mNightModeObserver == null) {
            mNightModeObserver = new NightModeObserver(mCardHandler);
            mAppContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("vivo_nightmode_used"), true,
                    mNightModeObserver);
        }
    }

    /**
     * On API level 28 only, matching registration, it clears the mode change listeners and
     * unregisters the observer.
     */
    private void unRegisterNightModeObserver() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            mModeChangeListeners.clear();
            if (mNightModeObserver != null) {
                mAppContext.getContentResolver().unregisterContentObserver(mNightModeObserver);
                mNightModeObserver = null;
            }
        }
    }

    private InnerPageEnterListener mPageEnterListener = new InnerPageEnterListener();
    /**
     * Records only clicks reported for this view's current URL. A URL rewritten by
     * saveAndSendMessage or onCardDataChanged changes which clicks match.
     */
    private StatisticsListener mClickStatisticsListener = new StatisticsListener() {
        @Override
        public void onClickEvent(String url, String componentId, String params) {
            if (!TextUtils.equals(url, mUrl)) {
                return;
            }
            CardStatistics.getInstance().recordClickEvent(getCardInfo(), componentId, params);
        }
    };

    /**
     * Returns the bound engine when set. Otherwise it looks one up by host id, package and card
     * path, so the result depends on the mCardPath that loadUrl set.
     */
    @Override
    public HapEngine getHapEngine() {
        return (null == mHapEngine) ? HapEngine.getInstance(mHostId, mPackage, mCardPath)
                : mHapEngine;
    }

    /**
     * Paint for erasing the corners; dispatchDraw sets its transfer mode on each rounded draw.
     */
    private Paint mPaint = new Paint();
    /**
     * Per-corner radii in the order top-left, top-right, bottom-right, bottom-left, matching the
     * corner order dispatchDraw passes to addRoundRect. An entry that FloatUtils reports as
     * undefined falls back to mBorderRadius.
     */
    float[] mBorderCornerRadii = new float[] {
            Float.NaN, Float.NaN,
            Float.NaN, Float.NaN};
    /**
     * Radius for every corner without its own value. dispatchDraw uses 0 while it is undefined.
     */
    float mBorderRadius = Float.NaN;

    /**
     * Bridges component events, callbacks, cache lookups and URL requests to the JS thread and the
     * page manager. A page id of -1 or less stands for the current page.
     */
    ComponentType mRenderEventCallback = new ComponentType() {
        @Override
        public void onJsEventCallback(int pageId, int ref, String event, Component component,
                                      Map<String, Object> args, Map<String, Object> extraInfo) {
            if (pageId <= -1) {
                Page activePage = mPageManager.getCurrPage();
                if (activePage == null) {
                    Log.e(CardView.TAG, "Fail to call onJsEventCallback for page id: " + pageId);
                    return;
                }
                pageId = activePage.pageId;
            }
            JsThread.FireEvent fireEvent = new JsThread.FireEvent(pageId, ref, event, args,
                    extraInfo);
            mJsThread.postFireEvent(fireEvent);
        }

        // Builds one FireEvent per entry, posts them together, then blocks the calling thread for
        // up to 30 ms waiting for the finish callback. The latch is set and cleared under
        // EVENT_COUNT_DOWN_LATCH_LOCK, so a finish that arrives after the wait sees null and does
        // nothing.
        @Override
        public void onJsMultiEventCallback(int pageId, List<ComponentType.MultiEvent> multiEvents) {
            if (multiEvents != null && !multiEvents.isEmpty()) {
                if (pageId <= -1) {
                    Page activePage = mPageManager.getCurrPage();
                    if (activePage == null) {
                        Log.e(CardView.TAG, "Fail to call onJsMultiEventCallback for page id: " + pageId);
                        return;
                    }
                    pageId = activePage.pageId;
                }
                List<JsThread.FireEvent> events = new ArrayList<>(multiEvents.size());
                for (ComponentType.MultiEvent multiEvent : multiEvents) {
                    events.add(new JsThread.FireEvent(pageId, multiEvent.ref,
                            multiEvent.event, multiEvent.args, multiEvent.extraInfo));
                }
                synchronized (EVENT_COUNT_DOWN_LATCH_LOCK) {
                    mEventCountDownLatch = new CountDownLatch(1);
                }
                mJsThread.postFireEvent(pageId, events, new ComponentType.FinishListener() {
                    @Override
                    public void finish() {
                        synchronized (EVENT_COUNT_DOWN_LATCH_LOCK) {
                            if (mEventCountDownLatch != null && mEventCountDownLatch.getCount() > 0) {
                                mEventCountDownLatch.countDown();
                            }
                        }
                    }
                });
                try {
                    mEventCountDownLatch.await(30L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.e(CardView.TAG, e.toString());
                } finally {
                    synchronized (EVENT_COUNT_DOWN_LATCH_LOCK) {
                        mEventCountDownLatch = null;
                    }
                }
            }
        }

        @Override
        public void onJsMethodCallback(int pageId, String callback, Object... args) {
            if (pageId <= -1) {
                Page activePage = mPageManager.getCurrPage();
                if (activePage == null) {
                    Log.e(CardView.TAG, "Fail to call onJsMethodCallback for page id: " + pageId);
                    return;
                }
                pageId = activePage.pageId;
            }
            JsThread.FireCallback fireCallback = new JsThread.FireCallback(pageId, callback, args);
            mJsThread.postFireCallback(fireCallback);
        }

        @Override
        public void onJsException(Exception e) {
            showExceptionDialog(e);
        }

        @Override
        public void addActivityStateListener(LifecycleListener2 listener) {
            mActivityStateListeners.add(listener);
        }

        @Override
        public void removeActivityStateListener(LifecycleListener2 listener) {
            mActivityStateListeners.remove(listener);
        }

        // Resolves a cache id against the current page's name. Returns null when there is no
        // current page.
        @Override
        public Uri getCache(String id) {
            Page currentPage = mPageManager.getCurrPage();
            if (currentPage == null) {
                Log.e(CardView.TAG, "Fail to getCache for current page is null");
                return null;
            }
            return getHapEngine().getResourceManager().getCacheUri(id, currentPage.getName());
        }

        @Override
        public void onPostRender() {
            CardLogger.debug(TAG, "root view height = " + getHeight());
            Page currentPage = mPageManager.getCurrPage();
            if (currentPage != null) {
                CardStatistics.getInstance().recordPageRendered(mPackage, currentPage.getName());
            }
        }

        @Override
        public Uri getUnderlyingUri(String uri) {
            return getAppContext().getUnderlyingUri(uri);
        }

        // Navigation requested by a component goes through load as non-user input.
        @Override
        public void loadUrl(String url) {
            load(url, false);
        }

        // Marks the URL as coming from a component and lets ModuleSpec handle it for the given
        // action type.
        @Override
        public boolean shouldOverrideUrlLoading(String url, int actionType) {
            CardUrl cardUrl = new CardUrl.Builder().uri(url)
                    .setFromComponent(true).build();
            return ModuleSpec.handleUrl(getContext(), mPageManager, actionType, cardUrl);
        }

        @Override
        public File createFileOnCache(String fileName, String extension) throws IOException {
            return getAppContext().createFileOnCache(fileName, extension);
        }
    };

    /**
     * Ignores undefined or negative values and unknown names. Corner names map to slots 0
     * top-left, 1 top-right, 2 bottom-right and 3 bottom-left. The value takes effect at the next
     * dispatchDraw.
     */
    public void setBorderRadius(String name, float value) {
        if (FloatUtils.isUndefined(value) || value < 0) {
            return;
        }

        switch (name) {
            case "borderRadius":
                if (!FloatUtils.floatsEqual(mBorderRadius, value)) {
                    mBorderRadius = value;
                }
                break;
            case "borderTopLeftRadius":
                if (!FloatUtils.floatsEqual(mBorderCornerRadii[0], value)) {
                    mBorderCornerRadii[0] = value;
                }
                break;
            case "borderTopRightRadius":
                if (!FloatUtils.floatsEqual(mBorderCornerRadii[1], value)) {
                    mBorderCornerRadii[1] = value;
                }
                break;
            case "borderBottomLeftRadius":
                if (!FloatUtils.floatsEqual(mBorderCornerRadii[3], value)) {
                    mBorderCornerRadii[3] = value;
                }
                break;
            case "borderBottomRightRadius":
                if (!FloatUtils.floatsEqual(mBorderCornerRadii[2], value)) {
                    mBorderCornerRadii[2] = value;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each corner takes its own radius, else mBorderRadius, else 0. With all four at 0, children
     * draw normally with no layer.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        float borderRadius = 0;
        if (!FloatUtils.isUndefined(mBorderRadius)) {
            borderRadius = mBorderRadius;
        }

        float roundTopLeft = borderRadius;
        if (mBorderCornerRadii != null && !FloatUtils.isUndefined(mBorderCornerRadii[0])) {
            roundTopLeft = mBorderCornerRadii[0];
        }

        float roundTopRight = borderRadius;
        if (mBorderCornerRadii != null && !FloatUtils.isUndefined(mBorderCornerRadii[1])) {
            roundTopRight = mBorderCornerRadii[1];
        }

        float roundBottomLeft = borderRadius;
        if (mBorderCornerRadii != null && !FloatUtils.isUndefined(mBorderCornerRadii[3])) {
            roundBottomLeft = mBorderCornerRadii[3];
        }

        float roundBottomRight = borderRadius;
        if (mBorderCornerRadii != null && !FloatUtils.isUndefined(mBorderCornerRadii[2])) {
            roundBottomRight = mBorderCornerRadii[2];
        }

        if (!(roundTopLeft == 0 && roundTopRight == 0 && roundBottomLeft == 0
                && roundBottomRight == 0)) {
            // Children are drawn into an offscreen layer the size of the view, so the erase below
            // clears only this view's pixels. The layer is composited when restore runs.
            canvas.saveLayer(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), null,
                    Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            // Erase everything outside the rounded rect to clip the corners
            Path clipPath = new Path();
            RectF r = new RectF(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom());
            clipPath.addRoundRect(r,
                    new float[] {roundTopLeft, roundTopLeft, roundTopRight, roundTopRight,
                            roundBottomRight, roundBottomRight, roundBottomLeft, roundBottomLeft},
                    Path.Direction.CW);

            // DST_OUT clears destination pixels wherever the paint draws. The drawn shape is the
            // whole view minus the rounded rect inside the padding, so the corners and any padding
            // band are cleared. Example: a 200 by 100 view with radius 16 and no padding loses the
            // area outside the arc in each 16 by 16 corner square.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Path whole = new Path();
            whole.addRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Path.Direction.CW);
            whole.op(clipPath, Path.Op.DIFFERENCE);

            canvas.drawPath(whole, mPaint);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }

    }
}
