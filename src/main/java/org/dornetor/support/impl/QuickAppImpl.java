/*
 * Hosts one quick app inside a given activity. The constructor parses the intent URI into a URL,
 * writes runtime system properties, and builds and initializes a QuickAppView. It then either
 * loads the URL at once or first starts the privacy guide. The guide's result comes back through
 * onActivityResult, which matches the stored request code and then either loads the URL or reports
 * failure. Configuration, permission, back and uninstall calls are forwarded to the view when one
 * exists, and invoke dispatches three named protocols that write into the host settings store.
 */
package org.dornetor.support.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.HybridUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.AppConfig;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.statistics.SessionIdProvider;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.api.Constants;
import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.settings.SettingsStore;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.support.QuickAppUriUtils;

public class QuickAppImpl implements Constants, QuickApp {

    /**
     * Request code for the privacy guide; onActivityResult compares against it to tell that result
     * apart from results meant for the view.
     */
    private final int requestCode = 2012;

    private QuickAppListener listener;
    private Activity activity;
    private QuickAppView view;
    private String sourceType;
    private String url;

    /**
     * Package-private; QuickAppServiceImpl builds instances on a worker thread. On an empty URL it
     * reports failure code 3 and returns early, leaving view null, so later calls that check view
     * do nothing.
     */
    QuickAppImpl(Activity activity, String intentUri, String sourceType, QuickAppListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.sourceType = sourceType;
        try {
            this.url = QuickAppUriUtils.parseUri(intentUri);
        } catch (Exception e) {
            SdkLogger.error("QuickAppImpl", "parseUri err", e);
        }

        if (TextUtils.isEmpty(url)) {
            SdkLogger.debug("QuickAppImpl", "QuickAppImpl: uri is error.");
            listener.onFailure(3, "uri is error.");
            return;
        }

        // System properties are process-wide, so each new instance overwrites the values set by an
        // earlier one.
        initRuntimeProperties();

        view = new QuickAppView(this.activity);
        view.initialize(this.activity);
        // onPreloadFinish is reported before loading starts, even when loading must wait for the
        // privacy guide.
        listener.onPreloadFinish(this);
        if (!HybridUtils.isPrivacyAgreedCompat(activity.getApplicationContext())) {
            HybridUtils.startPrivacyGuideForResult(activity, requestCode);
        } else {
            view.loadUrl(url, sourceType, listener);
        }
    }

    /**
     * Builds an AppConfig from url only to read its package. runtime.app keeps its previous value
     * when no package is found, while source, session and debug are rewritten every time.
     */
    private void initRuntimeProperties() {
        AppConfig appConfig = new AppConfig.AppUrlBuilder().setUrl(url).build();

        // set runtime.app
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getPackage())) {
            System.setProperty("runtime.app", appConfig.getPackage());
        }

        // set runtime.source
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setPackageName(activity.getPackageName());
        // runtime.source holds JSON carrying the host activity's package name.
        System.setProperty("runtime.source", sourceInfo.toJson().toString());

        // set runtime.session
        System.setProperty("runtime.session", SessionIdProvider.getSessionId());

        // reset runtime.debug
        System.setProperty("runtime.debug", "false");
    }

    @Override
    public QuickAppView getView() {
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (view == null) {
            return;
        }
        view.onConfigurationChanged(newConfig);
    }

    /**
     * The view is destroyed on ThreadUtils2's executor, while activity and listener are cleared at
     * once; the view field itself is not cleared, so the runnable still reaches it.
     */
    @Override
    public void destroy() {
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.destroy();
                }
            }
        });

        this.activity = null;
        this.listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkLogger.info("QuickAppImpl", "onReceive onActivityResult:" + requestCode + "  " + resultCode);
        // Only the privacy request's result is handled here; every other request code goes to the
        // view.
        if (requestCode == this.requestCode) {
            // 10: the privacy agreement was accepted
            if (resultCode == 0x0a) {
                view.loadUrl(url, sourceType, listener);
            } else {
                // On refusal the listener gets code 7 and the view is destroyed on the calling
                // thread.
                listener.onFailure(7, "refuse to hybrid_privacy_agreed");
                view.destroy();
            }
            return;
        }

        if (view == null) {
            return;
        }
        view.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向 view 透传系统页面的权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (view == null) {
            return;
        }
        view.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when a view exists and has a previous page; returns false otherwise.
     */
    @Override
    public boolean goBack() {
        if (view != null) {
            if (view.canGoBack()) {
                view.goBack();
                return true;
            } else {
                SdkLogger.info("QuickAppImpl", "No previous page!");
            }
        } else {
            SdkLogger.warn("QuickAppImpl", "mView is null when go back");
        }
        return false;
    }

    /**
     * Reads protocal_name and protocal_data; a missing key throws JSONException, whose stack trace
     * is printed before null is returned. Each branch fetches the settings store registered as
     * host and writes one value to it: a redirect class name, a list of blacklist strings, or a
     * boolean. Every path, including an unknown name, returns null.
     */
    @Override
    public Object invoke(JSONObject protocol) {
        try {
            String protocolName = protocol.getString("protocal_name");
            JSONObject protocalData = protocol.getJSONObject("protocal_data");
            if ("protocal_name_set_redirect_class".equals(protocolName)) {
                if (protocalData == null) {
                    return null;
                }
                SettingsStore settingsStore = (SettingsStore) ProviderManager.getDefault().
                        getProvider("host");
                if (settingsStore == null) {
                    return null;
                }
                String redirectClassName = protocalData.getString("field_redirect_class_name");
                settingsStore.setValue(redirectClassName);
            } else if ("protocal_name_set_shortcut_blacklist".equals(protocolName)) {
                if (protocalData == null) {
                    return null;
                }
                SettingsStore settingsStore = (SettingsStore) ProviderManager.getDefault().
                        getProvider("host");
                if (settingsStore == null) {
                    return null;
                }
                JSONArray blacklistJsonArray = protocalData.
                        getJSONArray("field_blacklist");
                // setValues is not called for an empty array, so the stored list stays as it was.
                if (blacklistJsonArray != null && blacklistJsonArray.length() > 0) {
                    List<String> blacklist = new ArrayList<>();
                    for (int i = 0; i < blacklistJsonArray.length(); i ++) {
                        blacklist.add(blacklistJsonArray.getString(i));
                    }
                    settingsStore.setValues(blacklist);
                }
                return null;
            } else if ("protocal_name_set_gloabl_shortcut_enable".equals(protocolName)) {
                if (protocalData == null) {
                    return null;
                }
                SettingsStore settingsStore = (SettingsStore) ProviderManager.getDefault().
                        getProvider("host");
                if (settingsStore == null) {
                    return null;
                }
                boolean globalShortcutEnable = protocalData.
                        getBoolean("field_global_shortcut_enable");
                settingsStore.setEnabled(globalShortcutEnable);
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the three protocol names dispatched by invoke, spelling included, so both places
     * must change together.
     */
    @Override
    public boolean isMethodExist(String methodName) {
        return "protocal_name_set_redirect_class".equals(methodName)
                || "protocal_name_set_shortcut_blacklist".equals(methodName)
                || "protocal_name_set_gloabl_shortcut_enable".equals(methodName);
    }

    @Override
    public void onUninstall(String pkg) {
        if (view != null) {
            view.onUninstall(pkg);
        }
    }
}
