package org.brivirel.vcard.runtime;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton for the host package and screen size; fields keep their defaults until
 * init runs. HOST_PACKAGES holds the packages of the host apps by host id.
 */
public class RuntimeEnvironment {
    public static final Map<String, String> HOST_PACKAGES = new ConcurrentHashMap<>();
    public static final Map<String, String> HOST_PACKAGE_NAMES = HOST_PACKAGES;

    private Context appContext;

    private String packageName;

    private boolean isSamePackage;

    private int screenMinSize;

    private boolean needsRefresh;

    private boolean initialized;

    public static RuntimeEnvironment getInstance() {
        return RuntimeEnvironmentHolder.INSTANCE;
    }

    private static class RuntimeEnvironmentHolder {
        static RuntimeEnvironment INSTANCE = new RuntimeEnvironment();
    }

    private RuntimeEnvironment() {
        // Until init runs, the environment reports the same package, so createManager picks local
        // resources.
        isSamePackage = true;
        needsRefresh = false;
        initialized = true;
    }

    public void init(Context appContext, String packageName) {
        this.appContext = appContext.getApplicationContext();
        this.packageName = packageName;
        // True only when the given package is the context's own package.
        this.isSamePackage = TextUtils.equals(packageName, appContext.getPackageName());
        this.updateScreenSize();
        // Only foldable devices re-measure the screen on refresh, since their real display size
        // can change.
        this.needsRefresh = SystemPropertiesUtils.isFoldable();
    }

    private void updateScreenSize() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        // Uses the smaller real dimension so rotation does not change it, e.g. 1080 for a
        // 1080x2400 display.
        screenMinSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public boolean isSamePackage() {
        return isSamePackage;
    }

    /**
     * The package of the platform the card runtime runs in.
     */
    public String getPlatform() {
        // An empty name is replaced by the context's package and kept, so later calls return it.
        if (TextUtils.isEmpty(packageName)) {
            // Fallback to current package name if this method is called before init method is called.
            packageName = ApplicationDelegate.getInstance().getContext().getPackageName();
        }
        return packageName;
    }

    public synchronized int getScreenMinSize() {
        return this.screenMinSize;
    }

    public synchronized void refresh() {
        if (this.needsRefresh) {
            this.updateScreenSize();
        }
    }
}
