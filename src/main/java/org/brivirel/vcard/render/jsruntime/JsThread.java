package org.brivirel.vcard.render.jsruntime;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.ExtensionManager;
import org.brivirel.vcard.component.event.EventBatcher;
import org.brivirel.vcard.component.lifecycle.ComponentType;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.Orientation;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.action.RenderActionManager;

/**
 * The thread a card's script is driven from. The card view attaches it to its pages; the view's
 * page changes, events and callbacks are posted to it and handed on to the script runtime there.
 * Messages of its handler: 2 attach the runtime, 3 run a script, 7 recreate a page, 16 call a
 * script function, 22 the configuration changed.
 */
public abstract class JsThread extends HandlerThread {
    private static final String TAG = "JsThread";
    private static final AtomicInteger APP_IDS = new AtomicInteger();

    protected final Context context;
    protected Handler handler;

    /** The view the script draws in; null once the runtime is released. */
    protected RootView rootView;
    protected AppInfoParser appInfo;
    protected PageManager pageManager;
    /** The runtime's app id in the script (the script service reads an integer), one per runtime. */
    protected final int appId = APP_IDS.incrementAndGet();
    protected RuntimeLifecycleListener runtimeListener;
    /** The view's handler, told to go back (1) or of a menu press (3). */
    protected Handler pageHandler;
    /** The runtime session last recorded. */
    protected String runtimeSession;
    protected volatile boolean blocked;
    protected final ConditionVariable blockLock = new ConditionVariable(true);
    protected volatile boolean ignoreNullError;
    /** The messages dropped while the thread shuts down, sorted. */
    protected final List<Integer> ignoredWhats = Arrays.asList(2, 3, 6, 7, 9, 10, 13, 14, 15, 16, 22);

    /**
     * @param remote true when the script runs in the card script service rather than in this
     *               process, as CardJsThread's does
     */
    protected JsThread(Context context, boolean remote) {
        super(remote ? "RemoteJsThread" : "JsThread");
        this.context = context;
    }

    /**
     * Ties the runtime to a card view: its handler, the package's manifest, the view, the
     * listener of the runtime's life and the view's pages. The runtime attaches on this thread.
     */
    public void attach(Handler pageHandler, AppInfoParser appInfo, RootView rootView,
                       RuntimeLifecycleListener runtimeListener, PageManager pageManager) {
        this.pageHandler = pageHandler;
        this.appInfo = appInfo;
        this.rootView = rootView;
        this.runtimeListener = runtimeListener;
        this.pageManager = pageManager;
        handler.sendEmptyMessage(2);
    }

    public RootView getRootView() {
        return rootView;
    }

    public AppInfoParser getAppInfo() {
        return appInfo;
    }

    public void postExecuteScript(String script) {
        Message.obtain(handler, 3, script).sendToTarget();
    }

    public void postRecreatePage(Page page) {
        Message.obtain(handler, 7, page).sendToTarget();
    }

    /** Asks the page's script to refresh with the page's current parameters. */
    public void postRefreshPage(Page page) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageId", page.pageId);
        params.put("params", page.params);
        params.put("intent", page.intent);
        Message.obtain(handler, 16, new Pair<String, Object[]>("refreshPage", new Object[] {params}))
                .sendToTarget();
    }

    /** Calls a function of the script with the given arguments. */
    public void postCallFunction(String functionName, Object... args) {
        Message.obtain(handler, 16, new Pair<String, Object[]>(functionName, args)).sendToTarget();
    }

    public void postNotifyConfigurationChanged(String type) {
        Message.obtain(handler, 22, type).sendToTarget();
    }

    /**
     * The view's events of one batch; the listener is told when the runtime has taken them.
     */
    public void postFireEvent(int pageId, List<FireEvent> events, ComponentType.FinishListener listener) {
        postFireEvent(pageId, new ArrayList<EventInfo>(events), (EventBatcher.Callback) listener);
    }

    abstract void onBackPressPage(Page page);

    abstract void recreatePage(Page page);

    abstract void destroyPage(Page page);

    abstract void fireCallback(CallbackInfo callback);

    public abstract void postOrientationChange(Page page, Orientation orientation);

    public abstract void resetFirstShowState();

    public abstract void postChangeVisiblePage(Page page, boolean visible);

    public abstract void postDestroyPage(Page page);

    public abstract void loadPage(Page page);

    public abstract void postFoldCard(int pageId, boolean fold);

    public abstract void postFireEvent(EventInfo event);

    public abstract void postFireEvent(int pageId, List<EventInfo> events, EventBatcher.Callback callback);

    public abstract void postFireCallback(CallbackInfo callback);

    public abstract void block(long ms);

    public abstract void unblock();

    public abstract void shutdown(long timeout);

    public abstract void processV8Exception(Exception e);

    public abstract ExtensionManager getBridgeManager();

    public abstract RenderActionManager getRenderActionManager();

    /** Told when the runtime of a card view is created and when it is released. */
    public interface RuntimeLifecycleListener {
        void onRuntimeCreate();

        void onRuntimeDestroy();
    }

    /**
     * An event of the view for the script: the page, the element, the event's name, its values and
     * the element's attributes.
     */
    public static class EventInfo {
        public final int pageId;
        public final int elementId;
        public final String eventName;
        public final Map<String, Object> params;
        public final Map<String, Object> attributes;

        public EventInfo(int pageId, int elementId, String eventName, Map<String, Object> params,
                         Map<String, Object> attributes) {
            this.pageId = pageId;
            this.elementId = elementId;
            this.eventName = eventName;
            this.params = params;
            this.attributes = attributes;
        }
    }

    /**
     * The card view's name for EventInfo.
     */
    public static class FireEvent extends EventInfo {

        public FireEvent(int pageId, int ref, String event, Map<String, Object> args,
                         Map<String, Object> extraInfo) {
            super(pageId, ref, event, args, extraInfo);
        }
    }

    /**
     * The card view's name for CallbackInfo.
     */
    public static class FireCallback extends CallbackInfo {

        public FireCallback(int pageId, String callbackId, Object... params) {
            super(pageId, callbackId, params);
        }
    }

    /**
     * The thread's handler: messages its subclass does not take are logged.
     */
    protected static class BaseHandler extends Handler {

        protected BaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            CardLogger.warn(TAG, "unknown message " + msg.what);
        }
    }
}
