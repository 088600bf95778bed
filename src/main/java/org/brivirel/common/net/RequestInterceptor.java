/*
 * Decides, from cloud configuration read through ConfigManager2, whether a request made by a
 * package to a URL should be blocked. isBlacklisted reads the "rpkRequestInterceptor" object and
 * checks the global URL patterns before the package's own patterns. getInterceptResult reads
 * "webInterceptConfig" and checks package black, package gray, URL black and URL gray rules in
 * that order, and the first match wins. Both methods log any exception and fall back to "not
 * blocked". The instance is a lazily created singleton.
 */
package org.brivirel.common.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

public class RequestInterceptor {

    private static final String logTag = RequestInterceptor.class.getSimpleName();
    private RequestInterceptor() {

    }

    public static RequestInterceptor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * rpk和url是否在黑名单中
     */
    public boolean isBlacklisted(Context context, String packageName, String url) {
        // A null context returns false without reading any configuration.
        if (context == null) {
            return false;
        }
        try {
            ConfigManager2 configManager2 = ConfigManager2.getInstance(context);
            JSONObject globalConfig = configManager2.getJSONObject("rpkRequestInterceptor");
            if (globalConfig != null) {
                JSONArray globalUrlBlackList = globalConfig.optJSONArray("urlBlackList");
                if (globalUrlBlackList != null) {
                    for (int i = 0; i < globalUrlBlackList.length(); i++) {
                        // Each entry must be a String; any other entry type throws here, and the
                        // catch below then ends the whole check with false, even if a later rule
                        // would have matched.
                        String ruleUrl = (String) globalUrlBlackList.get(i);
                        if (Pattern.compile(ruleUrl).matcher(url).matches()) {
                            return true;
                        }
                    }
                }
                JSONObject rpkUrlBlackListObject = globalConfig.optJSONObject("rpkUrlBlackList");
                if (rpkUrlBlackListObject != null) {
                    // Rules for a single package are keyed by its package name inside
                    // rpkUrlBlackList, and they are checked only after no global rule matched.
                    JSONArray rpkUrlBlackList = rpkUrlBlackListObject.optJSONArray(packageName);
                    if (rpkUrlBlackList != null) {
                        for (int i = 0; i < rpkUrlBlackList.length(); i++) {
                            String rpkRuleUrl = (String) rpkUrlBlackList.get(i);
                            if (Pattern.compile(rpkRuleUrl).matcher(url).matches()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(logTag, "cloud control error.", e);
        }
        return false;
    }

    public InterceptResult getInterceptResult(Context context, String packageName, String url){
        if (context == null) {
            // A null context gives a NONE result with an empty hint.
            return new InterceptResult();
        }
        try {
            ConfigManager2 configManager2 = ConfigManager2.getInstance(context);
            JSONObject globalConfig = configManager2.getJSONObject("webInterceptConfig");
            if (globalConfig != null) {
                JSONArray rpkBlackList = globalConfig.optJSONArray("rpkBlackList");
                if (rpkBlackList != null) {
                    for (int i = 0; i < rpkBlackList.length(); i++) {
                        JSONObject ruleObj = rpkBlackList.optJSONObject(i);
                        if (ruleObj != null) {
                            // optString returns "" for a missing key, and TextUtils.equals returns
                            // false for a null packageName against any non-null string.
                            String rpk = ruleObj.optString("rpk");
                            String hintText = ruleObj.optString("hintText");
                            if (TextUtils.equals(packageName, rpk)) {
                                return new InterceptResult(BlockType.RPK_BLACK, hintText);
                            }
                        }
                    }
                }
                // Reached only when no black rule matched, so a package listed as both black and
                // gray is reported as RPK_BLACK.
                JSONArray rpkGrayList = globalConfig.optJSONArray("rpkGrayList");
                if (rpkGrayList != null) {
                    for (int i = 0; i < rpkGrayList.length(); i++) {
                        JSONObject ruleObj = rpkGrayList.optJSONObject(i);
                        if (ruleObj != null) {
                            String rpk = ruleObj.optString("rpk");
                            String hintText = ruleObj.optString("hintText");
                            if (TextUtils.equals(packageName, rpk)) {
                                return new InterceptResult(BlockType.RPK_GRAY, hintText);
                            }
                        }
                    }
                }

                // URL rules run after all package rules, so a package match always takes priority
                // over a URL match.
                JSONArray urlBlackList = globalConfig.optJSONArray("urlBlackList");
                if (urlBlackList != null) {
                    for (int i = 0; i < urlBlackList.length(); i++) {
                        JSONObject ruleObj = urlBlackList.optJSONObject(i);
                        if (ruleObj != null) {
                            String ruleUrl = ruleObj.optString("url");
                            String hintText = ruleObj.optString("hintText");
                            if (Pattern.compile(ruleUrl).matcher(url).matches()) {
                                return new InterceptResult(BlockType.URL_BLACK, hintText);
                            }
                        }
                    }
                }

                JSONArray urlGrayList = globalConfig.optJSONArray("urlGrayList");
                if (urlGrayList != null) {
                    for (int i = 0; i < urlGrayList.length(); i++) {
                        JSONObject ruleObj = urlGrayList.optJSONObject(i);
                        if (ruleObj != null) {
                            String ruleUrl = ruleObj.optString("url");
                            // Gray URL rules take their hint from "tipsText" instead of
                            // "hintText".
                            String hintText = ruleObj.optString("tipsText");
                            if (Pattern.compile(ruleUrl).matcher(url).matches()) {
                                return new InterceptResult(BlockType.URL_GRAY, hintText);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(logTag, "cloud control error.", e);
        }
        return new InterceptResult();
    }

    /**
     * A non-static inner class, so each result holds a reference to the RequestInterceptor that
     * created it. Neither constructor leaves hintText null.
     */
    public class InterceptResult {
        private String hintText = "";
        private BlockType type;
        public InterceptResult(){
            this.type = BlockType.NONE;
            this.hintText = "";
        }

        public InterceptResult(BlockType type, String hintText){
            this.type = type;
            if( hintText == null){
                // Turns a null hint into an empty string, so callers can use getHintText without a
                // null check.
                hintText = "";
            }
            this.hintText = hintText;

        }

        public BlockType getType() {
            return type;
        }

        public String getHintText() {
            return hintText;
        }
    }

    /**
     * The order of the constants differs from the check order in getInterceptResult, which is
     * RPK_BLACK, RPK_GRAY, URL_BLACK, URL_GRAY.
     */
    public enum BlockType {
        NONE,   // no interceptor
        URL_GRAY,
        RPK_GRAY,
        URL_BLACK,
        RPK_BLACK
    }

    private static class InstanceHolder {
        static final RequestInterceptor instance = new RequestInterceptor();
    }
}
