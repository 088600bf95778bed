/*
 * Parses the "window" object inside the global JSON into the app-wide display and share defaults
 * that PageConfig falls back on. A null input, or one without a "window" object, is parsed as an
 * empty object. In that case every value takes the fixed default given in its line, and the result
 * is never null.
 */
package org.brivirel.webviewapp.info;

import android.text.TextUtils;

import org.brivirel.common.utils.ColorParser;
import org.json.JSONObject;

public class WindowConfig {
    private int navigationBarBackgroundColor;
    private String navigationBarTextStyle;
    private String navigationBarTitleText;
    private String navigationStyle;
    private int backgroundColor;
    private String backgroundTextStyle;
    private boolean enablePullDownRefresh;
    private int onReachBottomDistance;
    private String pageOrientation;
    private String menuBarStyle;
    private String shareTitle;
    private String shareDescription;
    private String shareIcon;
    private boolean shareCurrentPage;
    private String shareUrl;

    public int getNavigationBarBackgroundColor() {
        return this.navigationBarBackgroundColor;
    }

    public String getNavigationBarTextStyle() {
        return this.navigationBarTextStyle;
    }

    public String getNavigationBarTitleText() {
        return this.navigationBarTitleText;
    }

    public String getNavigationStyle() {
        return this.navigationStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundTextStyle() {
        return backgroundTextStyle;
    }

    public boolean isEnablePullDownRefresh() {
        return enablePullDownRefresh;
    }

    public int getOnReachBottomDistance() {
        return onReachBottomDistance;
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
     * Returns the flag as "true" or "false" text, which PageConfig turns back into a boolean with
     * "true".equals.
     */
    public String getShareCurrentPage() {
        return this.shareCurrentPage ? "true" : "false";
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public static WindowConfig parseWindowConfig(JSONObject js) {
        WindowConfig windowConfig = new WindowConfig();
        JSONObject windowJson;
        if ((js == null) || js.optJSONObject("window") == null) {
            windowJson = new JSONObject();
        } else {
            windowJson = js.optJSONObject("window");
        }
        // Color defaults are hex strings parsed by ColorParser; an empty string is treated the
        // same as a missing key.
        windowConfig.navigationBarBackgroundColor = resolveColor(windowJson, "navigationBarBackgroundColor", "#ff000000");
        windowConfig.backgroundColor = resolveColor(windowJson, "backgroundColor", "#ffffffff");
        windowConfig.navigationBarTextStyle = windowJson.optString("navigationBarTextStyle", "white");
        // No default is given here, so a missing title becomes "" rather than null.
        windowConfig.navigationBarTitleText = windowJson.optString("navigationBarTitleText");
        windowConfig.navigationStyle = windowJson.optString("navigationStyle", "default");
        windowConfig.backgroundTextStyle = windowJson.optString("backgroundTextStyle", "dark");
        windowConfig.pageOrientation = windowJson.optString("pageOrientation", "portrait");
        windowConfig.enablePullDownRefresh = windowJson.optBoolean("enablePullDownRefresh", false);
        windowConfig.onReachBottomDistance = windowJson.optInt("onReachBottomDistance", 50);
        // Share values are set only when "menuBarData" is an object. Otherwise the share strings
        // and menuBarStyle stay null and shareCurrentPage stays false, and PageConfig copies those
        // values into pages that set nothing of their own.
        JSONObject menuBarJson = windowJson.optJSONObject("menuBarData");
        if (menuBarJson != null) {
            windowConfig.menuBarStyle = menuBarJson.optString("menuBarStyle", "dark");
            // Missing share text keys become null here, while a missing shareUrl becomes "".
            windowConfig.shareTitle = menuBarJson.optString("shareTitle", null);
            windowConfig.shareDescription = menuBarJson.optString("shareDescription", null);
            windowConfig.shareIcon = menuBarJson.optString("shareIcon", null);
            windowConfig.shareUrl = menuBarJson.optString("shareUrl", "");
            windowConfig.shareCurrentPage = menuBarJson.optBoolean("shareCurrentPage", false);
        }
        return windowConfig;

    }

    /**
     * A missing or empty key falls back to parsing defaultColorStr, so the result always comes
     * from ColorParser.
     */
    private static int resolveColor(JSONObject js, String key, String defaultColorStr) {
        String colorStr = js.optString(key);
        if (!TextUtils.isEmpty(colorStr)) {
            return ColorParser.parse(colorStr);
        }
        return ColorParser.parse(defaultColorStr);
    }
}
