/*
 * Builds per-page display settings by laying each page's JSON over the app-wide WindowConfig. The
 * two public parsers walk a JSON object whose keys are page paths. They differ only in where a
 * page's settings sit: under a nested "info" object, or directly in the page object. Both pass
 * each page's object to parsePageConfig, which takes a value from the page when it is present and
 * otherwise from the WindowConfig, except for a few keys with fixed defaults. The returned map is
 * keyed by the raw path strings.
 */
package org.brivirel.webviewapp.info;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.common.utils.ColorParser;
import org.json.JSONObject;

public class PageConfig {
    /**
     * Read once when the class is loaded, so every page parsed afterwards in the process sees the
     * same value.
     */
    private static boolean foldable = SystemPropertiesUtils.isFoldable();
    private int navigationBarBackgroundColor;
    private String navigationBarTextStyle;
    private String navigationBarTitleText;
    private String navigationStyle;
    private int backgroundColor;
    private String backgroundTextStyle;
    private boolean enablePullDownRefresh;
    private int onReachBottomDistance;
    private String pageOrientation;
    private boolean disableScroll;
    private boolean disableSwipeBack;
    private String shareTitle;
    private String shareDescription;
    private String shareIcon;
    private boolean shareCurrentPage;
    private String shareUrl;
    private String shareParams;

    public int getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }

    public String getNavigationStyle() {
        return navigationStyle;
    }

    public boolean isEnablePullDownRefresh() {
        return enablePullDownRefresh;
    }

    public String getPageOrientation() {
        return pageOrientation;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public String getShareDescription() {
        return this.shareDescription;
    }

    public String getShareIcon() {
        return this.shareIcon;
    }

    /**
     * Returns the flag as the text "true" or "false", the same form WindowConfig uses, which
     * parsePageConfig turns back into a boolean with "true".equals.
     */
    public String getShareCurrentPage() {
        return this.shareCurrentPage ? "true" : "false";
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getShareParams() {
        return this.shareParams;
    }

    /**
     * Expects each value to be an object holding an "info" object. A value that is not an object,
     * or that lacks "info", still gets an entry built from an empty object, so every key in js
     * appears in the result with the global defaults. A null js gives an empty map.
     */
    public static Map<String, PageConfig> parsePageConfigs(JSONObject js, WindowConfig global) {
        Map<String, PageConfig> pageConfigs = new HashMap<>();
        if (js != null) {
            Iterator<String> it = js.keys();
            if (it != null) {
                while (it.hasNext()) {
                    String path = it.next();
                    JSONObject pageJson = js.optJSONObject(path);
                    JSONObject infoObj = null;
                    if (pageJson != null) {
                        infoObj = pageJson.optJSONObject("info");
                    }
                    if (infoObj == null) {
                        infoObj = new JSONObject();
                    }
                    PageConfig config = parsePageConfig(infoObj, global);
                    pageConfigs.put(path, config);
                }
            }
        }
        return pageConfigs;
    }

    /**
     * Same walk as parsePageConfigs, but a page's settings are read straight from its object with
     * no "info" level. A value that is not an object again yields a config made entirely of global
     * defaults.
     */
    public static Map<String, PageConfig> parseDefaultPageConfigs(JSONObject js, WindowConfig global) {
        Map<String, PageConfig> pageConfigs = new HashMap<>();
        if (js != null) {
            Iterator<String> it = js.keys();
            if (it != null) {
                while (it.hasNext()) {
                    String path = it.next();
                    JSONObject pageJson = js.optJSONObject(path);
                    JSONObject infoObj = null;
                    if (pageJson == null) {
                        infoObj = new JSONObject();
                    } else {
                        infoObj = pageJson;
                    }
                    PageConfig config = parsePageConfig(infoObj, global);
                    pageConfigs.put(path, config);
                }
            }
        }
        return pageConfigs;
    }

    /**
     * global must be non-null because every default is read from it;
     * WindowConfig.parseWindowConfig always returns an object, so configs built by WebAppInfo meet
     * this.
     */
    private static PageConfig parsePageConfig(JSONObject js, WindowConfig global) {
        PageConfig pageConfig = new PageConfig();
        // Colors fall back to the global int when the key is missing or holds an empty string.
        pageConfig.navigationBarBackgroundColor = parseColor(js, "navigationBarBackgroundColor", global.getNavigationBarBackgroundColor());
        pageConfig.backgroundColor = parseColor(js, "backgroundColor", global.getBackgroundColor());
        pageConfig.navigationBarTextStyle = js.optString("navigationBarTextStyle", global.getNavigationBarTextStyle());
        pageConfig.navigationBarTitleText = js.optString("navigationBarTitleText", global.getNavigationBarTitleText());
        pageConfig.navigationStyle = js.optString("navigationStyle", global.getNavigationStyle());
        pageConfig.backgroundTextStyle = js.optString("backgroundTextStyle", global.getBackgroundTextStyle());
        // foldable devices do not inherit the global page orientation
        pageConfig.pageOrientation = js.optString("pageOrientation", foldable ? "" : global.getPageOrientation());
        pageConfig.enablePullDownRefresh = js.optBoolean("enablePullDownRefresh", global.isEnablePullDownRefresh());
        pageConfig.onReachBottomDistance = js.optInt("onReachBottomDistance", global.getOnReachBottomDistance());
        // These two flags default to false rather than to a global value, because WindowConfig has
        // no such settings.
        pageConfig.disableScroll = js.optBoolean("disableScroll", false);
        pageConfig.disableSwipeBack = js.optBoolean("disableSwipeBack", false);
        // Without a page-level "menuBarData" object, every share value is copied from global. With
        // one, each missing key still falls back to global, except shareParams, which is never
        // taken from global and defaults to "".
        JSONObject menuBarJson = js.optJSONObject("menuBarData");
        if (menuBarJson != null) {
            pageConfig.shareTitle = menuBarJson.optString("shareTitle", global.getShareTitle());
            pageConfig.shareDescription = menuBarJson.optString("shareDescription", global.getShareDescription());
            pageConfig.shareIcon = menuBarJson.optString("shareIcon", global.getShareIcon());
            // The global flag comes back as "true" or "false" text, so it is turned into a boolean
            // here before it serves as the default.
            pageConfig.shareCurrentPage = menuBarJson.optBoolean("shareCurrentPage", "true".equals(global.getShareCurrentPage()));
            pageConfig.shareUrl = menuBarJson.optString("shareUrl", global.getShareUrl());
            pageConfig.shareParams = menuBarJson.optString("shareParams", "");

        } else {
            pageConfig.shareTitle = global.getShareTitle();
            pageConfig.shareDescription = global.getShareDescription();
            pageConfig.shareIcon = global.getShareIcon();
            pageConfig.shareUrl = global.getShareUrl();
            pageConfig.shareParams = "";
            pageConfig.shareCurrentPage = "true".equals(global.getShareCurrentPage());
        }
        return pageConfig;

    }

    /**
     * An empty string counts as absent. For example, "backgroundColor": "" keeps defColor, while
     * any non-empty text is passed to ColorParser.parse.
     */
    private static int parseColor(JSONObject js, String key, int defColor) {
        String colorStr = js.optString(key);
        return !TextUtils.isEmpty(colorStr) ? ColorParser.parse(colorStr) : defColor;
    }
}
