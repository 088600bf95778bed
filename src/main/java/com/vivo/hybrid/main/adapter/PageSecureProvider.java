/*
 * Decides whether a page must be shown as secure by matching its path against the "setSecureList"
 * array read from ConfigManager2.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.brivirel.render.vdom.SecurePageProvider;
import org.json.JSONArray;

public class PageSecureProvider implements SecurePageProvider {

    /**
     * May be null. In that case no config is read and every page is reported as not secure.
     */
    private Context context;

    public PageSecureProvider(Context context) {
        this.context = context;
    }

    // Returns true when the page is listed in the cloud "setSecureList" or the list contains "all".
    @Override
    public boolean isSecurePage(String pagePath) {
        JSONArray jsonArray = null;
        if (context != null) {
            ConfigManager2 configManager2 = ConfigManager2.getInstance(this.context);
            jsonArray = configManager2.getJSONArray("setSecureList");
        }

        // Entries are checked in order. An "all" entry, matched case-insensitively, is tested
        // before the path comparison, so it matches even an empty pagePath.
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String path = jsonArray.getString(i);
                    if ("all".equalsIgnoreCase(path)) {
                        return true;
                    } else if (!TextUtils.isEmpty(pagePath) && pagePath.equals(path)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A getString failure stops the scan and yields false, even if a later entry would
                // have matched.
                Logger.error("VivoPageSecureProviderImpl", "check is in set secure list fail.");
            }
        }
        return false;
    }
}
