/*
 * Process-wide store of webview rules read from a JSON config: a scheme whitelist, an HTTP error
 * whitelist, an SSL error whitelist, a per-package JS feature whitelist and a list of strings
 * under force_pause_timer_back_list. updateConfig rebuilds each list in place from its own key,
 * and four updated flags signal that a list was refreshed; setters let callers reset those flags.
 * The lists are CopyOnWriteArrayLists, so readers can iterate while another thread rebuilds them.
 * A separate feature flag is cached in memory and persisted through AppPrefs.
 */
package com.vivo.hybrid.common.webview;

import android.content.Context;

import com.vivo.hybrid.common.filter.match.MatchRule;
import com.vivo.hybrid.common.filter.match.MatchType;
import com.vivo.hybrid.common.filter.match.PatternGroup;
import com.vivo.hybrid.common.filter.match.RuleWithCodes;
import com.vivo.hybrid.common.filter.match.RuleWithText;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebviewConfigManager {

    private static final String TAG = "WebviewConfigManager";

    /**
     * All lists are null until the first updateConfig. After that each list object is kept and
     * only cleared and refilled, so a reference obtained from a getter sees later updates.
     */
    private CopyOnWriteArrayList<RuleWithText> schemeWhiteList;

    private CopyOnWriteArrayList<RuleWithCodes> httpErrorWhiteList;

    private CopyOnWriteArrayList<MatchRule> sslErrorWhiteList;

    private CopyOnWriteArrayList<PatternGroup> jsFeatureWhiteList;

    private CopyOnWriteArrayList<String> forcePauseTimerBackList;

    /**
     * Plain in-memory switch; nothing in this class reads or persists it.
     */
    private boolean enabled;

    /**
     * Null means the value has not yet been read from AppPrefs; see isFeatureEnabled.
     */
    private Boolean featureFlag;

    /**
     * Raised when a list is rebuilt or cleared; callers lower it again through the setters.
     */
    private boolean schemeUpdated;

    private boolean sslUpdated;

    private boolean httpUpdated;

    private boolean jsUpdated;

    private WebviewConfigManager() {
    }

    public static WebviewConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the live list, or null before any config was parsed.
     */
    public List<RuleWithText> getSchemeWhiteList() {
        return schemeWhiteList;
    }

    public List<RuleWithCodes> getHttpErrorWhiteList() {
        return httpErrorWhiteList;
    }

    public List<MatchRule> getSslErrorWhiteList() {
        return sslErrorWhiteList;
    }

    public List<PatternGroup> getJsFeatureWhiteList() {
        return jsFeatureWhiteList;
    }

    /**
     * Parses the lists in a fixed order. Each parser first empties its own list, so a key missing
     * from jsonObject leaves that list empty rather than keeping old entries.
     */
    public void updateConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        parseSchemeWhiteList(jsonObject);
        parseSslErrorWhiteList(jsonObject);
        parseHttpErrorWhiteList(jsonObject);
        parseForcePauseTimerBackList(jsonObject);
        parseJsFeatureWhiteList(jsonObject);
    }

    /**
     * Entry shape: {"package": name, "featureList": [{"module": m, "function": f}, ...]}. Each
     * object entry becomes one PatternGroup; an entry without featureList still yields a group
     * with no pairs, and missing strings become empty strings.
     */
    private void parseJsFeatureWhiteList(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsFeatureWhiteList != null) {
                jsFeatureWhiteList.clear();
            } else {
                jsFeatureWhiteList = new CopyOnWriteArrayList<>();
            }

            JSONArray orignalListArray = jsonObject.optJSONArray("js_feature_white_list");
            if (orignalListArray != null && orignalListArray.length() > 0) {
                for (int i = 0; i < orignalListArray.length(); i++) {
                    JSONObject orignalListObject = orignalListArray.optJSONObject(i);
                    if (orignalListObject != null) {
                        JSONArray featureListArray = orignalListObject.optJSONArray("featureList");
                        List<PatternGroup.PatternPair> patternPairs = new ArrayList<>();
                        if (featureListArray != null && featureListArray.length() > 0) {
                            for (int j = 0; j < featureListArray.length(); j++) {
                                JSONObject featureObject = featureListArray.optJSONObject(j);
                                if (featureObject != null) {
                                    patternPairs.add(new PatternGroup.PatternPair(
                                            featureObject.optString("module"), featureObject.optString("function")
                                    ));
                                }
                            }
                        }
                        String name = orignalListObject.optString("package");
                        PatternGroup patternGroup = new PatternGroup(name, patternPairs);
                        jsFeatureWhiteList.add(patternGroup);
                    }
                }
                // Unlike the scheme and SSL parsers, this raises jsUpdated only when the array has
                // entries, so an absent or empty array clears the list without flagging it.
                jsUpdated = true;
            }
        }
    }

    /**
     * Each array element is stored as a string via optString; this list has no updated flag, and
     * clear() leaves it alone.
     */
    private void parseForcePauseTimerBackList(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (forcePauseTimerBackList != null) {
                forcePauseTimerBackList.clear();
            } else {
                forcePauseTimerBackList = new CopyOnWriteArrayList<>();
            }
            JSONArray featureArray = jsonObject.optJSONArray("force_pause_timer_back_list");
            if (featureArray != null) {
                for (int i = 0; i < featureArray.length(); i++) {
                    forcePauseTimerBackList.add(featureArray.optString(i));
                }
            }
        }
    }

    /**
     * Entry shape: {"package": name, "matchModel": {"matchType": int, "content": str,
     * "ignoreCase": bool}}. A missing matchModel yields a RuleWithText with a null MatchRule, and
     * missing fields default to 0, an empty string and false.
     */
    private void parseSchemeWhiteList(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (schemeWhiteList != null) {
                schemeWhiteList.clear();
            } else {
                schemeWhiteList = new CopyOnWriteArrayList<>();
            }

            JSONArray orignalListArray = jsonObject.optJSONArray("scheme_white_list");
            if (orignalListArray != null && orignalListArray.length() > 0) {
                for (int i = 0; i < orignalListArray.length(); i++) {
                    JSONObject orignalListObject = orignalListArray.optJSONObject(i);
                    if (orignalListObject != null) {
                        JSONObject matchModelObject = orignalListObject.optJSONObject("matchModel");
                        MatchRule matchRule = null;
                        if (matchModelObject != null) {
                            MatchType matchType = MatchType.find(matchModelObject.optInt("matchType"));
                            String content = matchModelObject.optString("content");
                            boolean ignoreCase = matchModelObject.optBoolean("ignoreCase");
                            matchRule = new MatchRule(matchType, content, ignoreCase);
                        }
                        String name = orignalListObject.optString("package");
                        RuleWithText pattern = new RuleWithText(matchRule, name);
                        schemeWhiteList.add(pattern);
                    }
                }
            }
            // Raised whenever jsonObject is non-null, even if the array was absent and the list
            // was only emptied.
            schemeUpdated = true;
        } else {
            Logger.error(TAG, "update scheme white list error: json object is null");
        }
    }

    /**
     * Entries here are the match model itself, with no matchModel wrapper and no package name:
     * {"matchType": int, "content": str, "ignoreCase": bool}.
     */
    private void parseSslErrorWhiteList(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (sslErrorWhiteList != null) {
                sslErrorWhiteList.clear();
            } else {
                sslErrorWhiteList = new CopyOnWriteArrayList<>();
            }

            JSONArray orignalListArray = jsonObject.optJSONArray("ssl_error_white_list");
            if (orignalListArray != null && orignalListArray.length() > 0) {
                for (int i = 0; i < orignalListArray.length(); i++) {
                    JSONObject orignalListObject = orignalListArray.optJSONObject(i);
                    if (orignalListObject != null) {
                        MatchType matchType = MatchType.find(orignalListObject.optInt("matchType"));
                        String content = orignalListObject.optString("content");
                        boolean ignoreCase = orignalListObject.optBoolean("ignoreCase");
                        MatchRule matchRule = new MatchRule(matchType, content, ignoreCase);
                        sslErrorWhiteList.add(matchRule);
                    }
                }
            }
            sslUpdated = true;
        } else {
            Logger.error(TAG, "update ssl error white list error: json object is null");
        }
    }

    /**
     * Entry shape: {"matchModel": {...}, "codeList": [int, ...]}. Codes are read with optInt, so a
     * non-numeric element becomes 0, and a missing codeList gives an empty code list.
     */
    private void parseHttpErrorWhiteList(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (httpErrorWhiteList != null) {
                httpErrorWhiteList.clear();
            } else {
                httpErrorWhiteList = new CopyOnWriteArrayList<>();
            }
            JSONArray orignalListArray = jsonObject.optJSONArray("http_error_white_list");
            if (orignalListArray != null && orignalListArray.length() > 0) {
                for (int i = 0; i < orignalListArray.length(); i++) {
                    JSONObject orignalListObject = orignalListArray.optJSONObject(i);
                    if (orignalListObject != null) {
                        JSONObject matchModelObject = orignalListObject.optJSONObject("matchModel");
                        MatchRule matchRule = null;
                        if (matchModelObject != null) {
                            MatchType matchType = MatchType.find(matchModelObject.optInt("matchType"));
                            String content = matchModelObject.optString("content");
                            boolean ignoreCase = matchModelObject.optBoolean("ignoreCase");
                            matchRule = new MatchRule(matchType, content, ignoreCase);
                        }
                        List<Integer> code = new ArrayList<>();
                        JSONArray codeListArray = orignalListObject.optJSONArray("codeList");
                        if (codeListArray != null && codeListArray.length() > 0) {
                            for (int j = 0; j < codeListArray.length(); j++) {
                                code.add(codeListArray.optInt(j));
                            }
                        }
                        RuleWithCodes httpWhiteList = new RuleWithCodes(matchRule, code);
                        httpErrorWhiteList.add(httpWhiteList);
                    }
                }
                // Raised only for a non-empty array, as in parseJsFeatureWhiteList.
                httpUpdated = true;
            }
        } else {
            Logger.error(TAG, "update ssl error white list error: json object is null");
        }
    }

    /**
     * Empties the four whitelists and raises all four flags, even for lists that are still null;
     * forcePauseTimerBackList is kept.
     */
    public void clear() {
        if (schemeWhiteList != null) {
            schemeWhiteList.clear();
        }
        schemeUpdated = true;

        if (sslErrorWhiteList != null) {
            sslErrorWhiteList.clear();
        }
        sslUpdated = true;

        if (httpErrorWhiteList != null) {
            httpErrorWhiteList.clear();
        }
        httpUpdated = true;

        if (jsFeatureWhiteList != null) {
            jsFeatureWhiteList.clear();
        }
        jsUpdated = true;
    }

    public boolean isSchemeUpdated() {
        return schemeUpdated;
    }

    public void setSchemeUpdated(boolean schemeUpdated) {
        this.schemeUpdated = schemeUpdated;
    }

    public boolean isSslUpdated() {
        return sslUpdated;
    }

    public void setSslUpdated(boolean sslUpdated) {
        this.sslUpdated = sslUpdated;
    }

    public boolean isHttpUpdated() {
        return httpUpdated;
    }

    public void setHttpUpdated(boolean httpUpdated) {
        this.httpUpdated = httpUpdated;
    }

    public boolean isJsUpdated() {
        return jsUpdated;
    }

    public void setJsUpdated(boolean jsUpdated) {
        this.jsUpdated = jsUpdated;
    }

    /**
     * Unlike the other getters, this returns the concrete CopyOnWriteArrayList type; it is null
     * before the first updateConfig.
     */
    public CopyOnWriteArrayList<String> getForcePauseTimerBackList() {
        return forcePauseTimerBackList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads AppPrefs only on the first call; later calls return the cached value and ignore the
     * context.
     */
    public boolean isFeatureEnabled(Context context) {
        if (featureFlag == null) {
            featureFlag = AppPrefs.isWebviewBackgroundForcePauseTimer(context);
        }
        return featureFlag;
    }

    /**
     * Updates the cache and the persisted value together, so later isFeatureEnabled calls agree
     * with storage.
     */
    public void setFeatureEnabled(Context context, boolean enabled) {
        featureFlag = enabled;
        AppPrefs.setWebviewBackgroundForcePauseTimer(context, enabled);
    }

    /**
     * Created when getInstance first loads the holder class.
     */
    private static class SingletonHolder {
        private static WebviewConfigManager instance = new WebviewConfigManager();
    }
}
