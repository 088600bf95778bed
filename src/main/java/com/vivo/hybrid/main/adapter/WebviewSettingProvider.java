/*
 * Supplies the webview layer with allow-list rules, JS feature groups, fixed permission and method
 * tables, and the choice whether to show a traffic warning. The four rule getters convert
 * WebviewConfigManager rules into bridge types and cache them. Each getter rebuilds its cache only
 * when its updated flag in the manager is set, then clears that flag. The fixed tables are built
 * fresh on each call. shouldShowTrafficWarning stores in trafficWarningState which check decided
 * its answer, and getTrafficWarningState returns it.
 */
package com.vivo.hybrid.main.adapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.vivo.hybrid.common.filter.match.MatchRule;
import com.vivo.hybrid.common.filter.match.PatternGroup;
import com.vivo.hybrid.common.filter.match.RuleWithCodes;
import com.vivo.hybrid.common.filter.match.RuleWithText;
import com.vivo.hybrid.common.webview.WebviewConfigManager;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.provider.webview.FeatureRule;
import org.brivirel.bridge.provider.webview.MatchType;
import org.brivirel.bridge.provider.webview.PermissionRule;
import org.brivirel.bridge.provider.webview.SecureEntry;
import org.brivirel.bridge.provider.webview.WebviewConfigProvider;
import org.brivirel.bridge.provider.webview.permission.FeatureAction;
import org.brivirel.bridge.provider.webview.permission.PermissionGroup;
import org.brivirel.bridge.provider.webview.permission.PermissionItem;
import org.brivirel.common.utils.PackageUtils;
import org.brivirel.runtime.Runtime;

public class WebviewSettingProvider implements WebviewConfigProvider {
    /**
     * Caches filled on first use and refilled in place, so a list returned earlier shows the new
     * contents; CopyOnWriteArrayList lets a caller keep iterating a snapshot while it is cleared
     * and refilled.
     */
    private CopyOnWriteArrayList<PermissionRule> permissionList;
    private CopyOnWriteArrayList<FeatureRule> featureList;
    private CopyOnWriteArrayList<SecureEntry> extensionList;
    private CopyOnWriteArrayList<PermissionGroup> extendedFeatureList;
    /**
     * Kept once found; while the package is absent it stays null and is looked up again on each
     * call.
     */
    private PackageInfo securePackageInfo;
    /**
     * Not reset between calls: a false result leaves the state from the previous call, or UNKNOWN
     * if none.
     */
    public TrafficWarningState trafficWarningState = TrafficWarningState.UNKNOWN;

    /**
     * Codes 1 to 6 name the outcome that shouldShowTrafficWarning reached; UNKNOWN with code 255
     * is the state before any outcome.
     */
    public enum TrafficWarningState {
        LOW_API("1"),
        TRIGGERED_TRAFFIC_WARNING("2"),
        ALL_PKG_MATCH("3"),
        ADDED_BLACK_LIST("4"),
        CURRENT_PKG_NULL("5"),
        TRAFFIC_WARNING("6"),
        UNKNOWN("255");

        private String value;

        TrafficWarningState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public List<PermissionRule> getPermissionList() {
        // Rebuilt on first call or when the manager marks the scheme list updated; otherwise the
        // cached list is returned as is.
        if (permissionList == null || WebviewConfigManager.getInstance().isSchemeUpdated()) {
            if (permissionList != null) {
                permissionList.clear();
            } else {
                permissionList = new CopyOnWriteArrayList<>();
            }

            List<RuleWithText> ruleWithTexts = WebviewConfigManager.getInstance().getSchemeWhiteList();
            if (ruleWithTexts != null) {
                for (RuleWithText ruleWithText : ruleWithTexts) {
                    // A null MatchRule gives a PermissionRule with a null entry, because
                    // convertSecureEntry returns null.
                    PermissionRule permissionEntry = new PermissionRule(convertSecureEntry(ruleWithText.getMatchRule()), ruleWithText.getText());
                    permissionList.add(permissionEntry);
                }
            }
            // The flag is cleared even when the source list is null, which leaves the cache empty
            // until the next update.
            WebviewConfigManager.getInstance().setSchemeUpdated(false);
        }
        return permissionList;
    }

    @Override
    public List<SecureEntry> getExtensionList() {
        // Same rebuild rule as getPermissionList, driven by the SSL updated flag.
        if (extensionList == null || WebviewConfigManager.getInstance().isSslUpdated()) {
            if (extensionList != null) {
                extensionList.clear();
            } else {
                extensionList = new CopyOnWriteArrayList<>();
            }

            List<MatchRule> rules = WebviewConfigManager.getInstance().getSslErrorWhiteList();
            if (rules != null) {
                for (MatchRule rule : rules) {
                    extensionList.add(convertSecureEntry(rule));
                }
            }
            WebviewConfigManager.getInstance().setSslUpdated(false);
        }

        return extensionList;
    }

    @Override
    public List<FeatureRule> getFeatureList() {
        // Same rebuild rule, driven by the HTTP updated flag; each rule keeps its list of codes.
        if (featureList == null || WebviewConfigManager.getInstance().isHttpUpdated()) {
            if (featureList != null) {
                featureList.clear();
            } else {
                featureList = new CopyOnWriteArrayList<>();
            }

            List<RuleWithCodes> ruleWithCodes = WebviewConfigManager.getInstance().getHttpErrorWhiteList();
            if (ruleWithCodes != null) {
                for (RuleWithCodes ruleWithCode : ruleWithCodes) {
                    FeatureRule featureEntry = new FeatureRule(convertSecureEntry(ruleWithCode.getMatchRule()), ruleWithCode.getCodes());
                    featureList.add(featureEntry);
                }
            }
            WebviewConfigManager.getInstance().setHttpUpdated(false);
        }
        return featureList;
    }

    @Override
    public boolean isSdkSupported() {
        boolean isEnabled = false;
        // True from API 28 (P) on, false below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }

        return isEnabled;
    }

    @Override
    public List<PermissionGroup> getExtendedFeatureList() {
        // Same rebuild rule, driven by the JS flag; null groups are skipped here instead of being
        // converted.
        if (extendedFeatureList == null || WebviewConfigManager.getInstance().isJsUpdated()) {
            if (extendedFeatureList != null) {
                extendedFeatureList.clear();
            } else {
                extendedFeatureList = new CopyOnWriteArrayList<>();
            }

            List<PatternGroup> patternGroups = WebviewConfigManager.getInstance().getJsFeatureWhiteList();
            if (patternGroups != null && !patternGroups.isEmpty()) {
                for (PatternGroup patternGroup : patternGroups) {
                    if (patternGroup != null) {
                        extendedFeatureList.add(convertPermissionGroup(patternGroup));
                    }
                }
            }
            WebviewConfigManager.getInstance().setJsUpdated(false);
        }
        return extendedFeatureList;
    }

    @Override
    public List<FeatureAction> getFeatureActions() {
        // Fixed tables are built new on every call, so a caller may change the returned list
        // without affecting later calls.
        List<FeatureAction> list = new ArrayList<FeatureAction>(2);
        list.add(new FeatureAction("scan", "system.barcode", "scan"));
        list.add(new FeatureAction("upload", "system.request", "upload"));
        return list;
    }

    @Override
    public List<PermissionItem> getPermissionItems() {
        // Capacity 16 equals the number of entries added.
        List<PermissionItem> list = new ArrayList<PermissionItem>(16);
        list.add(new PermissionItem("system.file", "readArrayBuffer"));
        list.add(new PermissionItem("system.file", "writeArrayBuffer"));
        list.add(new PermissionItem("system.bluetooth", "getDevices"));
        list.add(new PermissionItem("system.bluetooth", "writeBLECharacteristicValue"));
        list.add(new PermissionItem("system.vivo", "*"));
        list.add(new PermissionItem("vivo.account", "*"));
        list.add(new PermissionItem("vivo.app", "*"));
        list.add(new PermissionItem("vivo.appwidget", "*"));
        list.add(new PermissionItem("vivo.device", "*"));
        list.add(new PermissionItem("vivo.game", "*"));
        list.add(new PermissionItem("vivo.package", "*"));
        list.add(new PermissionItem("vivo.permission", "*"));
        list.add(new PermissionItem("vivo.report", "*"));
        list.add(new PermissionItem("vivo.security", "*"));
        list.add(new PermissionItem("vivo.shortcut", "*"));
        list.add(new PermissionItem("vivo.storage", "*"));
        return list;
    }

    @Override
    public List<String> getMethodNames() {
        List<String> list = new ArrayList<String>(4);
        list.add("getEnv");
        list.add("scan");
        list.add("upload");
        list.add("invokeNative");
        return list;
    }

    @Override
    public boolean shouldShowTrafficWarning(String packageName) {
        // Starts true, so when the security package is absent or older than version code 730300
        // the method returns true with state LOW_API and skips every later check.
        boolean showWarning = true;
        // 首先检测i安全的版本是不是满足要求
        if (securePackageInfo == null) {
            securePackageInfo = PackageUtils.getPackageInfo(Runtime.getInstance().getContext(), "com.iqoo.secure", PackageManager.GET_CONFIGURATIONS);
        }
        // For example versionCode 730299 sets LOW_API and returns true; 730300 or higher makes the
        // feature flag the first deciding check.
        if (securePackageInfo != null && securePackageInfo.versionCode >= 730300) {
            // The feature flag being on sets TRIGGERED_TRAFFIC_WARNING and skips the blacklist.
            showWarning = WebviewConfigManager.getInstance().isFeatureEnabled(Runtime.getInstance().getContext());
            if (showWarning) {
                trafficWarningState = TrafficWarningState.TRIGGERED_TRAFFIC_WARNING;
            }
        } else {
            trafficWarningState = TrafficWarningState.LOW_API;
            Logger.i("WebviewSettingProviderImpl", "isSupportForcePauseTimer false, reason low api. Secure apk version code is " + (securePackageInfo != null ? securePackageInfo.versionCode : "null"));
        }
        // Reached only when the security package is new enough and the feature flag is off.
        if (!showWarning) {
            CopyOnWriteArrayList<String> blackList = WebviewConfigManager.getInstance().getForcePauseTimerBackList();
            if (blackList != null) {
                // Entries are checked in order, "*" before the package name, so an empty
                // packageName matches at the first entry that isn't "*": list ["a.b", "*"] with
                // packageName "" ends with CURRENT_PKG_NULL.
                for (String pkg : blackList) {
                    // 如果有*则默认命中黑名单
                    if ("*".equals(pkg)) {
                        trafficWarningState = TrafficWarningState.ALL_PKG_MATCH;
                        showWarning = true;
                        break;
                    }
                    if (!TextUtils.isEmpty(packageName)) {
                        if (packageName.equals(pkg)) {
                            trafficWarningState = TrafficWarningState.ADDED_BLACK_LIST;
                            showWarning = true;
                            break;
                        }
                    } else {
                        trafficWarningState = TrafficWarningState.CURRENT_PKG_NULL;
                        showWarning = true;
                        break;
                    }
                }
            }
        }
        // Last fallback is the manager's general enabled flag; if that is false too, the method
        // returns false and leaves the state unchanged.
        if (!showWarning) {
            showWarning = WebviewConfigManager.getInstance().isEnabled();
            if (showWarning) {
                trafficWarningState = TrafficWarningState.TRAFFIC_WARNING;
            }
        }
        return showWarning;
    }


    private SecureEntry convertSecureEntry(MatchRule matchRule) {
        if (matchRule != null) {
            // A rule without a type maps to MatchType.UNKNOWN; a null rule gives null.
            MatchType matchType = matchRule.getType() != null ? MatchType.find(matchRule.getType().getValue()) : MatchType.UNKNOWN;
            return new SecureEntry(matchType, matchRule.getPattern(),
                    matchRule.isCaseSensitive());
        }
        return null;
    }


    private PermissionGroup convertPermissionGroup(PatternGroup permissionGroup) {
        if (permissionGroup != null) {
            List<PatternGroup.PatternPair> patternPairs = permissionGroup.getPatterns();
            List<PermissionItem> entries = null;
            // With null or empty patterns the group is built with a null item list, not an empty
            // one; null pairs are skipped.
            if (patternPairs != null && !patternPairs.isEmpty()) {
                entries = new ArrayList<>(patternPairs.size());
                for (PatternGroup.PatternPair patternPair : patternPairs) {
                    if (patternPair != null) {
                        entries.add(convertPermissionItem(patternPair));
                    }
                }
            }
            return new PermissionGroup(permissionGroup.getName(), entries);
        }
        return null;
    }


    private PermissionItem convertPermissionItem(PatternGroup.PatternPair patternPair) {
        if (patternPair != null) {
            // A null pair gives null, but convertPermissionGroup already skips null pairs.
            return new PermissionItem(patternPair.getFirst(), patternPair.getSecond());
        }
        return null;
    }

    /**
     * Returns the outcome of the most recent shouldShowTrafficWarning call, which is also readable
     * through the public field.
     */
    public TrafficWarningState getTrafficWarningState() {
        return trafficWarningState;
    }
}
