/*
 * Keeps process-wide state that decides whether network requests get reported and whether the
 * privacy guide page must be shown before a package runs. initInfo must be called first: it stores
 * the application context, registers this singleton as the report listener, tracks foreground and
 * background through activity lifecycle callbacks, and listens for switch and connectivity
 * broadcasts. The switch, connection type, configured state mask and navigation show state are
 * cached in nullable fields, loaded on first use from AppPrefs or ConfigManager2 and refreshed by
 * broadcasts. networkReport sends an event only when the switch is on, the app state matches the
 * configured mask and the device is on mobile data, while onPackageReady queues the guide page
 * through PopupQueue.
 */
package com.vivo.hybrid.main.traffic.ueip;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.data.NetReportListener;
import com.vivo.hybrid.common.data.ReportManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.popup.PopupQueue;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VivoUEIPManager implements NetReportListener {
    private static final String TAG = "VivoUEIPPageManager";

    private static final String REPORT_PARAMS_URL = "url";
    private static final String REPORT_PARAMS_PAGE = "page";
    private static final String REPORT_PARAMS_PACKAGE = "package";
    private static final String REPORT_PARAMS_SOURCE = "request_src";
    private static final String REPORT_PARAMS_APP_STATE = "appstatus";

    private static final String BROADCAST_PARAM_SWITCH = "switchNewValue";
    private static final String BROADCAST_PARAM_HAVE_SHOWN_NAVIGATION = "haveShownNavigation";

    /**
     * Application context stored by initInfo; every method that reads prefs or config or sends
     * broadcasts needs it to be set.
     */
    private Context mContext;
    public String mPkgName = "";
    public String mPageInfo = "";
    /**
     * Bit flags: 1 after any activity starts, 2 once the count of started activities drops to
     * zero. The initial 3 has both bits, so reports made before the first start match any mask
     * containing bit 1 or 2.
     */
    private int mAppState = 3;
    /**
     * Null means not loaded yet; the first reader fills the field from AppPrefs, ConfigManager2 or
     * the connectivity service, and broadcasts overwrite the switch, connection and show state
     * later.
     */
    private Boolean mIsUEIPOpen;
    /**
     * mConfigReportAppState is read from config once and then kept for the life of the process.
     */
    private Integer mConnectedType, mConfigReportAppState, mIsShownUEIPNavigationPage;
    /**
     * onPackageReady re-shows a page that is in the showing state only when this is true.
     */
    private boolean mIsHoldDialogProcess = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both switch actions carry the same extras; the cache and both preferences are
            // updated together so later lazy reads agree with the in-memory values.
            if (TextUtils.equals(action, ACTION_UPDATE_UEIP_SWITCH) || TextUtils.equals(action, ACTION_UPDATE_ALL_SWITCH)) {
                boolean switchNewValue = intent.getBooleanExtra(BROADCAST_PARAM_SWITCH, false);
                int isShowNavigatePage = intent.getIntExtra(BROADCAST_PARAM_HAVE_SHOWN_NAVIGATION, 0);
                mIsUEIPOpen = switchNewValue;
                mIsShownUEIPNavigationPage = isShowNavigatePage;
                AppPrefs.setShowUeipV3(context, mIsShownUEIPNavigationPage);
                AppPrefs.setPreUeipSwitchV3(context, switchNewValue);
            } else if (TextUtils.equals(action, "android.net.conn.CONNECTIVITY_CHANGE")
                    || TextUtils.equals(action, "android.net.wifi.STATE_CHANGE")
                    || TextUtils.equals(action, "android.net.wifi.WIFI_STATE_CHANGED")) {
                // Any of the three network actions re-queries the active connection instead of
                // reading intent extras.
                mConnectedType = checkConnectedType(context);
            }
        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Started minus stopped activities; when it reaches zero or below, the app is marked as
        // background.
        private int startedActivityCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedActivityCount;
            mAppState = 1;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedActivityCount;
            if (startedActivityCount <= 0) {
                mAppState = 2;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private VivoUEIPManager() {
    }

    private static final class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialization, which the JVM
         * performs once and thread-safely.
         */
        static final VivoUEIPManager INSTANCE = new VivoUEIPManager();
    }

    public static VivoUEIPManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initInfo(Application application, String pkgName) {
        try {
            mContext = application.getApplicationContext();
            mPkgName = pkgName;
            ReportManager2.getInstance().setListener(this);
            application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_UPDATE_UEIP_SWITCH);
            intentFilter.addAction(ACTION_UPDATE_ALL_SWITCH);
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // From Android 13 a receiver registered at runtime can declare that it is not
            // exported, which keeps other apps' broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // not exported: only the platform's own senders and the system hold this permission
                mContext.registerReceiver(mBroadcastReceiver, intentFilter, "com.vivo.hybrid.permission.RECEIVE_BROADCAST", null);
            }
        } catch (Exception e) {
            // A failure is only logged, so an init that stops partway can leave the listener, the
            // callbacks or the receiver unregistered.
            Logger.error(TAG, "Failed to init.", e);
        }
    }

    public void sendBroadcast(boolean switchNewValue, int isShowNavigatePage, String action) {
        Intent broadcastIntent = new Intent(action);
        // setPackage limits delivery to this app's own package, where the receiver above reads the
        // extras back with the defaults false and 0.
        broadcastIntent.setPackage(mContext.getPackageName());
        broadcastIntent.putExtra(BROADCAST_PARAM_SWITCH, switchNewValue);
        broadcastIntent.putExtra(BROADCAST_PARAM_HAVE_SHOWN_NAVIGATION, isShowNavigatePage);
        mContext.sendBroadcast(broadcastIntent);
    }

    public void updatePackageInfo(String pkgName) {
        mPkgName = pkgName;
    }

    @Override
    public void updatePageInfo(String pageInfo) {
        // Null and empty input both store an empty string.
        if (!TextUtils.isEmpty(pageInfo)) {
            mPageInfo = pageInfo;
        } else {
            mPageInfo = "";
        }
    }

    public String getPageInfo() {
        return this.mPageInfo;
    }

    public String getPackageInfo() {
        return this.mPkgName;
    }

    public void networkReport(String source, String url) {
        if (mIsUEIPOpen == null) {
            mIsUEIPOpen = AppPrefs.isPreUeipSwitchV3(mContext);
        }
        if (mConnectedType == null) {
            mConnectedType = checkConnectedType(mContext);
        }
        if (mConfigReportAppState == null) {
            mConfigReportAppState = ConfigManager2.getInstance(mContext).getInt("networkReportState", 3);
        }
        Logger.debug(TAG, "" + mIsUEIPOpen + ", mAppState: " + mAppState + ", mConnectedType: " + mConnectedType + ", mPkgName: " + mPkgName + ", mPageInfo: " + mPageInfo + ", source: " + source + ", url: " + url);
        // All three conditions must hold. For example, with config mask 1, a background state of 2
        // gives 2 & 1 = 0 and the report is skipped; a connection type of -1 (no connection) or
        // Wi-Fi also skips it.
        if (mIsUEIPOpen && (mAppState & mConfigReportAppState) != 0 && (mConnectedType == ConnectivityManager.TYPE_MOBILE)) {
            HashMap<String, String> reportMap = new HashMap<>(5);
            reportMap.put(REPORT_PARAMS_APP_STATE, String.valueOf(mAppState));
            reportMap.put(REPORT_PARAMS_PACKAGE, mPkgName);
            reportMap.put(REPORT_PARAMS_PAGE, mPageInfo);
            reportMap.put(REPORT_PARAMS_SOURCE, source);
            reportMap.put(REPORT_PARAMS_URL, url);
            StatisticsReporter.reportEvent(mContext, "", reportMap, true);
        } else {
            Logger.debug(TAG, "Do not report: " + mIsUEIPOpen + ", " + mAppState + ", " + mConnectedType);
        }
    }

    @Override
    public void networkReport(String source, String url, int type) {
        // Filters by report type first, then applies the switch, app-state and network checks of
        // the two-argument overload.
        if (canReportLevel(type)) {
            networkReport(source, url);
        }
    }

    public boolean getIsUEIPOpen() {
        if (mIsUEIPOpen == null) {
            mIsUEIPOpen = AppPrefs.isPreUeipSwitchV3(mContext);
        }
        return mIsUEIPOpen;
    }

    private boolean canReportLevel(int type) {
        // Read on every call. The default Integer.MAX_VALUE lets any positive type pass (type 4 &
        // MAX_VALUE = 4), while type 0 never passes.
        int configReportType = ConfigManager2.getInstance(mContext).getInt("networkReportType", Integer.MAX_VALUE);
        return (type & configReportType) != 0;
    }

    /**
     * Navigation page show state stored in AppPrefs: 0 not shown, 1 showing, 2 shown.
     */
    public static final int NAVIGATION_PAGE_SHOW_TYPE_UNSHOW = 0;
    public static final int NAVIGATION_PAGE_SHOW_TYPE_SHOWING = NAVIGATION_PAGE_SHOW_TYPE_UNSHOW + 1;
    public static final int NAVIGATION_PAGE_SHOW_TYPE_SHOWN = NAVIGATION_PAGE_SHOW_TYPE_SHOWING + 1;

    public static final String ACTION_UPDATE_UEIP_SWITCH = "action.UPDATE_UEIP_SWITCH";
    public static final String ACTION_UPDATE_ALL_SWITCH = "action.UPDATE_ALL_SWITCH";

    public void showNavigationPage(final Activity activity, final int requestCode) {
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // The page waits in the popup queue and the activity is held weakly, so a task that runs
        // after the activity has been collected is dropped with a log message instead of
        // launching.
        PopupQueue.getInstance().enqueue(() -> {
            Activity weakActivity = activityWeakReference.get();
            if (weakActivity != null) {
                showNavigationPageInner(weakActivity, requestCode);
            } else {
                Logger.info(TAG, "showNavigationPage cancel : activity destroy.");
            }
        });
    }

    public void showNavigationPageInner(final Activity activity, final int requestCode) {
        if (activity != null) {
            // Marks the guide as shown in the performance record before starting it; the result
            // returns to the caller under requestCode.
            PerformanceInfo.getInstance().navigationShown = true;
            Intent intent = new Intent(activity, PrivacyGuideActivity.class);
            intent.putExtra("source", VivoUEIPManager.class.getSimpleName());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private int checkConnectedType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Returns the ConnectivityManager type constant of the active connected network, or -1
            // when there is none, it is not connected, or the lookup throws.
            if (netInfo != null && netInfo.isConnected()) {
                return netInfo.getType();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to check connected type.", e);
        }
        return -1;
    }

    @Override
    public boolean onPackageReady(Activity activity, int requestCode) {
        if (mIsShownUEIPNavigationPage == null) {
            mIsShownUEIPNavigationPage = AppPrefs.getShowUeipV3(mContext);
        }
        // When a privacy setting exists, the guide is skipped. If it was not yet marked shown, the
        // switch is forced on, the state is set to shown, and ALL_SWITCH is broadcast so the
        // receiver stores the same values.
        if (HybridUtils.hasPrivacySetting(activity)) {
            Logger.debug(TAG, "need hybrid privacy agreed");
            if (mIsShownUEIPNavigationPage != NAVIGATION_PAGE_SHOW_TYPE_SHOWN) {
                AppPrefs.setPreUeipSwitchV3(mContext, true);
                AppPrefs.setShowUeipV3(mContext, NAVIGATION_PAGE_SHOW_TYPE_SHOWN);
                sendBroadcast(true, NAVIGATION_PAGE_SHOW_TYPE_SHOWN, ACTION_UPDATE_ALL_SWITCH);
            }
            return false;
        }
        // Returns true only when the guide page was queued; shown, or showing while
        // mIsHoldDialogProcess is false, falls through to false.
        if (mIsShownUEIPNavigationPage == NAVIGATION_PAGE_SHOW_TYPE_UNSHOW) {
            showNavigationPage(activity, requestCode);
            return true;
        } else if (mIsShownUEIPNavigationPage == NAVIGATION_PAGE_SHOW_TYPE_SHOWING) {
            if (mIsHoldDialogProcess) {
                showNavigationPage(activity, requestCode);
                return true;
            }
        } else if (mIsShownUEIPNavigationPage == NAVIGATION_PAGE_SHOW_TYPE_SHOWN) {
            return false;
        }
        return false;
    }
}
