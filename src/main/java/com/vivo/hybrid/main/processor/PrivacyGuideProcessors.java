/*
 * Two launch-chain steps built around PrivacyGuideActivity, and each one acts only when
 * isNotCacheTask holds for the request.
 */
package com.vivo.hybrid.main.processor;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

public class PrivacyGuideProcessors {

    public static class PrivacyGuideShowProcessor implements LaunchProcessor {

        @Override
        public int process(LaunchChain chain, StartUpOptions options) {
            // The show step passes the whole launch (app, path, request and extras) to the privacy
            // guide and ends the chain with "privacy_guide_show" instead of resuming.
            if (PrivacyGuideActivity.isNotCacheTask(options.getContext(), options.getRequest())) {
                PrivacyGuideActivity.launchWithPrivacyGuide(options.getContext(),
                        options.getAppId(), options.getPath(), options.getRequest(), options.getRequestExtras());
                return chain.endInCallback(options, "privacy_guide_show");
            }
            return chain.resume(options);
        }
    }

    public static class PrivacyGuideLimitProcessor implements LaunchProcessor {

        @Override
        public int process(LaunchChain chain, StartUpOptions options) {
            // The limit step ends the launch with "privacy_guide_limit" when the privacy dialog
            // should not be shown; otherwise the chain resumes.
            if (PrivacyGuideActivity.isNotCacheTask(options.getContext(), options.getRequest())
                    && !PrivacyGuideActivity.shouldShowPrivacyDialog(options.getContext(), options.getRequest())) {
                return chain.endInCallback(options, "privacy_guide_limit");
            }
            return chain.resume(options);
        }
    }
}
