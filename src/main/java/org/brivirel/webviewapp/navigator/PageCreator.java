/*
 * Builds the PageView for a web page and resolves each page's window settings from the app's
 * configuration. createPageView gets a WebViewWrapper from the hybrid manager's view manager. It
 * either acquires a host and gives it a URL to load, or pops a cached host and fills it with the
 * page's packed script off the main thread. It then inflates the layout, binds the host and styles
 * the navigation bar. The navigation getters share one pattern: start from a default, take the
 * global WindowConfig value, then let the PageConfig entry for the path override it.
 * getScreenOrientation maps the resolved orientation string to an ActivityInfo constant, with its
 * own rules on devices flagged as foldable.
 */
package org.brivirel.webviewapp.navigator;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;

import org.brivirel.source.AppSourceLoader;
import org.brivirel.source.AssetAppSource;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.PageConfig;
import org.brivirel.webviewapp.info.WindowConfig;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.view.PageHost;
import org.brivirel.webviewapp.view.WebViewWrapper;
import org.brivirel.webviewapp.view.PageView;

/**
 * Creator for pageview
 */
public class PageCreator {
    private static final String TAG = "PageCreator";
    /**
     * Read once when the class loads; it selects which orientation rules getScreenOrientation
     * applies.
     */
    private static boolean isLargeScreen = SystemPropertiesUtils.isFoldable();
    private WebHybridManager hybridManager;
    /**
     * Source of both the global and the per-path config that every getter reads; a null value
     * makes each getter return its default.
     */
    private AppInfo2 webAppInfo;

    public PageCreator(WebHybridManager hybridManager, AppInfo2 webAppInfo) {
        this.hybridManager = hybridManager;
        this.webAppInfo = webAppInfo;
    }

    /**
     * A loaded page always gets a freshly acquired host. Otherwise a cached host is reused only
     * when the page is not home, no navigation is in progress, the path is valid and the cache is
     * not empty. Any other case acquires a host and loads the page's server URL, or the 404 asset
     * for an invalid path. isValidPage is false whenever the page manager is null.
     */
    public PageView createPageView(Context context, WebPage info) {
        WebViewWrapper host;
        boolean isValidPage = hybridManager.getPageManager() != null && hybridManager.getPageManager().isValidPage(info.getPath());
        boolean isNavigating = hybridManager.getViewManager().isNavigating();
        boolean hasPreloadedPage = !hybridManager.getViewManager().isCacheEmpty();
        if (info.isLoaded()) {
            // Only this branch null-checks the host; initPageView receives it either way.
            host = hybridManager.getViewManager().acquireWebView();
            if (host != null) {
                host.evaluateJs("file:///android_asset/chimera/about/about.html");
            }
        } else {
            if (info.isHome() || isNavigating || !isValidPage || !hasPreloadedPage) {
                host = hybridManager.getViewManager().acquireWebView();
                if (isValidPage) {
                    host.clearHistory();
                    // The URL is the server prefix joined directly to the page's HTML path, with
                    // no separator added here.
                    host.evaluateJs(WebResourceHelper.quickAppServerPrefix + info.getHtmlPath());
                } else {
                    host.evaluateJs("file:///android_asset/page404/404.html");
                }
            } else {
                // hasPreloadedPage has already confirmed the cache is non-empty. This host's
                // content is filled asynchronously by loadPage, so the view can be returned before
                // updateStyle runs.
                host = hybridManager.getViewManager().popWebView();
                host.clearHistory();
                loadPage(host, info);
            }
        }
        // Inflated with no parent, so the root's XML layout params are not applied until the
        // caller attaches the view.
        PageView view = (PageView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pageview, null);
        view.initPageView(hybridManager, info, host);
        // isValidPage is passed on so that an invalid path shows the app name as its title.
        setupNavigationBar(view, isValidPage);
        return view;
    }

    /**
     * Reads the page's packed JS from the app package on a pool thread and hands the text to
     * host.updateStyle on the main thread. A null page is logged and skipped. A null load result
     * is logged and leaves the host unchanged.
     */
    private void loadPage(final PageHost host, final WebPage info) {
        if (info == null) {
            Log.d(TAG, "loadPage failed,page is null!");
            return;
        }

        // THREAD_POOL_EXECUTOR lets several page loads run in parallel instead of queueing on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AssetAppSource source = new AssetAppSource(hybridManager.getActivity(),
                        webAppInfo.getPackagePath(), info.getPackJsPath());
                String result = AppSourceLoader.getInstance().load(source);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onLoaded(result);
            }

            protected void onLoaded(String result) {
                if (result == null) {
                    Log.e(TAG, "result null");
                } else {
                    host.updateStyle(info.getHtmlPath(), result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupNavigationBar(PageView view, boolean isValidPage) {
        String path = view.getPage().getPath();
        view.setNavigationStyle(getNavigationStyle(path));
        view.setNavigationTitle(getPageTitle(path, isValidPage));
        view.setNavigationBackgroundColor(getNavigationBackgroundColor(path), Color.WHITE, null);
        view.setNavigationTextStyle(getNavigationTextStyle(view, path));
    }

    /**
     * Returns an empty string without app info and the app name for an invalid path. Otherwise the
     * global title applies, overridden by a non-empty page title. Example: global "Home" with page
     * "" gives "Home"; page "Cart" gives "Cart".
     */
    private String getPageTitle(String path, boolean isValidPage) {
        String title = "";
        if (webAppInfo == null) {
            Log.d(TAG, "getPageTitle WebAppInfo is null.");
            return "";
        }

        if (!isValidPage) {
            return webAppInfo.getName();
        }

        // global config
        WindowConfig globalWindowConfig = webAppInfo.getGlobal();
        if (globalWindowConfig != null) {
            title = globalWindowConfig.getNavigationBarTitleText();
        }

        // page config
        Map<String, PageConfig> pageConfigs = webAppInfo.getPageConfigs();
        if (pageConfigs != null) {
            PageConfig pageConfig = pageConfigs.get(path);
            if (pageConfig != null) {
                String pageTitle = pageConfig.getNavigationBarTitleText();
                if (!TextUtils.isEmpty(pageTitle)) {
                    title = pageTitle;
                }
            }
        }

        return title;
    }

    /**
     * Unlike the string getters, the page color replaces the global one whenever a page entry
     * exists, since an int has no empty value to skip. The opaque black default applies only when
     * neither config is present.
     */
    private int getNavigationBackgroundColor(String path) {
        int colorInt = 0xff000000;
        if (webAppInfo == null) {
            Log.d(TAG, "getNavigationBackgroundColor WebAppInfo is null.");
            return colorInt;
        }

        // global config
        WindowConfig globalWindowConfig = webAppInfo.getGlobal();
        if (globalWindowConfig != null) {
            colorInt = globalWindowConfig.getNavigationBarBackgroundColor();
        }

        // page config
        Map<String, PageConfig> pageConfigs = webAppInfo.getPageConfigs();
        if (pageConfigs != null) {
            PageConfig pageConfig = pageConfigs.get(path);
            if (pageConfig != null) {
                colorInt = pageConfig.getNavigationBarBackgroundColor();
            }
        }

        return colorInt;
    }

    private String getNavigationTextStyle(PageView view, String path) {
        String style = "";
        if (webAppInfo == null) {
            Log.d(TAG, "getNavigationTextStyle WebAppInfo is null.");
            return style;
        }

        // global config
        WindowConfig globalWindowConfig = webAppInfo.getGlobal();
        if (globalWindowConfig != null) {
            style = globalWindowConfig.getNavigationBarTextStyle();
        }

        // page config
        Map<String, PageConfig> pageConfigs = webAppInfo.getPageConfigs();
        if (pageConfigs != null) {
            PageConfig pageConfig = pageConfigs.get(path);
            if (pageConfig != null) {
                String pageStyle = pageConfig.getNavigationBarTextStyle();
                if (!TextUtils.isEmpty(pageStyle)) {
                    style = pageStyle;
                }
            }
        }

        // A loaded page forces the text style to "black", overriding both configs.
        final WebPage page = view != null ? view.getPage() : null;
        if (page != null && page.isLoaded()) {
            style = "black";
        }

        return style;
    }

    /**
     * Same precedence as the title: an empty default, then the global style, then a non-empty page
     * style.
     */
    private String getNavigationStyle(String path) {
        String navigationStyle = "";
        if (webAppInfo == null) {
            Log.d(TAG, "getNavigationStyle WebAppInfo is null.");
            return navigationStyle;
        }

        // global config
        WindowConfig globalWindowConfig = webAppInfo.getGlobal();
        if (globalWindowConfig != null) {
            navigationStyle = globalWindowConfig.getNavigationStyle();
        }

        // page config
        Map<String, PageConfig> pageConfigs = webAppInfo.getPageConfigs();
        if (pageConfigs != null) {
            PageConfig pageConfig = pageConfigs.get(path);
            if (pageConfig != null) {
                String pageNavigationStyle = pageConfig.getNavigationStyle();
                if (!TextUtils.isEmpty(pageNavigationStyle)) {
                    navigationStyle = pageNavigationStyle;
                }
            }
        }

        return navigationStyle;
    }

    /**
     * The page orientation is read first. On foldable devices the global value is never consulted.
     * An empty page value becomes "portrait" when the context reports an extreme aspect ratio, and
     * "unspecified" otherwise. On other devices an empty page value falls back to the global one.
     * Example: foldable, no page setting, normal ratio gives "unspecified", which returns
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public int getScreenOrientation(String path) {
        if (webAppInfo == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        String screenOrientation = "";

        Map<String, PageConfig> pageConfigs = webAppInfo.getPageConfigs();
        if (pageConfigs != null) {
            // page config
            PageConfig pageConfig = pageConfigs.get(path);
            if (pageConfig != null) {
                String pageOrientation = pageConfig.getPageOrientation();
                if (!TextUtils.isEmpty(pageOrientation)) {
                    screenOrientation = pageOrientation;
                }
            }
        }

        if (isLargeScreen) {
            // Each link of the context chain is null-checked before the aspect-ratio query; if any
            // link is missing, the empty value later becomes "unspecified".
            if (hybridManager != null && hybridManager.getApplicationContext() != null && hybridManager.getApplicationContext().getContext() != null && SystemPropertiesUtils.isExtremeAspectRatio(hybridManager.getApplicationContext().getContext()) && TextUtils.isEmpty(screenOrientation)) {
                screenOrientation = "portrait";
            }

            if (TextUtils.isEmpty(screenOrientation)) {
                screenOrientation = "unspecified";
            }
        } else {
            // global config
            WindowConfig globalWindowConfig = webAppInfo.getGlobal();
            if (globalWindowConfig != null && TextUtils.isEmpty(screenOrientation)) {
                screenOrientation = globalWindowConfig.getPageOrientation();
            }
        }

        int result = -1;
        // Unrecognised strings, including the empty string, leave result at -1.
        switch (screenOrientation) {
            case "auto":
                result = 0;
                break;
            case "landscape":
                result = 1;
                break;
            case "portrait":
                result = 3;
                break;
            case "unspecified":
                result = 2;
                break;
        }

        // -1 and "portrait" both reach the default, so any unknown value yields portrait; "auto"
        // maps to SCREEN_ORIENTATION_USER.
        switch (result) {
            case 0:
                return ActivityInfo.SCREEN_ORIENTATION_USER;
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
