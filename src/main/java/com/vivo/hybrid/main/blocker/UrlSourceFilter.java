/*
 * Filters url launches, and iframe launches when iframeEnableUrlBgCtrl is on, by the package on
 * top when the launch arrived. The config int urlBgCtrl picks the rule: 1 blocks packages in the
 * urlBgBlackList set, 2 blocks packages outside the urlBgWhiteList set, and any other value only
 * logs and resumes.
 */
package com.vivo.hybrid.main.blocker;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import java.util.Set;

public class UrlSourceFilter extends BaseBlocker {
    /**
     * Overwritten from config at the start of every doIntercept call and read only there.
     */
    private int bgCtrlType = 0;

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Rpk launches and launches from the hybrid package itself are skipped before the type
        // test.
        if (options.isRpk()) {
            return false;
        }
        if ("com.vivo.hybrid".equals(options.getRequest().getPackageName())) { // 判断是否快应用之间拉起
            return false;
        }
        return TextUtils.equals("url", options.getRequest().getType())
                || TextUtils.equals("iframe", options.getRequest().getType()) && isIframeEnabled(options);
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        bgCtrlType = ConfigManager2.getInstance(options.getContext()).getInt("urlBgCtrl", 0);
        Logger.info("URLSourceFilter", "background url ctrl type " + bgCtrlType);
        String lastPkg = options.getRequest().getExtras().get("topRunningPkg");
        // With no top running package no rule can apply, so the launch resumes.
        if (TextUtils.isEmpty(lastPkg)) {
            Logger.error("URLSourceFilter", "find no lastPkg.");
            return chain.resume(options);
        }
        DispatcherUtils.BlockInfo blockInfo = options.getStatInfo();
        // ctrl types: 1 server black list, 2 server white list, 3 local black list, 4 local white list
        if (1 == bgCtrlType) {
            if (containsPackage(options.getContext(), "urlBgBlackList", lastPkg)) {
                blockInfo.resultDesc = "should not be launch when package in front :" + lastPkg;
                return chain.blockInCallback(options, "url_bg_black_list");
            }
        } else if (2 == bgCtrlType) {
            // A missing or empty white list makes containsPackage false, so in mode 2 every launch
            // with a top package is then blocked.
            if (!containsPackage(options.getContext(), "urlBgWhiteList", lastPkg)) {
                blockInfo.resultDesc = "should not be launch when package in front :" + lastPkg;
                return chain.blockInCallback(options, "url_bg_white_list");
            }
        } else if (3 == bgCtrlType) {
            Logger.error("URLSourceFilter", "do not support local black list");
        } else if (4 == bgCtrlType) {
            Logger.error("URLSourceFilter", "do not support local white list");
        } else {
            Logger.error("URLSourceFilter", "lastPkg:" + lastPkg + " background ctrl type:" + bgCtrlType);
        }
        return chain.resume(options);
    }

    /**
     * A null or empty set gives false; otherwise an exact contains test on pkg.
     */
    private boolean containsPackage(Context context, String key, String pkg) {
        Set blackSet = ConfigManager2.getInstance(context).getSet(key);
        return blackSet != null && blackSet.size() > 0 ? blackSet.contains(pkg) : false;
    }

    private boolean isIframeEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("iframeEnableUrlBgCtrl", false);
    }
}
