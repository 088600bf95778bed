/*
 * Holds the single process-wide NSR configuration: providers, the view factory, feature switches
 * and the per-key cache limit. A ConfigBuilder collects the values, and init runs the main-thread
 * check, copies them in and registers ActivityTracker for the application's activity lifecycle.
 * fillDefaults then replaces missing providers with no-op ones. Other classes read the public
 * fields directly through getInstance. isInitialized becomes true once an application is set, and
 * NsrFacade checks it before doing any work.
 */
package com.vivo.i.nsr;

import android.app.Application;

import com.vivo.i.model.PreloadItem;
import com.vivo.turbo.util.ActivityTracker;
import com.vivo.turbo.util.MainThreadChecker;
import com.vivo.turbo.util.NsrLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NsrConfiguration {

    public TokenProvider tokenProvider = null;
    public NsrInfoProvider infoProvider = null;
    public CacheMapProvider cacheMapProvider = null;
    public ViewFactory webViewFactory;
    public Application application;
    public EventListener2 eventListener = null;
    public PreloadListProvider listProvider;
    public boolean reuseEnabled;
    public boolean prerenderEnabled;
    public boolean nsrEnabled = false;
    /**
     * Upper bound on sessions per key in NsrCache.put; the default is 1.
     */
    public int maxPerType = 1;
    public boolean keepAlive = false;
    private boolean debugMode = false;

    /**
     * Private, so the holder's instance is the only one; the values set here match the builder's
     * defaults.
     */
    private NsrConfiguration() {
        tokenProvider = null;
        infoProvider = null;
        cacheMapProvider = null;
        eventListener = null;
        debugMode = false;
        reuseEnabled = true;
        prerenderEnabled = true;
        nsrEnabled = false;
        maxPerType = 1;
        keepAlive = false;
    }

    /**
     * The holder class is initialized on the first call, which Java class loading makes lazy and
     * thread safe.
     */
    public static NsrConfiguration getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only init sets application, so this stays false until init has run.
     */
    public boolean isInitialized() {
        boolean init = application != null;
        if (!init) {
            NsrLog.debug("TurboNsrConfiguration", "no init");
        }
        return init;
    }

    public boolean hasWebViewFactory() {
        return webViewFactory != null;
    }

    /**
     * The builder's application must be non-null, because lifecycle callbacks are registered on
     * it. Every field is overwritten, including ones left unset on the builder, so a later init
     * resets anything not given again.
     */
    public void init(ConfigBuilder builder) {
        MainThreadChecker.check();
        NsrLog.debug("TurboNsrConfiguration", "init");
        this.application = builder.application;
        this.tokenProvider = builder.tokenProvider;
        this.infoProvider = builder.infoProvider;
        this.cacheMapProvider = builder.cacheMapProvider;
        this.eventListener = builder.eventListener;
        this.debugMode = builder.debugMode;
        this.reuseEnabled = builder.reuseEnabled;
        this.webViewFactory = builder.webViewFactory;
        this.prerenderEnabled = builder.prerenderEnabled;
        this.listProvider = builder.listProvider;
        this.nsrEnabled = builder.nsrEnabled;
        this.maxPerType = builder.maxPerType;
        this.keepAlive = builder.keepAlive;
        this.application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // Runs last, so providers the builder left null get no-op implementations after the copy.
        this.fillDefaults();
    }

    public boolean isDebug() {
        return this.debugMode ? true : false;
    }

    /**
     * Fills each null provider with an implementation that returns empty strings, an empty map or
     * list, false, or null from getExtraInfo. The view factory is not filled: it stays null and
     * hasWebViewFactory reports false.
     */
    private void fillDefaults() {
        if (tokenProvider == null) {
            tokenProvider = new TokenProvider() {
                @Override
                public String getToken(boolean b) {
                    return "";
                }
            };
        }
        if (infoProvider == null) {
            infoProvider = new NsrInfoProvider() {
                @Override
                public String getBaseInfo() {
                    return "";
                }

                @Override
                public String buildInfo(HashMap<String, String> params) {
                    return "";
                }

                @Override
                public String getAppVersion() {
                    return "";
                }

                @Override
                public String getChannel() {
                    return "";
                }

                @Override
                public String getModel() {
                    return "";
                }

                @Override
                public String getOsVersion() {
                    return "";
                }

                @Override
                public String getRegion() {
                    return "";
                }

                @Override
                public String getLanguage() {
                    return "";
                }

                @Override
                public String getNetwork() {
                    return "";
                }

                @Override
                public boolean isDebugBuild() {
                    return false;
                }

                @Override
                public Map<String, String> getExtraInfo() {
                    return null;
                }
            };
        }

        if (cacheMapProvider == null) {
            cacheMapProvider = new CacheMapProvider() {
                @Override
                public HashMap<String, JsObjectBinder> getCacheMap()
                    throws Throwable {
                    return new HashMap<String, JsObjectBinder>();
                }
            };
        }

        if (eventListener == null) {
            eventListener = new EventListener2() {
                @Override
                public void onEvent(String event, String payload) {

                }
            };
        }

        // Only logged; hasWebViewFactory is what reports the missing factory.
        if (webViewFactory == null) {
            NsrLog.debug("TurboNsrConfiguration", "WebViewFactory not init , webview prepare force close");
        }

        if (listProvider == null) {
            listProvider = new PreloadListProvider() {
                @Override
                public ArrayList<PreloadItem> getPreloadList() {
                    return new ArrayList<>();
                }
            };
        }
    }

    /**
     * The flag is named refresh; the default implementation ignores it and returns an empty
     * string.
     */
    public interface TokenProvider {
        String getToken(boolean refresh) throws Throwable;
    }

    /**
     * Supplies base and device details as strings; the default instance returns empty strings,
     * false, and a null extra map.
     */
    public interface NsrInfoProvider {
        String getBaseInfo();

        String buildInfo(HashMap<String, String> params);

        String getAppVersion();

        String getChannel();

        boolean isDebugBuild();

        String getModel();

        String getNetwork();

        String getOsVersion();

        String getRegion();

        String getLanguage();

        Map<String, String> getExtraInfo();
    }

    /**
     * May throw; the default builds a new empty map on each call.
     */
    public interface CacheMapProvider {
        HashMap<String, JsObjectBinder> getCacheMap() throws Throwable;
    }

    /**
     * NsrFacade reads this list in prepareOnStart; the default returns a new empty list.
     */
    public interface PreloadListProvider {
        ArrayList<PreloadItem> getPreloadList();
    }

    /**
     * Receives named events with a payload; the default ignores them.
     */
    public interface EventListener2 {
        void onEvent(String type, String payload);
    }

    private static class InstanceHolder {
        static final NsrConfiguration instance = new NsrConfiguration();
    }

    /**
     * Collects values for init. Setters exist for the providers, view factory, prerender switch,
     * NSR switch, list provider and per-key limit, and the application comes through the
     * constructor. debugMode, reuseEnabled, keepAlive and eventListener keep the defaults shown.
     */
    public static class ConfigBuilder {
        private final Application application;
        private TokenProvider tokenProvider = null;
        private NsrInfoProvider infoProvider = null;
        private CacheMapProvider cacheMapProvider = null;
        private EventListener2 eventListener = null;
        private ViewFactory webViewFactory;
        private boolean debugMode = false;
        private boolean reuseEnabled = true;
        private boolean prerenderEnabled = true;
        private PreloadListProvider listProvider;
        private boolean nsrEnabled = false;
        private int maxPerType = 1;
        private boolean keepAlive = false;

        public ConfigBuilder(Application application) {
            this.application = application;
        }

        public ConfigBuilder setTokenProvider(TokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public ConfigBuilder setInfoProvider(NsrInfoProvider infoProvider) {
            this.infoProvider = infoProvider;
            return this;
        }

        public ConfigBuilder setCacheMapProvider(
            CacheMapProvider cacheMapProvider) {
            this.cacheMapProvider = cacheMapProvider;
            return this;
        }

        public ConfigBuilder setWebViewFactory(ViewFactory webViewFactory) {
            this.webViewFactory = webViewFactory;
            return this;
        }

        public ConfigBuilder setPrerenderEnabled(boolean prerenderEnabled) {
            this.prerenderEnabled = prerenderEnabled;
            return this;
        }

        public ConfigBuilder setNsrEnabled(boolean nsrEnabled) {
            this.nsrEnabled = nsrEnabled;
            return this;
        }

        /**
         * Becomes NsrConfiguration.maxPerType, the per-key session limit in NsrCache.
         */
        public ConfigBuilder setMaxPerType(int count) {
            this.maxPerType = count;
            return this;
        }

        public ConfigBuilder setListProvider(PreloadListProvider listProvider) {
            this.listProvider = listProvider;
            return this;
        }

    }
}
