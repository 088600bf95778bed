/*
 * Holds one quick-app search result row: the app name and package given to the constructor,
 * optional title and subtitle text, and a layout type that getLayoutRes turns into the row's
 * layout resource.
 */
package org.dornetor.vivo.main.activity;

import org.dornetor.vivo.R;

/**
 * 快应用搜索列表条目
 */
public class RpkItemLayout {
    private static final String RECOMMEND_TYPE = "0";
    private static final String HOT_TYPE = "1";
    private static final String TOP_TYPE = "2";

    /**
     * Layout type codes read by getLayoutRes; every new instance starts at TOP_LAYOUT_TYPE until
     * setLayoutType changes it.
     */
    private static final int TOP_LAYOUT_TYPE = 0;
    private static final int RECOMMEND_LAYOUT_TYPE = 1;

    private String packageName;
    private String appName;
    private int layoutType = TOP_LAYOUT_TYPE;
    private String title;
    private String subtitle;

    public RpkItemLayout(String appName, String packageName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Accepts any int. Values other than 0 and 1 are not rejected here and fall back to the
     * regular row layout in getLayoutRes.
     */
    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    public static String mapTitle(String category) {
        if (RECOMMEND_TYPE.equals(category)) {
            return "";
        } else if (HOT_TYPE.equals(category)) {
            return "";
        } else if (TOP_TYPE.equals(category)) {
            return "";
        }
        return "";
    }

    public static String mapSubtitle(String category) {
        if (RECOMMEND_TYPE.equals(category)) {
            return "";
        } else if (HOT_TYPE.equals(category)) {
            return "";
        } else if (TOP_TYPE.equals(category)) {
            return "";
        }
        return "";
    }

    /**
     * Chooses the layout by type: 0 gives the regular search row, 1 gives the recommendation row,
     * and any other value, e.g. 5, also gives the regular row.
     */
    public Integer getLayoutRes() {
        if (layoutType == TOP_LAYOUT_TYPE) {
            return R.layout.dornetor_quick_app_search_rpk_item;
        }
        if (layoutType == RECOMMEND_LAYOUT_TYPE) {
            return R.layout.dornetor_quick_app_search_recommend_rpk_item;
        }
        return R.layout.dornetor_quick_app_search_rpk_item;
    }
}
