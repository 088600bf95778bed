/*
 * Represents one page of a web app: a numeric id, a path, and flags for keep-alive, loaded and
 * visible state. The page's HTML and packed-script paths are made by appending a suffix to the
 * path, and isHome compares the path with the app's entry page. The getMenuBar methods resolve
 * share settings for a given page path from AppInfo2, letting a non-empty PageConfig value for
 * that path override the global WindowConfig value where the method reads one. They return an
 * empty string rather than null whenever nothing is set or AppInfo2 is absent.
 */
package org.brivirel.webviewapp.page;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.render.IPage;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.PageConfig;
import org.brivirel.webviewapp.info.WindowConfig;

/**
 * Title:  WebPage.java
 */
public class WebPage implements IPage {

    /**
     * Shared by all instances; nextPageId increments it atomically, so ids handed out start at 1
     * and do not repeat across threads until the int wraps.
     */
    private static AtomicInteger pageIdCounter = new AtomicInteger(0);


    /**
     * Log tag for the missing-AppInfo2 errors below.
     */
    private final String tag = "Page";
    private int pageId;
    private String path;
    private boolean keepAlive = false;
    private boolean loaded = false;
    /**
     * Pages start visible and not loaded; callers change both only through the setters.
     */
    private boolean visible = true;
    /**
     * May be null; every lookup below checks it first and falls back to false or an empty string.
     */
    private AppInfo2 webAppInfo;
    private String query;

    /**
     * The constructor does not touch pageIdCounter; the id comes from the caller, for example from
     * nextPageId().
     */
    public WebPage(int pageId, String path, boolean keepAlive, AppInfo2 webAppInfo, String query) {
        this.pageId = pageId;
        this.path = path;
        this.keepAlive = keepAlive;
        this.webAppInfo = webAppInfo;
        this.query = query;
    }

    public static int nextPageId() {
        return pageIdCounter.incrementAndGet();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Exact, case-sensitive match: path "pages/index" is home only if the entry page path is
     * exactly "pages/index".
     */
    public boolean isHome() {
        if (webAppInfo == null) {
            return false;
        }
        return path.equals(webAppInfo.getEntryPagePath());
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public String getPath() {
        return path;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * Plain concatenation with no separator or extension check: "pages/index" gives
     * "pages/index.pack.js".
     */
    public String getPackJsPath() {
        return path + ".pack.js";
    }

    /**
     * Same suffixing as getPackJsPath, so "pages/index" gives "pages/index.html".
     */
    public String getHtmlPath() {
        return path + ".html";
    }

    /**
     * No global default here: only the PageConfig for pagePath can supply a value, and a missing
     * map, an unknown path or an empty value all give an empty string.
     */
    public String getMenuBarShareCurrentPage(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarShareCurrentPage WebAppInfo is null.");
            return "";
        } else {
            String shareCurrentPage = "";
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareCurrentPage();
                    if (!TextUtils.isEmpty(temp)) {
                        shareCurrentPage = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(shareCurrentPage)) {
                return "";
            }
            return shareCurrentPage;
        }
    }

    /**
     * Starts from the global share URL and takes the page value only if non-empty; with global
     * "a", a page value "" gives "a" and a page value "b" gives "b".
     */
    public String getMenuBarShareUrl(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarShareUrl WebAppInfo is null.");
            return "";
        } else {
            WindowConfig window = webAppInfo.getGlobal();
            String shareUrl = "";
            if (window != null) {
                shareUrl = window.getShareUrl();
            }
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareUrl();
                    if (!TextUtils.isEmpty(temp)) {
                        shareUrl = temp;
                    }
                }
            }
            // Needed because the global getter may have returned null; TextUtils.isEmpty treats
            // null and "" alike, so callers never receive null.
            if (TextUtils.isEmpty(shareUrl)) {
                return "";
            }
            return shareUrl;
        }
    }

    /**
     * Page-level only, like getMenuBarShareCurrentPage, with no global default.
     */
    public String getMenuBarShareParams(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarShareParams WebAppInfo is null.");
            return "";
        } else {
            String shareParams = "";
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareParams();
                    if (!TextUtils.isEmpty(temp)) {
                        shareParams = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(shareParams)) {
                return "";
            }
            return shareParams;
        }
    }

    /**
     * Reads the share title with the same global-then-page precedence as getMenuBarShareUrl.
     */
    public String getMenuBarTitle(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarTitle WebAppInfo is null.");
            return "";
        } else {
            WindowConfig window = webAppInfo.getGlobal();
            String title = "";
            if (window != null) {
                title = window.getShareTitle();
            }
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareTitle();
                    if (!TextUtils.isEmpty(temp)) {
                        title = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            return title;
        }
    }

    /**
     * Reads the share description with the same global-then-page precedence and empty-string
     * fallback.
     */
    public String getMenuBarDescription(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarDescription WebAppInfo is null.");
            return "";
        } else {
            WindowConfig window = webAppInfo.getGlobal();
            String description = "";
            if (window != null) {
                description = window.getShareDescription();
            }
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareDescription();
                    if (!TextUtils.isEmpty(temp)) {
                        description = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(description)) {
                return "";
            }
            return description;
        }
    }

    /**
     * Reads the share icon with the same global-then-page precedence as the other share getters.
     */
    public String getMenuBarImage(String pagePath) {
        if (webAppInfo == null) {
            Log.e(tag, "getMenuBarDescription WebAppInfo is null.");
            return "";
        } else {
            WindowConfig window = webAppInfo.getGlobal();
            String icon = "";
            if (window != null) {
                icon = window.getShareIcon();
            }
            Map<String, PageConfig> pageConfigMap = webAppInfo.getPageConfigs();
            if (pageConfigMap != null) {
                PageConfig pageConfig = pageConfigMap.get(pagePath);
                if (pageConfig != null) {
                    String temp = pageConfig.getShareIcon();
                    if (!TextUtils.isEmpty(temp)) {
                        icon = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(icon)) {
                return "";
            }
            return icon;
        }
    }
}
