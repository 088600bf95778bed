/*
 * Blocks url launches, and iframe launches when enabled by config, whose source package differs
 * from the package that held focus, or from the top running package for some quick app launches.
 * shouldIntercept applies the config gates and channel test; doIntercept compares package names
 * taken from the request extras.
 */
package com.vivo.hybrid.main.blocker;

import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

/**
 * url的后台启动拦截器
 */
public class UrlBackgroundBlocker extends BaseBlocker {

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Both config flags default to true, so without config the url and iframe channels are
        // both checked.
        boolean forceBlockUrlBg = ConfigManager2.getInstance(options.getContext()).getBoolean
                ("enableUrlBackgroundBlocker", true);
        if (!forceBlockUrlBg) {
            return false;
        }
        String channel = options.getRequest().getParams().get("channel");
        if (TextUtils.equals("url", channel)) {
            return true;
        }
        if (TextUtils.equals("iframe", channel) && isIframeEnabled(options)) {
            return true;
        }
        return false;
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        String urlSourcePkg = options.getRequest().getExtras().get("urlSourcePkg");
        String urlFocusedPkg = options.getRequest().getExtras().get("urlFocusedPkg");
        // Blocks only when source and focused package are both present and the source differs from
        // the compared package. Example: source A with focused B gives url_background_launch; a
        // missing focused package resumes. For a quick app launch, a missing topRunningPkg makes
        // equals false, so it blocks.
        if (!TextUtils.isEmpty(urlSourcePkg) && !TextUtils.isEmpty(urlFocusedPkg) && !urlSourcePkg.equals(
                isQuickAppLaunch(options)
                        ? options.getRequest().getExtras().get("topRunningPkg")
                        : urlFocusedPkg)) {
            return chain.blockInCallback(options, "url_background_launch");
        } else {
            return chain.resume(options);
        }
    }

    /**
     * True only for requestType _quickapps when focus is on the hybrid package's
     * DispatcherActivity or the focused package is the not-found marker; then topRunningPkg is
     * compared instead of the focused package.
     */
    private boolean isQuickAppLaunch(StartUpOptions options) {
        String requestType = options.getExtras().getString("requestType");
        if (!"_quickapps".equals(requestType)) {
            return false;
        }
        String focusedPkg = options.getRequest().getExtras().get("urlFocusedPkg");
        String focusedAct = options.getRequest().getExtras().get("urlFocusedAct");
        if ("com.vivo.hybrid".equals(focusedPkg) && DispatcherActivity.class.getName().equals(focusedAct)) {
            return true;
        }
        return "focused_package_not_found".equals(focusedPkg);
    }

    private boolean isIframeEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("iframeEnableUrlBackgroundBlocker", true);
    }
}
