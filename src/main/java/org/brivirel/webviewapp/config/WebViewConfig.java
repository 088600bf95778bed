/*
 * Holds the process-wide WebViewConfig and the rules that decide whether a package must use the V5
 * engine. getInstance lazily creates an AssetWebViewConfig, which is the only default.
 * shouldForceUseV5 applies the package rule only when the "com.vivo.singularity" version code is
 * below 10000. isForceUseV5Rpk checks the configured list of packages, or a built-in list, and
 * falls back to an SDK check.
 */
package org.brivirel.webviewapp.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class WebViewConfig {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WebViewConfig instance = null;

    // Built-in list, used only when the config has no "useVivoWebViewRpks" entry
    private final static String[] forceV5Packages = {
            "com.zhihu.quickapp",
            "com.biansheng.xzpdcx",
            "com.biansheng.xzyscx",
            "com.xingtian.bbqm",
    };

    /**
     * The lock is taken only while no instance exists, so later calls read the field without
     * locking.
     */
    public static WebViewConfig getInstance() {
        if (instance == null) {
            synchronized (WebViewConfig.class) {
                if (instance == null) {
                    instance = createDefault();
                }
            }
        }
        return instance;
    }


    private static WebViewConfig createDefault() {
        WebViewConfig theWebViewConfig = new AssetWebViewConfig();
        return theWebViewConfig;
    }

    /**
     * Returns false outright when the version code is 10000 or higher, whatever the package.
     */
    public static boolean shouldForceUseV5(Context context, String pkg) {
        if (PackageUtils2.getVersionCode(context, "com.vivo.singularity") < 10000) {
            return isForceUseV5Rpk(context, pkg);
        }

        return false;
    }

    /**
     * A "useVivoWebViewRpks" array, when present, replaces the built-in list, so an empty array
     * matches no package. A JSONException is logged, and the method falls through to the SDK
     * check. Devices below Android N return true for every package.
     */
    public static boolean isForceUseV5Rpk(Context context, String packageName) {
        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("useVivoWebViewRpks");

            if (jsonArray == null) {
                for (String item : forceV5Packages) {
                    if (TextUtils.equals(item, packageName)) {
                        return true;
                    }
                }
            }

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (TextUtils.equals(jsonArray.getString(i), packageName)) {
                        return true;
                    }
                }
            }

        } catch (JSONException e) {
            Logger.d("ChimeraConfig", "check is read FORCE_USE_V5_RPKS fail.", e);
        }

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Subclass hooks for view and runtime failures.
     */
    abstract public void onViewError(WebRootView rootView, Exception error);

    abstract public void onRuntimeError(RuntimeException e);

    abstract public String readAssetAsString(Context context, String assetPath) throws IOException;

    public abstract InputStream openAsset(Context context, String assetPath) throws IOException;

    abstract public void onResume();

    abstract public void onPause();

}
