/*
 * Groups two launch processors for the quick app service switch. QuickServiceCloseBlocker blocks
 * iframe, URL and third-party launches while the switch is off and asks the switch to retry
 * opening. QuickServiceActivityBlocker may show the switch-open screen and end the flow there.
 */
package com.vivo.hybrid.main.blocker;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.activity.QuickAppSwitchOpenActivity;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.LaunchProcessor;

import org.brivirel.e.LaunchSource;

/**
 * <p>
 * 快应用相关的拦截器集合
 * </p>
 */
public class QuickServiceBlockers {

    public static class QuickServiceCloseBlocker extends BaseBlocker {
        @Override
        public boolean shouldIntercept(StartUpOptions options) {
            return true;
        }

        @Override
        public int doIntercept(LaunchChain chain, StartUpOptions options) {
            boolean quickAppSwitchEnable = QuickAppSwitch.getInstance(options.getContext()).isEnabled();
            LaunchSource source = options.getRequest();

            // When the switch is off, launches of type iframe or url, or from a third-party app,
            // are blocked; any other source still passes.
            if (!quickAppSwitchEnable
                    && ("iframe".equals(source.getType())
                            || "url".equals(source.getType())
                            || PackageUtils2.isThirdPartyApp(options.getContext(), source.getPackageName()))
                    ) {
                // A reopen is requested before the launch is reported as blocked.
                QuickAppSwitch.getInstance(options.getContext()).retryOpen();
                return chain.blockInCallback(options, "quick_service_close");
            }

            return chain.resume(options);
        }

    }

    /**
     * Implements LaunchProcessor directly, so it does not get BaseBlocker's interceptType 4 skip
     * and runs its check on every launch.
     */
    public static class QuickServiceActivityBlocker implements LaunchProcessor {
        @Override
        public int process(LaunchChain chain, StartUpOptions options) {
            boolean aheadQuickServiceDialog = QuickAppSwitchOpenActivity.shouldShowSwitchDialog(options);
            if (aheadQuickServiceDialog) {
                // 拦截且完成本次流程
                QuickAppSwitchOpenActivity.launchSwitchOpen(options);
                // Ends the flow with endInCallback rather than blocking it, because the
                // switch-open activity has taken over this launch.
                return chain.endInCallback(options, "show_quick_service_activity");
            }
            return chain.resume(options);
        }
    }
}
