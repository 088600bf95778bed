/*
 * Asks GlobalEventMonitor whether a current global event should block the launch, and blocks it if
 * so. Deeplink launches are checked only when deeplinkEnableGlobalEvent is on, and iframe launches
 * only when iframeEnableGlobalEvent is on; both flags default to false. The check is skipped when
 * TalkBack is enabled.
 */
package com.vivo.hybrid.main.blocker;

import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.event.GlobalEventMonitor;

/**
 * <p>
 * 全局事件监听拦截器
 * </p>
 */
public class GlobalEventBlocker extends BaseBlocker {

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        //不拦截 deeplink 启动
        if (TextUtils.equals("deeplink",
                options.getRequest().getParams().get("channel"))) {
            // With the deeplink flag on, evaluation goes on to the iframe rule below rather than
            // intercepting right away.
            boolean enabled = isDeeplinkGlobalEventEnabled(options);
            if (!enabled) {
                Logger.info("GlobalEventBlocker", "Deeplink configuration takes effect,it will intercept deeplink");
                return false;
            }
        }

        //iframe 开关
        return !TextUtils.equals("iframe", options.getRequest().getType())
                || isIframeGlobalEventEnabled(options);
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        // The launch always proceeds while TalkBack is enabled, whatever the event monitor would
        // decide.
        if (SystemPropertiesUtils.isTalkBackEnabled(options.getContext())) {
            Logger.info("GlobalEventBlocker", "do not execute event intercept because talkback enabled");
            return chain.resume(options);
        }

        // The decision is made by the monitor from the request, appId and rpk flag. The fixed
        // false third argument comes from this blocker.
        boolean interceptByEvent = GlobalEventMonitor.getInstance(options.getContext())
                .shouldInterceptEvent(options.getRequest(), options.getAppId(), false, options.isRpk());

        Logger.info("GlobalEventBlocker", "check: intercept launch process by event: " + interceptByEvent);
        if (interceptByEvent) {
            return chain.blockInCallback(options, "global_event_monitor_block");
        }

        return chain.resume(options);
    }

    private boolean isIframeGlobalEventEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("iframeEnableGlobalEvent", false);
    }

    private boolean isDeeplinkGlobalEventEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext()).getBoolean("deeplinkEnableGlobalEvent", false);
    }
}
