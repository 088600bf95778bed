package org.brivirel.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import org.brivirel.runtime.HapEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ties a running app to the activity that shows it: the app's context and engine, its view, and
 * the lifecycle listeners features register (register / unregister add and remove them; start, resume, pause, stop,
 * destroy, activity results and new intents are passed on to each, in registration order). getActivity() is the activity, getHapContext() the app context, getHybridView() the view.
 */
public class HybridManager implements HostLifecycleRegistry {

    private final Activity activity;
    private HybridView hybridView;
    private ApplicationContext applicationContext;
    private final List<HostLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private final ActivityHost host;
    private boolean foreground;
    private boolean webViewApp;

    public HybridManager(Activity activity, HybridView hybridView) {
        this.activity = activity;
        this.hybridView = hybridView;
        this.host = new ActivityHost(this);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The app's context: the one set here, or the one a subclass keeps (getApplicationContext). */
    public ApplicationContext getHapContext() {
        ApplicationContext2 context = getApplicationContext();
        return context instanceof ApplicationContext ? (ApplicationContext) context : null;
    }

    public ApplicationContext2 getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public HapEngine getHapEngine() {
        return applicationContext == null ? null
                : HapEngine.getInstance(applicationContext.getPackage());
    }

    public HybridView getHybridView() {
        return hybridView;
    }

    /** The Android view the app is drawn in, or null without a view. */
    public android.view.View getWebView() {
        return hybridView == null ? null : hybridView.getWebView();
    }

    public ActivityHost getHost() {
        return host;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isWebViewApp() {
        return webViewApp;
    }

    public void setWebViewApp(boolean webViewApp) {
        this.webViewApp = webViewApp;
    }

    public void register(HostLifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(HostLifecycleListener listener) {
        listeners.remove(listener);
    }

    public void addLifecycleListener(HostLifecycleListener listener) {
        register(listener);
    }

    public void removeLifecycleListener(HostLifecycleListener listener) {
        unregister(listener);
    }

    /** Whether the platform holds the permission (granted at install before Android M). */
    public boolean isPermissionGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermission(String permission) {
        return isPermissionGranted(permission);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void onStart() {
        for (HostLifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        foreground = true;
        for (HostLifecycleListener listener : listeners) {
            listener.onHostResume();
        }
    }

    public void onPause() {
        foreground = false;
        for (HostLifecycleListener listener : listeners) {
            listener.onHostPause();
        }
    }

    public void onStop() {
        for (HostLifecycleListener listener : listeners) {
            listener.onHostStop();
        }
    }

    public void onDestroy() {
        for (HostLifecycleListener listener : listeners) {
            listener.onHostDestroy();
        }
        listeners.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (HostLifecycleListener listener : listeners) {
            listener.onHostActivityResult(requestCode, resultCode, data);
        }
    }

    /** Loads the app page of url into the view this manager drives. */
    public void loadUrl(String url) {
        hybridView.loadUrl(url);
    }

    /** A new request (launch) reached the running app. */
    public void onRequest() {
        for (HostLifecycleListener listener : listeners) {
            listener.onRequest();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (HostLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The configuration reaches the listeners, and the runtime's configuration registry. */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (HostLifecycleListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
        org.brivirel.runtime.ConfigurationRegistry.getInstance().onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        for (HostLifecycleListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }

    /** Registers listener for the lifecycle and for the pages the app visits. */
    public void addListener(ActivityResultListener listener) {
        register(listener);
    }

    private final java.util.Set<ActionCallbackHolder> callbackFeatures = new java.util.concurrent.CopyOnWriteArraySet<>();
    private final CallbackFeatureRegistry callbackFeatureRegistry = new CallbackFeatureRegistry();

    /** The features whose callbacks run in this host: each drops them when the host is destroyed. */
    public CallbackFeatureRegistry getCallbackFeatureRegistry() {
        return callbackFeatureRegistry;
    }

    public class CallbackFeatureRegistry {
        public void add(ActionCallbackHolder feature) {
            if (feature != null && callbackFeatures.add(feature) && callbackFeatures.size() == 1) {
                HybridManager.this.register(new HostLifecycleListener() {
                    @Override
                    public void onHostDestroy() {
                        for (ActionCallbackHolder registered : callbackFeatures) {
                            registered.removeAllCallbackContexts();
                        }
                        callbackFeatures.clear();
                    }
                });
            }
        }

        public void remove(ActionCallbackHolder feature) {
            callbackFeatures.remove(feature);
        }
    }
}
