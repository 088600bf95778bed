/*
 * Holds one tab's page path, label and two icon paths, read straight from a JSON object.
 */
package org.brivirel.webviewapp.info;

import org.json.JSONObject;

public class TabBarItem {

    private String pagePath;
    private String text;
    private String iconPath;
    private String selectedIconPath;

    public String getPagePath() {
        return pagePath;
    }

    public String getText() {
        return text;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    /**
     * js must be non-null. Each missing key becomes an empty string, never null.
     */
    public static TabBarItem parseTabBarItem(JSONObject js) {
        TabBarItem item = new TabBarItem();
        item.pagePath = js.optString("pagePath");
        item.iconPath = js.optString("iconPath");
        item.text = js.optString("text");
        item.selectedIconPath = js.optString("selectedIconPath");
        return item;
    }

}
