/*
 * Keeps a process-wide registry of string values with per-key ids, and matches configuration JSON
 * against virtual DOM change actions to pick out values for behavior collection. put and putObject
 * store a value and an id under one key in two parallel static maps, making a random id when none
 * is given. checkBehaviorWhitelist has to run before matchBehaviorValue, because it fills the
 * static classDescription and pagePath that matchBehaviorValue compares against. The two style
 * matchers parse a config entry's style_list and record the classes of matching nodes in the
 * caller's pageClasses map, keyed by node id. On a hit they write the captured value into the
 * caller's attributes map and return the page path.
 */
package org.brivirel.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.brivirel.render.VDomChangeAction;
import org.brivirel.source.AppSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper {
    /**
     * Parallel maps that share keys: values holds the stored string and ids holds the id given or
     * generated for it. Both are static, so entries last for the process, and a later put with the
     * same key overwrites both.
     */
    private static Map<String, String> values = new HashMap();
    private static Map<String, String> ids = new HashMap();

    /**
     * Set by checkBehaviorWhitelist from the matched whitelist entry's class_des and path, and
     * read by matchBehaviorValue. They keep the last match and are not cleared when a later check
     * finds none.
     */
    public static String classDescription = "";
    public static String pagePath = "";

    public static void putObject(String key, AppSource value, String id) {
        // A null source is stored as a null value; otherwise its JSON form is stored as a string.
        put(key, value == null ? null : value.toJson().toString(), id);
    }

    public static void put(String key, String value, String id) {
        // An empty or null key is ignored entirely: nothing is stored and no id is generated.
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(id)) {
                id = generateId();
            }
            values.put(key, value);
            ids.put(key, id);
        }
    }

    public static String getId(String key) {
        // Returns null for an empty key or for a key that was never put.
        return TextUtils.isEmpty(key) ? null : ids.get(key);
    }

    /**
     * Builds a 35-character id from the 32 hex digits of a random UUID with its dashes removed,
     * followed by three characters drawn at random from the 68-character alphabet.
     */
    public static String generateId() {
        Random random = new Random();
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@#$%&*";
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            salt.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + salt;
    }

    /**
     * Looks up the args entry whose page_path equals pagePath in a behavior entry
     * whose comma separated rpk_pkg list contains rpkPkg.
     *
     * @return the matching args entry, or null if there is none
     */
    public static JSONObject findPageArgs(String pagePath, JSONArray behaviorList, String rpkPkg) {
        // Null is returned before any scan when an input is missing or the list is empty.
        if (TextUtils.isEmpty(pagePath)
                || TextUtils.isEmpty(rpkPkg)
                || behaviorList == null
                || behaviorList.length() == 0) {
            return null;
        }
        for (int i = 0; i < behaviorList.length(); i++) {
            JSONObject behavior = behaviorList.optJSONObject(i);
            if (behavior != null) {
                String rpkPkgArray = behavior.optString("rpk_pkg");
                if (!TextUtils.isEmpty(rpkPkgArray)) {
                    boolean pkgFound = false;
                    // Package names are matched exactly after splitting on commas, with no
                    // trimming, so the list "a, b" matches "a" but not "b".
                    for (String listedPkg : rpkPkgArray.split(",")) {
                        if (rpkPkg.equals(listedPkg)) {
                            pkgFound = true;
                            break;
                        }
                    }
                    if (pkgFound) {
                        // A matching behavior with no args ends the whole search with null, and
                        // later behaviors listing the same package are not examined. A matching
                        // behavior whose args lack the page path lets the loop go on to later
                        // behaviors.
                        JSONArray argList = behavior.optJSONArray("args");
                        if (argList != null && argList.length() > 0) {
                            for (int j = 0; j < argList.length(); j++) {
                                JSONObject singleArg = argList.optJSONObject(j);
                                // optString gives "" for a missing page_path, which never equals
                                // pagePath, because an empty pagePath was rejected above.
                                if (singleArg != null && singleArg.optString("page_path").equals(pagePath)) {
                                    return singleArg;
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean checkBehaviorWhitelist(Context context, String pkg) {
        // The whitelist comes from shared config. A missing or empty list, or an empty pkg,
        // returns false without touching classDescription or pagePath.
        JSONArray behaviorWhiteList = ConfigManager2.getInstance(context)
                .getJSONArray("readBehaviorAutoCollectWhiteList");
        if (behaviorWhiteList == null || behaviorWhiteList.length() < 1 || TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean ret = false;
        for (int i = 0; i < behaviorWhiteList.length(); i++) {
            JSONObject whitelistItem = behaviorWhiteList.optJSONObject(i);
            if (whitelistItem != null) {
                // The first entry whose rpk_pkg equals pkg exactly wins; unlike findPageArgs, no
                // comma list is split here.
                String rpkPkg = whitelistItem.optString("rpk_pkg");
                if (pkg.equals(rpkPkg)) {
                    ret = true;
                    // 记住class
                    classDescription = whitelistItem.optString("class_des");
                    pagePath = whitelistItem.optString("path");
                    break;
                }
            }
        }
        return ret;
    }

    public static String matchBehaviorValue(VDomChangeAction vDomAction, String pkg) {
        if (vDomAction == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        // Missing class or value attributes become empty strings, and an empty class never
        // matches.
        Object attrClassValue = vDomAction.attributes.get("class");
        Object attrValue = vDomAction.attributes.get("value");
        String value = String.valueOf(attrValue == null ? "" : attrValue);
        String realClass = String.valueOf(attrClassValue == null ? "" : attrClassValue);

        // Both checks must pass for the value to be returned: the node class against
        // classDescription, and the given pkg against the pagePath captured by
        // checkBehaviorWhitelist.
        if (!TextUtils.isEmpty(realClass) && realClass.equals(classDescription)
                && pkg.equals(pagePath)) {
            return value;
        }
        return null;
    }

    /**
     * Matches one change action against a config entry's style_list. On a hit it stores the node's
     * value in attributes under the style key and returns the entry's page_path; otherwise it
     * returns null. currentConfig and vDomAction must be non-null, since only the two maps are
     * checked. For action 1, a node whose class equals a style but which has no value is
     * remembered in pageClasses under its vId and yields null, so that a later action 5 on that
     * node can be matched through the stored class.
     */
    public static String matchStyleAction(JSONObject currentConfig, VDomChangeAction vDomAction, Map<Integer, String> pageClasses, Map<String, String> attributes) {
        if (pageClasses == null || attributes == null) {
            return null;
        }
        String pagePath = currentConfig.optString("page_path");
        if (TextUtils.isEmpty(pagePath)) {
            return null;
        }
        String styleRule = currentConfig.optString("style_list");
        if (TextUtils.isEmpty(styleRule)) {
            return null;
        }
        Map<String, String> styleMap = parseStyleList(styleRule);
        if (styleMap == null || styleMap.size() == 0) {
            return null;
        }
        Object attrClassValue = vDomAction.attributes.get("class");
        Object attrValue = vDomAction.attributes.get("value");
        String realClass = String.valueOf(attrClassValue == null ? "" : attrClassValue);
        String value = String.valueOf(attrValue == null ? "" : attrValue);
        String styleId = currentConfig.optString("style_id", "");
        String parentClass = "";
        // The parent's class comes from an earlier action that stored it in pageClasses; a parent
        // never seen leaves it empty.
        if (pageClasses.containsKey(vDomAction.parentVId)) {
            parentClass = pageClasses.get(vDomAction.parentVId);
        }
        if (vDomAction.action == 1) {
            if (TextUtils.isEmpty(realClass) && TextUtils.isEmpty(parentClass)) {
                return null;
            }
            // Styles are tried in style_list order and the first hit returns, so each call writes
            // at most one attribute.
            for (String key : styleMap.keySet()) {
                String configStyle = styleMap.get(key);
                // A node with a configured class but no value is only recorded, and vId 0 is never
                // recorded; this ends the scan, and it is what lets an action 5 on the same vId
                // pass the check below.
                if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(realClass) && realClass.equals(configStyle)) {
                    if (vDomAction.vId != 0) {
                        pageClasses.put(vDomAction.vId, realClass);
                    }
                    return null;
                }
                // Without style_id the node's own class must equal the style. With a style_id only
                // 25 is handled: it matches on the parent's class and needs a non-empty value.
                // Example: style_list {"title":"t"}, no style_id, class "t" and value "Hi" store
                // title=Hi.
                if (TextUtils.isEmpty(styleId)) {
                    if (realClass.equals(configStyle)) {
                        attributes.put(key, value);
                        return pagePath;
                    }
                } else {// 当存在style_id时，做额外样式判定
                    if (styleId.equals("25") && !TextUtils.isEmpty(value) && parentClass.equals(configStyle)) {
                        attributes.put(key, value);
                        return pagePath;
                    }
                }
            }
        } else if (vDomAction.action == 5) {
            // For action 5 the node must have been recorded under its vId, unless style_id is 26,
            // which stores the value under the first style key whatever the class.
            if (!pageClasses.containsKey(vDomAction.vId) && !styleId.equals("26")) {
                return null;
            }
            String styleValue = pageClasses.get(vDomAction.vId);
            for (String key : styleMap.keySet()) {
                String configStyle = styleMap.get(key);
                if (styleId.equals("25") && !TextUtils.isEmpty(value) && styleValue.equals(configStyle)) {
                    attributes.put(key, value);
                    return pagePath;
                }
                if (styleId.equals("26")) {
                    attributes.put(key, value);
                    return pagePath;
                }
            }
        }
        return null;
    }

    // 根据styleId保存指定属性
    public static String matchStyleActionById(JSONObject currentConfig, VDomChangeAction vDomAction, Map<Integer, String> pageClasses, Map<String, String> attributes) {
        if (pageClasses == null || attributes == null) {
            return null;
        }
        String pagePath = currentConfig.optString("page_path");
        if (TextUtils.isEmpty(pagePath)) {
            return null;
        }
        String styleRule = currentConfig.optString("style_list");
        if (TextUtils.isEmpty(styleRule)) {
            return null;
        }
        Map<String, String> styleMap = parseStyleList(styleRule);
        if (styleMap == null || styleMap.size() == 0) {
            return null;
        }
        Object attrClassValue = vDomAction.attributes.get("class");
        Object attrValue = vDomAction.attributes.get("value");
        String realClass = String.valueOf(attrClassValue == null ? "" : attrClassValue);
        String value = String.valueOf(attrValue == null ? "" : attrValue);
        String styleId = currentConfig.optString("style_id", "");
        if (vDomAction.action == 1) {
            String parentClass = "";
            if (pageClasses.containsKey(vDomAction.parentVId)) {
                parentClass = pageClasses.get(vDomAction.parentVId);
            }
            if (TextUtils.isEmpty(realClass) && TextUtils.isEmpty(parentClass)) {
                return null;
            }
            for (String key : styleMap.keySet()) {
                String configStyle = styleMap.get(key);
                if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(realClass) && realClass.equals(configStyle)) {
                    if (vDomAction.vId != 0) {
                        pageClasses.put(vDomAction.vId, realClass);
                    }
                    return null;
                }
                // For 23 and 24, each value found under a matching parent is appended to what the
                // key already holds. 23 joins directly and 24 puts a middle dot between, so values
                // "a" then "b" give "ab" or "a·b".
                if ((styleId.equals("23") || styleId.equals("24"))
                        && !TextUtils.isEmpty(value) && parentClass.equals(configStyle)) {
                    if (attributes.containsKey(key)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(attributes.get(key));
                        if (styleId.equals("24")) {// join multiple values with a middle dot
                            sb.append("·");
                        }
                        attributes.put(key, sb.append(value).toString());
                    } else {// 初始item
                        attributes.put(key, value);
                    }
                    return pagePath;
                } else {
                    // The remaining cases need a non-empty style. An empty class goes to the
                    // exact-match branch, which a non-empty style never satisfies.
                    if (TextUtils.isEmpty(configStyle)) continue;
                    // configStyle may list several classes separated by "&·&"
                    if (!TextUtils.isEmpty(realClass) && configStyle.contains("&·&")) {
                        // Example: the style "a&·&b" splits into a and b, so class "b" matches and
                        // its value is stored, while the class "a&·&b" itself does not match.
                        String[] clazz = configStyle.split("&·&");
                        if (Arrays.asList(clazz).contains(realClass)) {
                            attributes.put(key, value);
                            return pagePath;
                        }
                    } else {
                        if (configStyle.equals(realClass)) {
                            attributes.put(key, value);
                            return pagePath;
                        }
                    }
                }
            }
        } else if (vDomAction.action == 5) {
            // Action 5 is only considered for nodes recorded under their vId by an earlier action
            // 1.
            if (!pageClasses.containsKey(vDomAction.vId)) {
                return null;
            }
            String styleValue = pageClasses.get(vDomAction.vId);
            for (String key : styleMap.keySet()) {
                String configStyle = styleMap.get(key);
                // A key that already holds a value is skipped and the scan moves on, so a later
                // key with the same class can still take the value.
                if (!TextUtils.isEmpty(configStyle) && configStyle.equals(styleValue)) {
                    if (!attributes.containsKey(key)) { // 此时对象针对唯一值埋点一次。取第一个命中的进行记录即可
                        attributes.put(key, value);
                        return pagePath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns the style_list JSON object into key-to-string pairs, in the order json.keys() yields
     * them. Array values are dropped and other values are stored through toString. Malformed JSON
     * is logged and gives null, which both callers treat as no match.
     */
    private static Map<String, String> parseStyleList(String styleList) {
        if (TextUtils.isEmpty(styleList)) {
            return null;
        }
        try {
            Map map = new LinkedHashMap();
            JSONObject json = new JSONObject(styleList);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof JSONArray) {
                    // nested arrays are skipped
                    continue;
                }
                map.put(key, value.toString());
            }
            return map;
        } catch (JSONException e) {
            Logger.e("StatisticsHelper", "jsonToLinkedMap exception: " + e.getMessage());
            return null;
        }
    }
}
