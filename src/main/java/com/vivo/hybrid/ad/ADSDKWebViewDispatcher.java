/*
 * Routes launches of the ad SDK's VivoADSDKWebView activity through LauncherClients, so that they
 * open in one of five numbered subclasses of it, each of which marks its window secure. intercept
 * asks the shared LauncherCallback whether the target intent names VivoADSDKWebView. If the
 * launching activity is a runtime activity, it tags the intent with that app's package, then hands
 * the intent to LauncherClients.start. The callback supplies the target app, the numbered class
 * name and the final start, and carries state between those calls in its fields.
 */
package com.vivo.hybrid.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.web.VivoADSDKWebView;

import org.brivirel.ActivityStartHook.Interceptor;
import org.brivirel.d.LauncherClients;
import org.brivirel.runtime.RuntimeActivity;

/**
 * Dispatcher for ADSDK webview stuff.
 */
public class ADSDKWebViewDispatcher implements Interceptor {

    /**
     * Returning true tells the caller that this launch was handled here. A null intent, or one not
     * naming VivoADSDKWebView, returns false and is left alone.
     */
    @Override
    public boolean intercept(Activity launcherActivity, Intent targetIntent) {
        if (targetIntent != null && LauncherCallback.INSTANCE.accepts(targetIntent)) {
            // if invoked from a runtime activity
            if (launcherActivity instanceof RuntimeActivity) {
                // LauncherCallback.accepts(Intent) above read hasExtra before this put, so hasAppExtra
                // reflects only an EXTRA_APP the caller supplied.
                targetIntent.putExtra("EXTRA_APP",
                        ((RuntimeActivity) launcherActivity).getPackage());
            }

            LauncherClients.start(launcherActivity, targetIntent);
            return true;
        }

        return false;
    }

    /**
     * Exposes the same singleton that intercept consults, so state set by accepts is seen wherever
     * this client is used.
     */
    public static LauncherClients.Client getCallback() {
        return LauncherCallback.INSTANCE;
    }

    /**
     * One of five identical hosts numbered 0 to 4, matching the names buildActivityName produces.
     * FLAG_SECURE is added after super.onCreate and keeps the window's content out of screenshots
     * and off non-secure displays.
     */
    public static class ADSDKWebViewActivity0 extends VivoADSDKWebView {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity1 extends VivoADSDKWebView {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity2 extends VivoADSDKWebView {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity3 extends VivoADSDKWebView {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static class ADSDKWebViewActivity4 extends VivoADSDKWebView {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shared singleton that carries state between calls. accepts(Intent) must run first to set
     * hasAppExtra, and getLauncherClassName(int) sets the launcherId that startInLauncher(Context, Intent) checks.
     */
    private static class LauncherCallback implements LauncherClients.Client {
        /**
         * Single shared instance. Its fields hold the outcome of the latest accepts and
         * getLauncherClassName calls, whichever intent those were for.
         */
        static LauncherCallback INSTANCE = new LauncherCallback();

        boolean hasAppExtra = false;
        /**
         * Stays -1 until getLauncherClassName runs, so startInLauncher refuses to start anything
         * before that.
         */
        int launcherId = -1;

        @Override
        public boolean accepts(Intent intent) {
            ComponentName component = intent.getComponent();
            String clsName = component == null ? null : component.getClassName();
            String activityName = VivoADSDKWebView.class.getName();

            // Recorded on every check, including checks that return false.
            hasAppExtra = intent.hasExtra("EXTRA_APP") ;

            return activityName.equals(clsName);
        }

        @Override
        public boolean usesLauncherSlot() {
            return hasAppExtra ;
        }

        @Override
        public String getTargetApp(Intent launcherIntent) {
            // Like usesLauncherSlot, this follows the intent last passed to accepts, not whether
            // launcherIntent itself carries EXTRA_APP.
            return hasAppExtra
                    ? launcherIntent.getStringExtra("EXTRA_APP")
                    : "fake_package_name" ;
        }

        @Override
        public String getLauncherClassName(int launcherId) {
            // Ids 0 to 4 are used as given. Any other value is replaced by the digit at the end of
            // the current process name, e.g. a name ending in 2 gives 2 and ADSDKWebViewActivity2.
            if (launcherId < 0 || launcherId > 4) {
                launcherId = parseLauncherId();
            }
            // Stored even when the id is still out of range, so that startInLauncher can refuse
            // the start.
            this.launcherId = launcherId;
            return buildActivityName("ADSDKWebViewActivity", launcherId);
        }

        private static int parseLauncherId() {
            int launcherId;
            String currentProcessName = ProcessUtils2.getCurrentProcessName();
            String lastChar = currentProcessName.substring(currentProcessName.length() - 1);
            try {
                // A non-digit last character gives -1, and a digit above 4 is kept as it is.
                // Either one makes startInLauncher(Context, Intent) refuse to start the activity.
                launcherId = Integer.parseInt(lastChar);
            } catch (Exception e) {
                Logger.warn("LauncherClientImpl", "ADSDKWebViewDispatcher$getLauncherId: ", e);
                launcherId = -1;
            }
            return launcherId;
        }

        @Override
        public void startInLauncher(Context appContext, Intent intent) {
            // Checks the stored id rather than the intent. An out-of-range id produces a name with
            // no matching nested class, such as ADSDKWebViewActivity-1.
            if (launcherId < 0 || launcherId > 4) {
                Logger.error("LauncherClientImpl", "mLauncherId is illegal, mLauncherId= " + launcherId);
            } else {
                appContext.startActivity(intent);
            }
        }

        /**
         * Produces the binary name of a nested class: prefix "ADSDKWebViewActivity" and id 3 give
         * this class's full name followed by "$ADSDKWebViewActivity3".
         */
        private String buildActivityName(String activityPrefix, int launcherId) {
            StringBuilder builder = new StringBuilder();
            String fullName = ADSDKWebViewDispatcher.class.getName();
            builder.append(fullName).append("$").append(activityPrefix).append(launcherId);
            return builder.toString();
        }
    }
}
