/*
 * Parses the tab bar JSON into three color ints, a border style, position and custom flags, and an
 * ordered list of TabBarItem. A null input is replaced by an empty object, so every value then
 * comes from the static defaults and the list is empty but not null. The colors are stored as ints
 * produced by ColorParser.
 */
package org.brivirel.webviewapp.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.common.utils.ColorParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabBar2 {
    /**
     * These default strings are used when a key is missing or empty, and resolveColor parses them
     * again on each call.
     */
    private static String defaultColor = "#ff000000";
    private static String defaultSelectedColor = "#ffffffff";
    private static String defaultBackgroundColor = "#ff555555";
    private static String defaultBorderStyle = "black";
    private int color;
    private int selectedColor;
    private int backgroundColor;
    private String borderStyle;
    private String position;
    private boolean custom;
    private List<TabBarItem> list;

    public int getColor() {
        return this.color;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getBorderStyle() {
        return this.borderStyle;
    }

    public List<TabBarItem> getList() {
        return this.list;
    }

    public static TabBar2 parseTabBar(JSONObject js) {
        JSONObject jsonObject = js;
        TabBar2 tabBar = new TabBar2();
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        tabBar.color = parseColor(jsonObject);
        tabBar.selectedColor = parseSelectedColor(jsonObject);
        tabBar.backgroundColor = parseBackgroundColor(jsonObject);
        tabBar.borderStyle = parseBorderStyle(jsonObject);
        tabBar.position = jsonObject.optString("position", "bottom");
        tabBar.custom = jsonObject.optBoolean("custom", false);
        List<TabBarItem> list = new ArrayList<>();
        // Array entries that are not JSON objects are skipped, so the list can be shorter than the
        // array. For example, ["x", {...}] yields a single item.
        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(TabBarItem.parseTabBarItem(item));
                }
            }
        }
        tabBar.list = list;
        return tabBar;
    }

    /**
     * An empty string counts as absent, so "color": "" yields the default instead of parsing "".
     */
    private static int resolveColor(JSONObject js, String key, String defaultColorStr) {
        String colorStr = js.optString(key);
        if (!TextUtils.isEmpty(colorStr)) {
            return ColorParser.parse(colorStr);
        }
        return ColorParser.parse(defaultColorStr);
    }

    /**
     * These public helpers expect a non-null object; parseTabBar ensures one by swapping null for
     * an empty object.
     */
    public static int parseColor(JSONObject js) {
        return resolveColor(js, "color", defaultColor);
    }

    public static int parseSelectedColor(JSONObject js) {
        return resolveColor(js, "selectedColor", defaultSelectedColor);
    }

    public static int parseBackgroundColor(JSONObject js) {
        return resolveColor(js, "backgroundColor", defaultBackgroundColor);
    }

    /**
     * Unlike the colors, an empty "borderStyle" string is kept as it is; only a missing key gives
     * "black".
     */
    public static String parseBorderStyle(JSONObject js) {
        return js.optString("borderStyle", defaultBorderStyle);
    }


}
