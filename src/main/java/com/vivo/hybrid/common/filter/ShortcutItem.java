/*
 * Parses one shortcut group (id, frequency, name, package list) from JSON and returns the group's
 * frequency for a package found in its list.
 */
package com.vivo.hybrid.common.filter;

import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shortcut 组信息
 */
public class ShortcutItem {

    public static String TAG = "ShortcutItem";
    public static String GROUP_ID_KEY = "groupId";
    public static String FREQUENCY_KEY = "frequency";
    public static String GROUP_NAME_KEY = "groupName";
    public static String PACKAGE_NAME_LIST_KEY = "packageNameList";
    /**
     * Returned by getWhitelistCount when the package is null, the list is missing, or no entry
     * equals the package.
     */
    public static int DEFAULT_COUNT = -1;

    public int groupId;
    public int frequency;
    public String groupName;
    public JSONArray packageNameList;

    public static ShortcutItem parse(JSONObject jsonObject) {
        final ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.groupId = jsonObject.optInt(ShortcutItem.GROUP_ID_KEY);
        // The opt getters turn missing keys into 0, an empty string or a null array.
        shortcutItem.frequency = jsonObject.optInt(ShortcutItem.FREQUENCY_KEY);
        shortcutItem.groupName = jsonObject.optString(ShortcutItem.GROUP_NAME_KEY);
        shortcutItem.packageNameList = jsonObject.optJSONArray(ShortcutItem.PACKAGE_NAME_LIST_KEY);
        return shortcutItem;
    }

    /**
     * Linear scan in which the first equal entry returns the group's frequency. An entry that
     * getString cannot read is logged and skipped, and the scan continues.
     */
    public int getWhitelistCount(String packageName) {
        if (packageName != null && packageNameList != null) {
            for (int i = 0; i < packageNameList.length(); i++) {
                try {
                    if (packageName.equals(packageNameList.getString(i))) {
                        return frequency;
                    }
                } catch (JSONException e) {
                    Logger.d(TAG, "getWhitelistCount fail,JSONException: ", e);
                }
            }
        }
        return DEFAULT_COUNT;
    }
}
