/*
 * Routes ad SDK web view launches made inside the runtime into numbered activity subclasses.
 * HybridAdDispatcher is the start-hook interceptor that spots the launch and records the app
 * package. WebViewIntentHandler is the LauncherClients client that tells LauncherClients which
 * intents it accepts, which app they belong to and which class name belongs to each slot index.
 * The five nested activities are the classes those names resolve to.
 */
package com.vivo.chimera.webad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.vivo.mobilead.web.VivoADSDKWebView;

import org.brivirel.ActivityStartHook.Interceptor;
import org.brivirel.d.LauncherClients;
import org.brivirel.runtime.RuntimeActivity;

/**
 * Intercepts intents that a RuntimeActivity sends to VivoADSDKWebView. It tags them with the app
 * package and hands them to LauncherClients.start. Returning false leaves the launch to the caller.
 */
public class HybridAdDispatcher implements Interceptor {

    @Override
    public boolean intercept(Activity activity, Intent intent) {
        // Only launches from a RuntimeActivity are taken, since the EXTRA_APP value comes from its
        // getPackage.
        if (intent != null && activity instanceof RuntimeActivity) {
            if (WebViewIntentHandler.INSTANCE.accepts(intent)) {
                // This must be put before LauncherClients.start, because the handler's getTargetApp(intent) reads EXTRA_APP
                // back from the same intent.
                intent.putExtra("EXTRA_APP", ((RuntimeActivity) activity).getPackage());
                LauncherClients.start(activity, intent);
                // Returning true tells the hook this launch was handled here, so the caller does
                // not start the original intent.
                return true;
            }
        }
        return false;
    }

    private static class WebViewIntentHandler implements LauncherClients.Client {

        /**
         * One shared handler; intercept uses it to test each intent.
         */
        static WebViewIntentHandler INSTANCE = new WebViewIntentHandler();

        @Override
        public boolean accepts(Intent intent) {
            ComponentName component = intent.getComponent();
            // An intent with no explicit component yields a null class name, so accepts returns
            // false for it.
            String className = component == null ? null : component.getClassName();
            return VivoADSDKWebView.class.getName().equals(className);
        }

        @Override
        public String getTargetApp(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public String getLauncherClassName(int index) {
            // Example: index 2 gives HybridAdDispatcher$ADSDKWebViewActivity2, the binary name of
            // a nested class, so only indices 0 to 4 name a declared activity.
            return HybridAdDispatcher.class.getName() + "$ADSDKWebViewActivity" + index;
        }

        @Override
        public void startInLauncher(Context context, Intent newIntent) {
            // The prepared intent is started unchanged with the given context; no flags are added
            // here.
            context.startActivity(newIntent);
        }

        @Override
        public boolean usesLauncherSlot() {
            return true;
        }
    }

    /**
     * All five activities are identical. Each sets FLAG_SECURE after super.onCreate, which blocks
     * screenshots and display on non-secure screens. Their names must stay in step with getLauncherClassName(int).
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
}
