package com.vivo.hybrid.ad.exit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.UnifiedAdParamsProvider;
import com.vivo.hybrid.ad.exit.report.AdReporter;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.callbacks.AppRuntimeBridge;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.exitpopups.UnifiedVivoExitPopUpsAd;
import com.vivo.mobilead.unified.exitpopups.UnifiedVivoExitPopUpsListener;

import java.util.Calendar;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.RuntimeActivity;

/**
 * The exit popup ad of the launcher activity, registered as provider "exit_popup_ad". prepare()
 * loads one ad once the ad SDK is initialised, attach() hands it the activity of the running app,
 * and checkExpired() shows it on exit once the app has been used long enough and the daily limit
 * of the package allows it.
 */
public class ExitPopupAdProvider implements AppRuntimeBridge {

    private static final String TAG = "ExitPopupAdProvider";

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_SHOWING = 3;
    private static final int STATE_LOAD_FAILED = 4;
    private static final int STATE_CLOSE = 5;

    private int state = STATE_IDLE;
    private long loadTime;

    private UnifiedVivoExitPopUpsAd exitPopUpsAd;
    private AdParamsProvider.Builder adParamsBuilder;
    private Activity activity;

    /**
     * True while the ad stands attached to an activity and is ready or showing: the exit then
     * belongs to the ad, and no other exit dialog is shown.
     */
    @Override
    public boolean isInstalled() {
        return activity != null && (state == STATE_READY || state == STATE_SHOWING);
    }

    /**
     * True once a load was started for the current launch, until release().
     */
    @Override
    public boolean isLoading() {
        return exitPopUpsAd != null;
    }

    @Override
    public boolean isReady() {
        return state == STATE_READY;
    }

    @Override
    public void prepare() {
        if (exitPopUpsAd != null) {
            return;
        }
        Context context = Runtime.getInstance().getContext();
        if (context == null) {
            Logger.warn(TAG, "prepare: no context");
            return;
        }
        adParamsBuilder = new AdParamsProvider.Builder().setPackageName(System.getProperty("runtime.app"));
        // The source is optional. Without it the builder gets no source package or type.
        LaunchSource source = LaunchSource.parseSource(System.getProperty("runtime.source"));
        if (source != null) {
            adParamsBuilder.setFromId(source.getPackageName()).setFromType(source.getType());
        }
        UnifiedVivoExitPopUpsListener listener = new UnifiedVivoExitPopUpsListener() {
            @Override
            public void onAdLoaded(String event) {
                state = STATE_READY;
                AdReporter.reportSuccess(getReportContext(), adParamsBuilder, System.currentTimeMillis() - loadTime);
                Logger.debug(TAG, "onAdLoaded: " + event);
            }

            @Override
            public void onAdFailed(String event, VivoAdError error) {
                state = STATE_LOAD_FAILED;
                String failType = error == null ? "vivoAdError == null" : "errCode:" + error.getCode() + ",errMsg:" + error.getMsg();
                AdReporter.reportFailure(getReportContext(), adParamsBuilder, System.currentTimeMillis() - loadTime, failType);
                Logger.debug(TAG, "onAdFailed: " + failType);
            }

            @Override
            public void onAdShow() {
                state = STATE_SHOWING;
                AdReporter.reportExposure(getReportContext(), adParamsBuilder);
            }

            @Override
            public void onAdClicked(ClickInfo clickInfo) {
                AdReporter.reportClick(getReportContext(), adParamsBuilder);
            }

            @Override
            public void onCloseClicked() {
                state = STATE_CLOSE;
                AdReporter.reportCancel(getReportContext(), adParamsBuilder);
            }

            @Override
            public void onExitClicked() {
                // The user leaves the app from the popup.
                state = STATE_CLOSE;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onPopShow() {
                Logger.debug(TAG, "onPopShow");
            }

            @Override
            public void onHybridDislikeClicked() {
                if (activity != null && !activity.isFinishing()) {
                    new ExitPopupAdDialog(activity).showDialog(adParamsBuilder);
                }
            }
        };
        state = STATE_LOADING;
        loadTime = System.currentTimeMillis();
        exitPopUpsAd = new UnifiedVivoExitPopUpsAd(context,
                new UnifiedAdParamsProvider(adParamsBuilder).buildParams(), listener);
        exitPopUpsAd.loadAd();
    }

    /**
     * Hands the ad the activity it shows on; for a RuntimeActivity the package and version of the
     * running app go into the report parameters.
     */
    @Override
    public void attach(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        activity = (Activity) context;
        if (adParamsBuilder == null || !(context instanceof RuntimeActivity)) {
            return;
        }
        HybridView hybridView = ((RuntimeActivity) context).getHybridView();
        HybridManager hybridManager = hybridView == null ? null : hybridView.getHybridManager();
        InstalledAppContext appContext = hybridManager == null ? null : hybridManager.getHapContext();
        BaseAppInfo appInfo = appContext == null ? null : appContext.appInfo();
        if (appInfo != null) {
            adParamsBuilder.setPackageName(appInfo.getPackage());
        }
    }

    @Override
    public void release() {
        if (exitPopUpsAd != null) {
            exitPopUpsAd.destroy();
            exitPopUpsAd = null;
        }
        activity = null;
        state = STATE_IDLE;
    }

    @Override
    public boolean handleCode(int code, String message) {
        // The exit ad handles no codes.
        return false;
    }

    @Override
    public String resolveAppPath(Context context, String pkgName, String appver, boolean hap, int type) {
        // The exit ad resolves no app paths.
        return null;
    }

    /**
     * Called on exit with the launch time: shows the ad when the app was used at least
     * validUseDuration (10 s unless configured) since launchTime and the package's daily limit is
     * not reached. Returns true when the ad is showing, so the activity stays.
     */
    @Override
    public boolean checkExpired(Context context, long expiredTime) {
        if (context == null || !isInstalled() || exitPopUpsAd == null) {
            return false;
        }
        if (state == STATE_SHOWING) {
            return true;
        }
        long validDuration = ConfigManager2.getInstance(context).getLong("validUseDuration", 10 * 1000L);
        if (System.currentTimeMillis() - expiredTime < validDuration) {
            AdReporter.reportIntercept(context, adParamsBuilder, "use_duration");
            return false;
        }
        String pkg = adParamsBuilder == null ? null : adParamsBuilder.getPackageName();
        if (TextUtils.isEmpty(pkg) || isDailyLimitReached(context, pkg)) {
            AdReporter.reportIntercept(context, adParamsBuilder, "show_limit");
            return false;
        }
        boolean showing = exitPopUpsAd.showAd("");
        if (showing) {
            recordAdShow(context, pkg);
        }
        return showing;
    }

    private Context getReportContext() {
        return activity != null ? activity : Runtime.getInstance().getContext();
    }

    /**
     * Same rule as the splash ad's: the stored day is today's midnight, and on that day the
     * number of shows must stay below exitPopupAdAllowShowTimesLimit (3 unless configured).
     */
    static boolean isDailyLimitReached(Context context, String pkg) {
        SharedPreferences preferences = new ApplicationContext2(context, pkg).getSharedPreferences();
        if (preferences == null) return true;
        long showDate = preferences.getLong("exit_popup_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("exit_popup_ad_show_times", 0);
        long delta = getToday() - showDate;
        if (delta == 0) {
            return showTimes >= ConfigManager2.getInstance(context).getInt("exitPopupAdAllowShowTimesLimit", 3);
        }
        return delta < 0;
    }

    static void recordAdShow(Context context, String pkg) {
        SharedPreferences preferences = new ApplicationContext2(context, pkg).getSharedPreferences();
        if (preferences == null) return;
        long showDate = preferences.getLong("exit_popup_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("exit_popup_ad_show_times", 0);
        long today = getToday();
        if (today - showDate > 0) {
            AppPrefs.setExitPopupAdShowRecord(preferences, today, 1);
        } else {
            AppPrefs.setExitPopupAdShowRecord(preferences, showDate, showTimes + 1);
        }
    }

    private static long getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
