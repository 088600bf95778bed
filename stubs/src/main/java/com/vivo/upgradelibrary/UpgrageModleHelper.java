// Stand-in for com.vivo.upgradelibrary.UpgrageModleHelper of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. No upgrade server is used here: every query is answered, on the main thread,
// with "no update" (stat STAT_NO_SERVER, needUpdate false, no dialog), and there is nothing to
// download.
package com.vivo.upgradelibrary;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public class UpgrageModleHelper {

    private static final UpgrageModleHelper sInstance = new UpgrageModleHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Builder mBuilder = new Builder();
    private Application mApplication;
    private Identifier mIdentifier;

    public static UpgrageModleHelper getInstance() {
        return sInstance;
    }

    public void initialize(Application application, Identifier identifier) {
        mApplication = application;
        mIdentifier = identifier;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener,
            OnExitApplicationCallback exitCallback) {
        if (listener == null) {
            return;
        }
        mHandler.post(() -> {
            AppUpdateInfo info = new AppUpdateInfo();
            info.stat = AppUpdateInfo.STAT_NO_SERVER;
            info.needUpdate = false;
            info.willShowDialog = false;
            listener.onUpgradeQueryResult(info);
        });
    }

    /** Nothing to download without an update. */
    public void doDownloadProgress(AppUpdateInfo info) {
    }

    public void doDownloadProgress(AppUpdateInfo info, OnUpgradeButtonOnClickListener listener) {
    }

    public static class Builder {
        private boolean vivoStyleDialog;
        private NightMode nightMode = NightMode.SYSTEM_NIGHT_MODE;
        private boolean upgradeActivityInNewTask = true;

        public Builder setVivoStyleDialog(boolean vivoStyle) {
            vivoStyleDialog = vivoStyle;
            return this;
        }

        public Builder setIsNeedUpgradeActivityInNewTask(boolean newTask) {
            upgradeActivityInNewTask = newTask;
            return this;
        }

        public Builder setNightMode(NightMode mode) {
            nightMode = mode;
            return this;
        }
    }
}
