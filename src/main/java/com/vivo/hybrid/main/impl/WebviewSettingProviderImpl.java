/*
 * Supplies webview whitelist data and pause decisions, taken from WhiteListManager, to the
 * interface it implements. Each of the three list getters converts the manager's entries into the
 * interface's types and caches them in a copy-on-write list. A getter rebuilds its list only when
 * the list is null or the manager's matching changed flag is set, and then it clears that flag.
 * shouldPauseWebViews checks its conditions in a fixed order and records the one that fired in
 * pauseReason.
 */
package com.vivo.hybrid.main.impl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.model.whitelist.WhiteListEntry;
import com.vivo.hybrid.common.model.whitelist.WhiteListMatchRule;
import com.vivo.hybrid.common.model.whitelist.WhiteListPkgEntry;
import com.vivo.hybrid.common.whitelist.WhiteListManager;
import com.vivo.hybrid.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.provider.webview.WhiteListMatchType;
import org.brivirel.bridge.provider.webview.a;
import org.brivirel.bridge.provider.webview.b;
import org.brivirel.bridge.provider.webview.c;
import org.brivirel.bridge.provider.webview.d;
import org.brivirel.common.utils.s;
import org.brivirel.runtime.Runtime;

public class WebviewSettingProviderImpl implements c {

    /**
     * Built lazily on first use. The same list object is cleared and refilled on each rebuild, so
     * a caller holding an earlier returned reference sees it emptied and repopulated.
     */
    private CopyOnWriteArrayList<b> whiteListItems;
    private CopyOnWriteArrayList<d> matchRules;
    private CopyOnWriteArrayList<a> pathItems;
    /**
     * Cached once it is found. While the lookup returns null, it is retried on every call.
     */
    private PackageInfo securePackageInfo;
    /**
     * Assigned only in branches where a pause is chosen; it starts as UNKNOWN.
     */
    public WebPauseReason pauseReason = WebPauseReason.UNKNOWN;



    @Override
    public List<b> getPkgEntries() {
        // The change flag is cleared right after the rebuild, so one change is used up by the
        // first call that follows it. If the manager returns null, the result is an empty list.
        if (whiteListItems == null || WhiteListManager.getInstance().isPkgEntriesChanged()) {
            if (whiteListItems != null) {
                whiteListItems.clear();
            } else {
                whiteListItems = new CopyOnWriteArrayList<>();
            }

            List<WhiteListPkgEntry> pkgEntries = WhiteListManager.getInstance().getPkgEntries();
            if (pkgEntries != null) {
                for (WhiteListPkgEntry pkgEntry : pkgEntries) {
                    // toMatchRule returns null for an entry without a match rule, so an item can
                    // carry a null rule.
                    b item = new b(toMatchRule(pkgEntry.getMatchRule()),
                            pkgEntry.getContent());
                    whiteListItems.add(item);
                }
            }

            WhiteListManager.getInstance().setPkgEntriesChanged(false);
        }
        return whiteListItems;
    }

    /**
     * Same caching rule as getPkgEntries(), driven by the match-rules changed flag.
     */
    @Override
    public List<d> getMatchRules() {
        if (matchRules == null || WhiteListManager.getInstance().isMatchRulesChanged()) {
            if (matchRules != null) {
                matchRules.clear();
            } else {
                matchRules = new CopyOnWriteArrayList<>();
            }

            List<WhiteListMatchRule> rules = WhiteListManager.getInstance().getMatchRules();
            if (rules != null) {
                for (WhiteListMatchRule rule : rules) {
                    matchRules.add(toMatchRule(rule));
                }
            }

            WhiteListManager.getInstance().setMatchRulesChanged(false);
        }
        return matchRules;
    }

    /**
     * Same caching rule as getPkgEntries(), driven by the entries changed flag.
     */
    @Override
    public List<a> getEntries() {
        if (pathItems == null || WhiteListManager.getInstance().isEntriesChanged()) {
            if (pathItems != null) {
                pathItems.clear();
            } else {
                pathItems = new CopyOnWriteArrayList<>();
            }

            List<WhiteListEntry> entries = WhiteListManager.getInstance().getEntries();
            if (entries != null) {
                for (WhiteListEntry entry : entries) {
                    a item = new a(toMatchRule(entry.getMatchRule()),
                            entry.getContent());
                    pathItems.add(item);
                }
            }
            WhiteListManager.getInstance().setEntriesChanged(false);
        }
        return pathItems;
    }

    @Override
    public boolean isSdkSupported() {
        // True on Android 9 (API level 28) and above.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;
    }

    @Override
    public boolean shouldPauseWebViews(String pkg) {
        if(securePackageInfo == null) {
            securePackageInfo = s.a(Runtime.k().l(), "com.iqoo.secure", PackageManager.GET_CONFIGURATIONS);
        }
        boolean shouldPause = false;
        // The stages run in order: version check, blacklist, then the general traffic warning.
        // Each later stage runs only if no earlier one chose to pause. A missing package or a
        // versionCode below 730300 forces a pause with LOW_API.
        if(securePackageInfo != null && securePackageInfo.versionCode >= 730300){
            shouldPause = WhiteListManager.getInstance().isTrafficWarningTriggered(Runtime.k().l());
            if(shouldPause){
                pauseReason = WebPauseReason.TRIGGERED_TRAFFIC_WARNING;
            }
        } else {
            pauseReason = WebPauseReason.LOW_API;
            shouldPause = true;
            Logger.info("WebviewSettingProviderImpl", "isSupportForcePauseTimer false, reason low api. Secure apk version code is " + (securePackageInfo != null ? securePackageInfo.versionCode : "null"));
        }
        if(!shouldPause) {
            // 黑名单中含 "*" 或当前包名时暂停；包名为空时遇到首个非 "*" 项即暂停
            CopyOnWriteArrayList<String> blackList = WhiteListManager.getInstance().getPauseBlackList();
            if(blackList != null) {
                // Example: list ["a.b", "*"] with pkg "c.d" gives no match on the first item and
                // then ALL_PKG_MATCH on the second; pkg "a.b" stops at the first item with
                // ADDED_BLACK_LIST.
                for (final String obj : blackList) {
                    if ("*".equals(obj)) {
                        shouldPause = true;
                        pauseReason = WebPauseReason.ALL_PKG_MATCH;
                        break;
                    }
                    if (!TextUtils.isEmpty(pkg) && pkg.equals(obj)) {
                        shouldPause = true;
                        pauseReason = WebPauseReason.ADDED_BLACK_LIST;
                        break;
                    }
                    if (TextUtils.isEmpty(pkg)) {
                        shouldPause = true;
                        pauseReason = WebPauseReason.CURRENT_PKG_NULL;
                        break;
                    }
                }
            }
        }
        if(!shouldPause) {
            shouldPause = WhiteListManager.getInstance().isTrafficWarning();
            if(shouldPause) {
                pauseReason = WebPauseReason.TRAFFIC_WARNING;
            }
        }
        return shouldPause;
    }

    /**
     * A null rule gives null. A rule with no match type maps to UNKNOWN; otherwise its numeric
     * value is resolved through WhiteListMatchType.find.
     */
    private d toMatchRule(WhiteListMatchRule matchRule) {
        if (matchRule != null) {
            WhiteListMatchType matchType = matchRule.getMatchType() != null
                    ? WhiteListMatchType.find(matchRule.getMatchType().getValue())
                    : WhiteListMatchType.UNKNOWN;
            return new d(matchType,
                    matchRule.getPattern(), matchRule.getExtra());
        } else {
            return null;
        }
    }


    /**
     * Each reason carries a fixed string code, which getValue returns. UNKNOWN is the initial
     * value of pauseReason.
     */
    public enum WebPauseReason {
        LOW_API("1"),
        TRIGGERED_TRAFFIC_WARNING("2"),
        ALL_PKG_MATCH("3"),
        ADDED_BLACK_LIST("4"),
        CURRENT_PKG_NULL("5"),
        TRAFFIC_WARNING("6"),
        UNKNOWN("255");
        private String value;
        WebPauseReason(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public WebPauseReason getPauseReason() {
        return pauseReason;
    }
}
