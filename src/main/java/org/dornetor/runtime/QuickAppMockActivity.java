/*
 * Presents an Activity object that the system never launches: it is built in code around a real
 * host activity and a separate hybrid context, so runtime code that expects an Activity can run
 * inside the host. The constructor sets it up in a fixed order. It attaches a base context that
 * takes its class loader, resources and assets from hybridContext, copies the host's framework
 * fields, applies the theme, rebinds the inflater, and then parses the extras. Window, fragment,
 * receiver, permission, orientation and lifecycle queries are forwarded to hostActivity, and start
 * calls pass through redirectIntent, which retargets some components to the hybrid package. After
 * release() clears both references, the forwarding methods log and fall back, and isDestroyed and
 * isFinishing report true.
 */
package org.dornetor.runtime;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.brivirel.bridge.HybridView;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.statistics.SessionIdProvider;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.sdk.util.SdkLogger;
import com.vivo.hybrid.common.ad.AdHelper;

public class QuickAppMockActivity extends RuntimeActivity {

    /**
     * The real activity this object stands in front of; it is null after release(), so every
     * forwarding method checks it before use.
     */
    private Activity hostActivity;

    /**
     * Supplies the class loader, resources, assets and most system services; it is also null after
     * release().
     */
    private Context hybridContext;

    /**
     * The order matters: setTheme and later resource lookups go through the base context that
     * wrapContext attaches, and setIntent must run before initFromExtras, which reads getIntent().
     */
    public QuickAppMockActivity(Activity activity, Context hybridContext, Intent intent) {
        this.hostActivity = activity;
        this.hybridContext = hybridContext;
        wrapContext();
        initMainThread();
        applyTheme();
        // The returned inflater is dropped; the call is made only so that the hybrid context's
        // inflater has its context rebound to this activity.
        getLayoutInflater();
        setIntent(intent);
        // With a null intent or no extras, neither the ad setup nor initFromExtras runs, so appId,
        // appName, source and session keep their superclass values.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            AdHelper.initWithRpk(this, bundle.getString("EXTRA_APP"), 3);
            initFromExtras(bundle);
        }
    }

    @Override
    protected void initFromExtras(Bundle bundle) {
        // The "unknown" SourceInfo fallback means that source always holds a JSON string, even
        // when the intent carries no source data.
        appId = parseAppId(bundle);
        appName = parseAppName(bundle);
        SourceInfo sourceInfo = SourceInfo.fromIntent(getIntent());
        if (sourceInfo == null) {
            sourceInfo = new SourceInfo();
            sourceInfo.setType("unknown");
        }
        source = sourceInfo.toJson().toString();
        session = resolveSession(bundle);
    }

    /**
     * Resolves the session in priority order: the bundle's "EXTRA_SESSION", then the
     * "runtime.session" system property, then SessionIdProvider. For example, a bundle holding ""
     * counts as empty, so the property is tried next; a null bundle skips straight to the
     * property.
     */
    @Override
    protected String resolveSession(Bundle bundle) {
        String sessionId = null;
        if (bundle != null) {
            sessionId = bundle.getString("EXTRA_SESSION");
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = System.getProperty("runtime.session");
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = SessionIdProvider.getSessionId();
            }
        }
        return sessionId;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public Context getHybridContext() {
        return hybridContext;
    }

    /**
     * Copies the host activity's internal framework fields onto this mock activity.
     */
    private void initMainThread() {
        try {
            // The fields are looked up on Activity.class because that is where they are declared;
            // getDeclaredField on this subclass would not find them.
            Field mMainThreadField = Activity.class.getDeclaredField("mMainThread");
            mMainThreadField.setAccessible(true);
            mMainThreadField.set(this, mMainThreadField.get(hostActivity));

            Field mInstrumentationField = Activity.class.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            mInstrumentationField.set(this, mInstrumentationField.get(hostActivity));

            Field mApplicationField = Activity.class.getDeclaredField("mApplication");
            mApplicationField.setAccessible(true);
            mApplicationField.set(this, mApplicationField.get(hostActivity));

            Field mUiThreadField = Activity.class.getDeclaredField("mUiThread");
            mUiThreadField.setAccessible(true);
            mUiThreadField.set(this, mUiThreadField.get(hostActivity));

            Field handlerField = Activity.class.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(this, handlerField.get(hostActivity));

            // Copying mWindow makes the superclass's window field point at the host's window,
            // which matches the overridden getWindow.
            Field mWindowField = Activity.class.getDeclaredField("mWindow");
            mWindowField.setAccessible(true);
            mWindowField.set(this, mWindowField.get(hostActivity));
        } catch (Exception e) {
            SdkLogger.error("QuickAppMockActivity", "initMainThread err :" + e);
        }
    }

    /**
     * Loads the R$style class through the hybrid class loader and reads its static
     * HapTheme_Launcher int. Because the field is static, the argument to get is ignored. On
     * failure the theme is left unchanged.
     */
    private void applyTheme() {
        try {
            Class<?> clazz = hybridContext.getClassLoader().loadClass("com.vivo.hybrid.R$style");
            Field themeField = clazz.getDeclaredField("HapTheme_Launcher");
            setTheme((Integer) themeField.get(clazz));
        } catch (Exception e) {
            SdkLogger.error("QuickAppMockActivity", "find themeId failed by HapTheme_Launcher" + e);
        }
    }

    /**
     * Only the class loader, resources and assets are taken from hybridContext; every other call
     * on the wrapper goes to hostActivity. If either reference is null, no base context is
     * attached.
     */
    private void wrapContext() {
        if (hostActivity == null || hybridContext == null) {
            SdkLogger.error("QuickAppMockActivity", "wrapContext context null");
            return;
        }
        ContextWrapper contextWrapper = new ContextWrapper(hostActivity) {
            @Override
            public ClassLoader getClassLoader() {
                return hybridContext.getClassLoader();
            }

            @Override
            public Resources getResources() {
                return hybridContext.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return hybridContext.getAssets();
            }
        };

        try {
            // attachBaseContext is protected and declared on ContextWrapper, so it is reached by
            // reflection. It throws if a base context is already set, and that exception is caught
            // and logged here.
            Method attachBaseContextMethod =
                ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(this, contextWrapper);
        } catch (Exception e) {
            SdkLogger.error("QuickAppMockActivity", "wrapContext ", e);
        }
    }

    /**
     * Only stores the view; no superclass registration logic runs.
     */
    @Override
    public void registerHybridView(HybridView hybridView) {
        this.hybridView = hybridView;
    }

    @Override
    public FragmentManager getFragmentManager() {
        if (hostActivity != null) {
            return hostActivity.getFragmentManager();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "getFragmentManager err: mHostActivity is null!");
            return null;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (hostActivity == null || intent == null) {
            SdkLogger.warn("QuickAppMockActivity", "startActivity err: mHostActivity or intent is null!");
            return;
        }
        intent = redirectIntent(intent);
        if (intent == null) {
            return;
        }
        hostActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (hostActivity == null || intent == null) {
            SdkLogger.warn("QuickAppMockActivity", "startActivity err: mHostActivity or intent is null!");
            return;
        }
        intent = redirectIntent(intent);
        if (intent == null) {
            return;
        }
        hostActivity.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (hostActivity == null || intent == null) {
            SdkLogger.warn("QuickAppMockActivity", "startActivityForResult err: mHostActivity or intent is null!");
            return;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName != null && componentName.getClassName().contains("CaptureActivity")) {
            SdkLogger.debug("QuickAppMockActivity", "startActivityForResult ---> CaptureActivity!");
            intent.setPackage("com.vivo.hybrid");
            intent.setComponent(new ComponentName("com.vivo.hybrid", componentName.getClassName()));
        } else if (componentName != null && componentName.getClassName().contains("CropImageActivity")) {
            SdkLogger.debug("QuickAppMockActivity", "startActivityForResult ---> CropImageActivity!");
            intent.setPackage("com.vivo.hybrid");
            intent.setComponent(new ComponentName("com.vivo.hybrid", componentName.getClassName()));
        } else {
            intent = redirectIntent(intent);
            if (intent == null) {
                return;
            }
        }
        // 代表会启动activity
        try {
            hostActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            SdkLogger.error("QuickAppMockActivity", "startCropImageActivity/CaptureActivity.error", e);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (hostActivity == null || intent == null) {
            SdkLogger.warn("QuickAppMockActivity", "startActivityForResult err: mHostActivity or intent is null!");
            return;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName != null && componentName.getClassName().contains("CaptureActivity")) {
            SdkLogger.debug("QuickAppMockActivity", "startActivityForResult ---> CaptureActivity!");
            intent.setPackage("com.vivo.hybrid");
            intent.setComponent(new ComponentName("com.vivo.hybrid", componentName.getClassName()));
        } else if (componentName != null && componentName.getClassName().contains("CropImageActivity")) {
            SdkLogger.debug("QuickAppMockActivity", "startActivityForResult ---> CropImageActivity!");
            intent.setPackage("com.vivo.hybrid");
            intent.setComponent(new ComponentName("com.vivo.hybrid", componentName.getClassName()));
        } else {
            intent = redirectIntent(intent);
            if (intent == null) {
                return;
            }
        }
        // 代表会启动activity
        try {
            hostActivity.startActivityForResult(intent, requestCode, options);
        } catch (Exception e) {
            SdkLogger.error("QuickAppMockActivity", "startCropImageActivity/CaptureActivity.error", e);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (hostActivity == null || hybridContext == null) {
            SdkLogger.error("QuickAppMockActivity", "wrapContext context null");
            return null;
        }
        SdkLogger.info("QuickAppMockActivity", "getSystemService name " + name);
        if (Context.WINDOW_SERVICE.equals(name)) {
            return hostActivity.getSystemService(name);
        } else if (Context.SEARCH_SERVICE.equals(name)) {
            return hostActivity.getSystemService(name);
        } else if (Context.AUDIO_SERVICE.equals(name)) {
            return hostActivity.getSystemService(name);
        } else if (Context.DOWNLOAD_SERVICE.equals(name)) {
            return hostActivity.getSystemService(name);
        } else if (Context.LOCATION_SERVICE.equals(name)) {
            return hostActivity.getSystemService(name);
        }

        return hybridContext.getSystemService(name);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (hostActivity != null) {
            return hostActivity.registerReceiver(receiver, filter);
        } else {
            SdkLogger.warn("QuickAppMockActivity", "registerReceiver err: mHostActivity is null!");
            return null;
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (hostActivity != null) {
            hostActivity.unregisterReceiver(receiver);
        } else {
            SdkLogger.warn("QuickAppMockActivity", "unregisterReceiver err: mHostActivity is null!");
        }
    }

    @Override
    public Window getWindow() {
        if (hostActivity != null) {
            return hostActivity.getWindow();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "getWindow err: mHostActivity is null!");
            return null;
        }
    }

    @Override
    public WindowManager getWindowManager() {
        if (hostActivity != null) {
            return hostActivity.getWindowManager();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "getWindowManager err: mHostActivity is null!");
            return null;
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (hostActivity != null) {
            return hostActivity.shouldShowRequestPermissionRationale(permission);
        } else {
            SdkLogger.warn("QuickAppMockActivity", "shouldShowRequestPermissionRationale err: mHostActivity is null!");
            return super.shouldShowRequestPermissionRationale(permission);
        }
    }

    @Override
    public int checkSelfPermission(String permission) {
        if (hostActivity != null) {
            return hostActivity.checkSelfPermission(permission);
        } else {
            SdkLogger.warn("QuickAppMockActivity", "checkSelfPermission err: mHostActivity is null!");
            return super.checkSelfPermission(permission);
        }
    }

    @Override
    public int getRequestedOrientation() {
        if (hostActivity != null) {
            return hostActivity.getRequestedOrientation();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "getRequestedOrientation err: mHostActivity is null!");
            return super.getRequestedOrientation();
        }
    }

    /**
     * Drops both references without finishing anything. Afterwards, getLayoutInflater and
     * getContentView use the superclass versions and getSystemService returns null.
     */
    public void release() {
        hostActivity = null;
        hybridContext = null;
    }

    @Override
    public boolean isDestroyed() {
        if (hostActivity != null) {
            return hostActivity.isDestroyed();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "isDestroyed err: mHostActivity is null!");
            return true;
        }
    }

    @Override
    public boolean isFinishing() {
        if (hostActivity != null) {
            return hostActivity.isFinishing();
        } else {
            SdkLogger.warn("QuickAppMockActivity", "isFinishing err: mHostActivity is null!");
            return true;
        }
    }

    /**
     * Returns the intent unchanged when it has no explicit component. Class names containing
     * "$Plugin", "PluginWbActivityProxy", "AssistActivity" or "$ADSDKWebViewActivity" are moved to
     * the hybrid package. AssistActivity targets map to the fixed PluginAssistActivity class, and
     * the others keep their class name. For example, "a.b.Foo$PluginLauncher" matches "$Plugin"
     * and becomes the same class in the hybrid package. The intent is changed in place.
     */
    private Intent redirectIntent(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return intent;
        }
        if (componentName.getClassName().contains("$Plugin")
                || componentName.getClassName().contains("PluginWbActivityProxy")
                || componentName.getClassName().contains("AssistActivity")
                || componentName.getClassName().contains("$ADSDKWebViewActivity")) {
            intent.setPackage("com.vivo.hybrid");
            if (componentName.getClassName().contains("AssistActivity")) {
                SdkLogger.debug("QuickAppMockActivity", "startActivity ---> PluginAssistActivity!");
                intent.setComponent(new ComponentName("com.vivo.hybrid",
                        "org.dornetor.features.service.qqaccount.adapter.AssistActivitys$PluginAssistActivity"));
            } else {
                SdkLogger.debug("QuickAppMockActivity", "startActivity ---> " + componentName.getClassName() + "!");
                intent.setComponent(new ComponentName("com.vivo.hybrid", componentName.getClassName()));
            }
            // 代表会启动activity
            if (componentName.getClassName().equals("org.dornetor.features.service.wbaccount.adapter.WBWebDispatcher$PluginLauncher")) {
                try {
                    // hostActivity is not null-checked here because every caller has already
                    // returned when it is null.
                    hostActivity.startActivityForResult(intent, 0xefff);
                } catch (Exception e) {
                    SdkLogger.error("QuickAppMockActivity", "startWBBrowserActivity.error", e);
                }
                // 不再执行下面的startActivity(...)
                return null;
            }
        }
        return intent;
    }


    @Override
    public void finish() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
        super.finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (hostActivity != null) {
            hostActivity.setRequestedOrientation(requestedOrientation);
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (hostActivity != null) {
            hostActivity.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        if (hostActivity != null) {
            return hostActivity.moveTaskToBack(nonRoot);
        }
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        if (hybridContext != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(hybridContext);
            try {
                Field mContextField = LayoutInflater.class.getDeclaredField("mContext");
                mContextField.setAccessible(true);
                mContextField.set(layoutInflater, this);
            } catch (Exception e) {
                SdkLogger.error("QuickAppMockActivity", "getLayoutInflater err", e);
            }
            return layoutInflater;
        }
        return super.getLayoutInflater();
    }

    @Override
    public ViewGroup getContentView() {
        if (hostActivity != null) {
            return hostActivity.findViewById(android.R.id.content);
        }
        return super.getContentView();
    }
}
