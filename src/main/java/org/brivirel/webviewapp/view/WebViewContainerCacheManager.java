/*
 * Keeps a deque of ready WebViewWrapper containers, each already loaded for the package and its
 * template, so a page can take one with popWebView instead of building one. Refilling is lazy:
 * popWebView calls schedulePreload, which, when the app is preloadable, registers an IdleHandler
 * on the main looper that runs createCache once when the main thread is idle and tops the cache up
 * to two. A static FirstScreenLoader can hold one blank QaWebView made before any manager exists,
 * and createWebView uses it first. destroy stops further refills and destroys whatever is still
 * cached.
 */
package org.brivirel.webviewapp.view;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.host.QaWebViewFactory;
import org.brivirel.webviewapp.info.AppInfo2;

public class WebViewContainerCacheManager {
    private static String logTag = "WebViewContainerCacheManager";
    /**
     * Static, so one preloaded view is shared by every manager in the process.
     */
    private static FirstScreenLoader firstScreenLoader = new FirstScreenLoader();
    private Deque<WebViewWrapper> cache = new ArrayDeque<WebViewWrapper>();
    /**
     * Set only through updatePreloadable; while false, schedulePreload does nothing and the cache
     * is never refilled.
     */
    private boolean preloadable = false;

    /**
     * One shared instance, so destroy removes the same handler that schedulePreload added.
     */
    private IdleCacheCreator idleHandler = new IdleCacheCreator();

    private Handler handler;

    private WebHybridManager hybridManager;
    /**
     * When non-null this package is used instead of the one from the manager's AppInfo.
     */
    private String previewPkg;

    // 为 true 时跳过预加载webview
    private boolean destroyed = false;
    /**
     * Set when a container is handed out for a page and cleared when that page reports it is
     * mounted; while set, new pages do not take a preloaded container.
     */
    private boolean navigating = false;

    class IdleCacheCreator implements MessageQueue.IdleHandler {

        @Override
        public boolean queueIdle() {
            createCache();
            // Returning false removes the handler after one run, so each registration refills at
            // most once.
            return false;
        }

    }

    public WebViewContainerCacheManager(WebHybridManager hybridManager, String previewPkg) {
        Log.d(logTag, "create cache manager with previewPkg " + previewPkg);
        this.handler = new Handler(Looper.getMainLooper());
        this.hybridManager = hybridManager;
        this.previewPkg = previewPkg;
    }

    private String resolvePackageName() {
        return previewPkg == null ? this.hybridManager.getAppInfo().getPackage() : previewPkg;
    }

    public void updatePreloadable(AppInfo2 info) {
        preloadable = info.isPreloadable();
    }

    public boolean isPreloadable() {
        return preloadable;
    }

    public void createCache() {
        // Web views must be built on the main thread; calling from elsewhere fails fast instead of
        // creating them.
        if (!ThreadUtils2.isMainThread()) {
            throw new IllegalThreadStateException("webview should be created in main thread");
        }

        String pkg = resolvePackageName();

        if (pkg == null) {
            Log.e(logTag, "Skip createCache: pkg is not known yet");
            return;
        }

        if (destroyed) {
            Log.e(logTag, "Skip createCache: cache manager destroyed");
            return;
        }

        // Fills up to two: size 0 adds two containers, size 1 adds one, size 2 or more adds none.
        if (cache.size() < 2) {
            int count = 2 - cache.size();
            Log.i(logTag, "createCache: " + count + " new webview container");
            for (int i = 0; i < count; i++) {
                addToCache(hybridManager, pkg);
            }
        }
    }

    private void loadTemplate(WebViewWrapper container) {
        Log.i(logTag, "loadTemplate " + container.hashCode());
        container.evaluateJs(WebResourceHelper.quickAppServerPrefix + "template.html");

    }

    private WebViewWrapper createWebView(WebHybridManager hybridManager, String pkg) {
        QaWebViewFactory webViewProvider = ProviderManager
                .getDefault().getProvider("webview");
        if (webViewProvider == null) {
            throw new RuntimeException("WebviewProvider is null when caching");
        }

        QaWebView webview;

        // At most one preloaded view exists, so only the first container built after
        // preloadFirstScreen reuses it; the rest come from the provider.
        webview = firstScreenLoader.poll();
        if (webview != null) {
            Log.i(logTag, "cacheOne: use preload webview");
        } else {
            webview = webViewProvider.createWebView();
        }

        WebViewWrapper container = new WebViewWrapper(hybridManager, webview);
        // The package name, not a page path, is what the new container loads.
        container.loadUrl(pkg);
        return container;
    }

    public WebViewWrapper acquireWebView() {
        // Builds a fresh container and skips the cache, but still marks a navigation as in
        // progress until onMounted.
        navigating = true;
        return createWebView(hybridManager, resolvePackageName());
    }

    public boolean isNavigating() {
        return navigating;
    }

    /** The page last handed a container has mounted. */
    public void onMounted() {
        navigating = false;
    }

    public void addToCache(WebHybridManager hybridManager, String pkg) {
        final WebViewWrapper container = createWebView(hybridManager, pkg);
        if (container != null) {
            Log.i(logTag, "cacheOne: " + container.hashCode());
            // Added at the tail and popped from the head, so the oldest container is handed out
            // first.
            cache.addLast(container);
            loadTemplate(container);
        }

    }

    public static void preloadFirstScreen() {
        firstScreenLoader.preload();
    }

    public static class FirstScreenLoader {
        private Deque<QaWebView> preloadedViews = new ArrayDeque<>();

        public void preload() {
            Log.i(logTag, "FirstScreenLoader preload");
            QaWebViewFactory webViewProvider = ProviderManager
                    .getDefault().getProvider("webview");

            if (webViewProvider == null) {
                return;
            }

            // Caps the preloaded views at one; repeated calls do nothing until poll has taken it.
            if (preloadedViews.size() < 1) {
                QaWebView view = webViewProvider.createWebView();
                view.loadUrl("about:blank");
                preloadedViews.add(view);

            }
        }

        public QaWebView poll() {
            if (preloadedViews.size() > 0) {
                return preloadedViews.pop();
            }
            return null;
        }
    }

    public boolean isCacheEmpty() {
        return cache.size() < 1;
    }

    public WebViewWrapper popWebView() {
        Log.i(logTag, "pop: there's " + cache.size() + " in cache");

        // The refill is scheduled before the empty check, so even a pop that returns null triggers
        // a refill when preloadable.
        schedulePreload();

        if (!isCacheEmpty()) {
            navigating = true;
            return cache.pop();
        }

        Log.e(logTag, "pop: caches empty");
        return null;
    }

    public void destroy() {
        Log.i(logTag, "destroy");
        destroyed = true;

        // Looper.myQueue() is the calling thread's queue, so removal is posted to the main handler
        // to reach the queue that schedulePreload registered on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        });

        // Only containers still cached are destroyed; ones already handed out are left to their
        // pages.
        for (WebViewWrapper container : cache) {
            container.getWebview().onQaWebViewDestroy();
        }

        cache.clear();
    }

    public void schedulePreload() {
        if (!preloadable) {
            Log.i(logTag, "Not Preloadable try to Schedule Create Cache");

            return;
        }

        Log.i(logTag, "Schedule Create Cache");

        // Registration is posted to the main looper so createCache, which requires the main
        // thread, runs there when idle.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(idleHandler);
            }
        });
    }

}
