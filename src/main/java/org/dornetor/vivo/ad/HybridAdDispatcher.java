/*
 * Redirects intents aimed at the ad SDK web-view activity, when they are launched from a runtime
 * activity, so that they go through plugin routing instead. intercept tags the intent with the
 * launching app's package under EXTRA_APP and hands it to PluginIdUtils.route. The shared
 * WebViewIntentMatcher supplies the matching rule, the app id, the target class name and the
 * launch step for that routing. Each nested activity subclass adds FLAG_SECURE to its window after
 * creation, which keeps its content out of screenshots and non-secure displays.
 */
package org.dornetor.vivo.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.vivo.mobilead.web.VivoADSDKWebView;

import org.dornetor.ActivityIntentRouter;
import org.dornetor.plugin.PluginIdUtils;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;

public class HybridAdDispatcher implements ActivityIntentRouter.IntentInterceptor {
    public HybridAdDispatcher() {
    }

    @Override
    public boolean intercept(Activity activity, Intent intent) {
        // All three conditions must hold; for any other intent the method returns false without
        // changing it.
        if (null != intent && activity instanceof RuntimeActivity && WebViewIntentMatcher.INSTANCE.matches(intent)) {
            // getAppId reads this extra back during routing.
            intent.putExtra("EXTRA_APP", ((RuntimeActivity) activity).getPackage());
            PluginIdUtils.route(activity, intent);
            return true;
        } else {
            return false;
        }
    }

    public static PluginIdUtils.RouteMatcher getRouteMatcher() {
        return WebViewIntentMatcher.INSTANCE;
    }


    private static class WebViewIntentMatcher implements PluginIdUtils.RouteMatcher {
        /**
         * One shared instance, also returned by getRouteMatcher, so that interception and routing
         * use the same rules.
         */
        static WebViewIntentMatcher INSTANCE = new WebViewIntentMatcher();

        private WebViewIntentMatcher() {
        }

        @Override
        public boolean matches(Intent intent) {
            ComponentName component = intent.getComponent();
            // An implicit intent has no component, gets a null class name and never matches.
            String className = component == null ? null : component.getClassName();
            // Only the exact base class name matches, so an intent already aimed at a nested
            // subclass is not intercepted again.
            return VivoADSDKWebView.class.getName().equals(className);
        }

        @Override
        public String getAppId(Intent intent) {
            // Null if intercept did not set the extra.
            return intent.getStringExtra("EXTRA_APP");
        }

        /**
         * The index is ignored. The target is always the nested plugin subclass, named with the
         * binary '$' form: "org.dornetor.vivo.ad.HybridAdDispatcher$ADSDKWebViewActivityPlugin".
         */
        @Override
        public String getTargetClassName(int index) {
            return HybridAdDispatcher.class.getName() + "$" + "ADSDKWebViewActivityPlugin";
        }

        @Override
        public void startActivity(Context context, Intent intent) {
            try {
                // Launch failures are logged and swallowed, so the caller sees no error.
                context.startActivity(intent);
            } catch (Exception e) {
                SdkLogger.error("HybridAdDispatcher", "startADSDKWebViewActivityPlugin.error", e);
            }

        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * The numbered subclasses behave the same as ADSDKWebViewActivityPlugin; getTargetClassName
     * names only the plugin one.
     */
    public static class ADSDKWebViewActivity0 extends VivoADSDKWebView {
        public ADSDKWebViewActivity0() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // FLAG_SECURE
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity1 extends VivoADSDKWebView {
        public ADSDKWebViewActivity1() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity2 extends VivoADSDKWebView {
        public ADSDKWebViewActivity2() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity3 extends VivoADSDKWebView {
        public ADSDKWebViewActivity3() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity4 extends VivoADSDKWebView {
        public ADSDKWebViewActivity4() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivityPlugin extends VivoADSDKWebView {
        public ADSDKWebViewActivityPlugin() {
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The flag is added after super.onCreate, so the window exists when it is set.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
