/*
 * Adapts web view rule lists held by a shared config manager singleton into the rule types the
 * bridge web view layer consumes. Each of the three getters caches its converted list and rebuilds
 * it when the field is null or the manager reports that category as updated, then clears that
 * update flag, so later calls reuse the cache until the config changes again.
 */
package org.dornetor.vivo.main.provider;

import android.os.Build;

import com.vivo.hybrid.common.filter.match.MatchRule;
import com.vivo.hybrid.common.filter.match.RuleWithCodes;
import com.vivo.hybrid.common.filter.match.RuleWithText;
import com.vivo.hybrid.common.webview.WebviewConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.dornetor.bridge.provider.webview.HttpErrorRule;
import org.dornetor.bridge.provider.webview.SchemeRule;
import org.dornetor.bridge.provider.webview.UrlRule;
import org.dornetor.bridge.provider.webview.UrlRuleType;
import org.dornetor.bridge.provider.webview.WebviewRuleProvider;

public class BridgeListProvider implements WebviewRuleProvider {
    private List<SchemeRule> permissionItems;
    private List<UrlRule> privilegeItems;
    private List<HttpErrorRule> specialItems;

    @Override
    public List<SchemeRule> getPermissionItems() {
        // Rebuild when nothing is cached or the scheme list changed; a null source list leaves the
        // field null, so every later call retries the rebuild.
        if (permissionItems == null || WebviewConfigManager.getInstance().isSchemeUpdated()) {
            if (permissionItems != null) {
                // The old list is emptied in place, so a caller still holding a previously
                // returned list sees it become empty.
                permissionItems.clear();
                permissionItems = null;
            }
            List<RuleWithText> schemeWhiteList = WebviewConfigManager.getInstance().getSchemeWhiteList();
            if (schemeWhiteList != null) {
                permissionItems = new ArrayList<>(schemeWhiteList.size());
                for (RuleWithText rule : schemeWhiteList) {
                    SchemeRule item = new SchemeRule(convertItem(rule.getMatchRule()), rule.getText());
                    permissionItems.add(item);
                }
            }
            // Cleared after rebuilding so the next call returns the cached list instead of
            // converting again.
            WebviewConfigManager.getInstance().setSchemeUpdated(false);
        }
        return permissionItems;
    }

    @Override
    public List<UrlRule> getPrivilegeItems() {
        // Same cache-and-refresh scheme as getPermissionItems, keyed on the SSL error list and its
        // update flag; entries are the converted match rules alone.
        if (privilegeItems == null || WebviewConfigManager.getInstance().isSslUpdated()) {
            if (privilegeItems != null) {
                privilegeItems.clear();
                privilegeItems = null;
            }
            List<MatchRule> sslExemptions = WebviewConfigManager.getInstance().getSslErrorWhiteList();
            if (sslExemptions != null) {
                privilegeItems = new ArrayList<>(sslExemptions.size());
                for (MatchRule rule : sslExemptions) {
                    privilegeItems.add(convertItem(rule));
                }
            }
            WebviewConfigManager.getInstance().setSslUpdated(false);
        }
        return privilegeItems;
    }

    @Override
    public List<HttpErrorRule> getSpecialItems() {
        if (specialItems == null || WebviewConfigManager.getInstance().isHttpUpdated()) {
            if (specialItems != null) {
                specialItems.clear();
                specialItems = null;
            }
            List<RuleWithCodes> httpWhiteList = WebviewConfigManager.getInstance().getHttpErrorWhiteList();
            if (httpWhiteList != null) {
                specialItems = new ArrayList<>(httpWhiteList.size());
                for (RuleWithCodes rule : httpWhiteList) {
                    // Each entry pairs the converted match rule with that rule's codes from the
                    // config.
                    HttpErrorRule item = new HttpErrorRule(convertItem(rule.getMatchRule()), rule.getCodes());
                    specialItems.add(item);
                }
            }
            WebviewConfigManager.getInstance().setHttpUpdated(false);
        }
        return specialItems;
    }

    @Override
    public boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Keeps pattern and case sensitivity; a null rule gives null, so a list entry or the rule
     * inside a SchemeRule or HttpErrorRule can be null, and a null type becomes UNKNOWN. Non-null
     * types are looked up by their value through UrlRuleType.find.
     */
    private UrlRule convertItem(MatchRule rule) {
        if (rule == null) {
            return null;
        }
        UrlRuleType type = rule.getType() != null ? UrlRuleType.find(rule.getType().getValue()) : UrlRuleType.UNKNOWN;
        return new UrlRule(type, rule.getPattern(), rule.isCaseSensitive());
    }
}
