package com.vivo.hybrid.common;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.loader.LoadResponse;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.InstalledAppInfo;
import com.vivo.hybrid.main.apps.update.UpdateAppItem2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app info the server gave for a package before its launch (LoadingActivity's forced check).
 * It goes where the program reads a fetched answer: CallbackRegistry, which the install reads
 * instead of asking the server again; and an installed app the answer gives a higher version of
 * is marked for update (the check time recorded), so the launch's status installs it.
 */
public class AppInfoStore {
    private static final AppInfoStore INSTANCE = new AppInfoStore();

    private AppInfoStore() {
    }

    public static AppInfoStore getInstance() {
        return INSTANCE;
    }

    public void store(String packageName, LoadResponse<String> response) {
        if (packageName == null || response == null) {
            return;
        }
        LoadResult<String> result = new LoadResult<>();
        result.setCode(response.code());
        result.setData(response.body());
        CallbackRegistry.getInstance().putCallback(packageName, result);

        AppItem installed = AppManager.getInstance().getAppItem(packageName);
        if (installed == null || !installed.isInstalled()) {
            return;
        }
        UpdateAppItem2 update = null;
        try {
            InstalledAppInfo fetched = InstalledAppInfo.fromJson(new JSONObject(response.body()));
            if (fetched != null && fetched.getVersion() > installed.getVersionCode()) {
                update = new UpdateAppItem2();
                update.packageName = packageName;
                // the answer names no float button or screen fit: the app's own stay
                update.floatButton = installed.getFloatButtonStyle();
                update.screenAdapter = installed.getScreenAdapter();
            }
        } catch (JSONException e) {
            Logger.warn("AppInfoStore", "store: unreadable app info of " + packageName, e);
        }
        AppManager.getInstance().updateSingleApp(2, packageName, update, System.currentTimeMillis());
    }
}
