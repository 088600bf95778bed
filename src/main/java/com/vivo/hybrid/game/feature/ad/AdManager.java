/*
 * Sets up the ad SDK for the running game and records ad statistics. preInit does an early setup
 * with only the application context. init runs until the static mIsAdSDKInited flag is set: it
 * applies the game id and the launch source, and uses the test server when system properties ask
 * for it. Both install a controller that, from Android 10 on, lets config flags decide location,
 * phone state, Wi-Fi, storage and personalised-ad access. dispatcher rewrites ad activity intents
 * to host classes, and the instance methods forward ad lifecycle events to FaqStatisticsManager.
 */
package com.vivo.hybrid.game.feature.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.rewardad.RewardActivityAdapter;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameUpslideUtil;
import com.vivo.hybrid.game.utils.GeolocationUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;

public class AdManager {

    public static final String TAG = "AdManager";

    private static AdManager sInstance;

    private AdManager() {
    }

    /**
     * System properties are read once, when the class loads, so later changes take effect only
     * after the process restarts.
     */
    public static final boolean isAdTestEnv = SystemPropertiesUtils.getProperty("persist.sys.ad.ctrl","0")
                                                .equals("1");

    /**
     * "0" or empty means off; "1" means use the current game id as the test package; any other
     * value is used as the test package itself.
     */
    public static final String isBoxAdTestEnv = SystemPropertiesUtils.getProperty("persist.sys.boxAd.ctrl","0");

    public static final boolean isBrowserAdTestEnv = SystemPropertiesUtils.getProperty("persist.sys.browserAd.ctrl","0")
                                                .equals("1");
    public static final String AD_TEST_URL = "http://10.101.19.148";

    public static String AD_TEST_PACKAGE = "com.iquickcore.jzp";

    /**
     * Overwritten by each call to init, even one that fails, until the init flag is set.
     */
    public static int AD_SOURCE_TYPE = 0;

    // 5:游戏已离屏
    public static final int AD_GAME_SCENE = 4;
    public static final int AD_GAME_OFFSCREEN_SCENE = 5;

    /**
     * 广告SDK初始化标记，防止重复初始化
     */
    private static boolean mIsAdSDKInited = false;

    /**
     * 保存游戏包名
     */
    private static String mAppId;

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (null == sInstance) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /**
     * 初始化广告SDK，带source信息
     *
     * @param context       上下文
     * @param packageName   包名
     * @param intentSource  Intent获取的source
     */
    public static void init(Context context,String packageName, int intentSource) {
        // The flag is set only on the success paths, so if the SDK throws, a later call runs
        // everything again, including the controller setup.
        if(mIsAdSDKInited){//已经初始化，不需要重复初始化
            return;
        }
        // Installed before SDK init on every Android version, whereas preInit installs it only on
        // Android 10 and later.
        setCustomController(context);
        AD_SOURCE_TYPE = intentSource;
        try {
            mAppId = packageName;
            LogUtils.logWarning(TAG,"init AD_SOURCE_TYPE ："+ AD_SOURCE_TYPE);
            boolean boxAdEnv = false;
            // Example: a property value of "1" makes AD_TEST_PACKAGE the packageName passed in,
            // and any other non-"0" value is used as the package directly.
            if (!TextUtils.isEmpty(isBoxAdTestEnv) && !TextUtils.equals(isBoxAdTestEnv, "0")) {
                boxAdEnv = true;
            }
            if (isAdTestEnv || boxAdEnv ) {
                if(boxAdEnv) {
                    AD_TEST_PACKAGE =  isBoxAdTestEnv.equals("1") ? mAppId :isBoxAdTestEnv;
                }
                ToastUtils.makeToast(context, AD_TEST_PACKAGE + (isAdTestEnv ? " enter Ad Test server":"enter boxAd Test server"), Toast.LENGTH_SHORT).show();
                LogUtils.logWarning(TAG,AD_TEST_PACKAGE +" AdManager isAdTestEnv");
                VivoAdManager.getInstance().useTestServer(AD_TEST_URL);
                VivoAdManager.getInstance().init(context, AD_TEST_PACKAGE, AD_SOURCE_TYPE);
                VivoAdManager.getInstance().setHostPackage(context.getPackageName());
                mIsAdSDKInited = true;
                return;
            }
            if (!mIsAdSDKInited) {
                VivoAdManager.getInstance().init(context.getApplicationContext(), packageName ,AD_SOURCE_TYPE);
                VivoAdManager.getInstance().setHostPackage(context.getPackageName());
                // Navigation bar repair is requested only on Android 10 (Q) and later, the same as
                // in preInit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    VivoAdManager.getInstance().repairNavigationBar(true);
                }
                mIsAdSDKInited = true;
            }
        } catch (Exception e) {
            LogUtils.logVerbose(TAG,"AdManager init failed!",e);
        }
    }

    /**
     * Does not set mIsAdSDKInited, so a later init still runs its full setup with the game id.
     */
    public static void preInit(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setCustomController(context);
        }
        VivoAdManager.getInstance().init(context.getApplicationContext());
        VivoAdManager.getInstance().setHostPackage(context.getPackageName());
        VivoAdManager.getInstance().setVideoPolicy(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VivoAdManager.getInstance().repairNavigationBar(true);
        }
    }

    /**
     * Below Android 10 every capability is allowed. From Android 10 on, each one depends on its
     * own config flag, which defaults to false except for external writes, which default to true.
     */
    private static void setCustomController(Context context) {
        VivoAdManager.getInstance().setCustomController(new VCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlLocation", false);
            }

            @Override
            public VLocation getLocation() {
                // Only a cached location is used; the method returns null when access is not
                // allowed, when nothing is cached, or when the lookup throws.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlLocation", false)) {
                    try {
                        Location location = GeolocationUtils.getCacheLocation(context);
                        if (null != location) {
                            return new VLocation(location.getLongitude(), location.getLatitude());
                        }
                    } catch (Exception e) {

                    }
                }
                return null;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlPhoneState", false);
            }

            @Override
            public String getImei() {
                // Returns an empty string rather than null when phone state access is not allowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlPhoneState", false)) {
                    return DeviceInfo.getImei(context);
                }
                return "";
            }

            @Override
            public boolean isCanUseWifiState() {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlWifiState", false);
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || GameConfig.getInstance().getBoolean("adControlWriteExternal", true);
            }

            @Override
            public boolean isCanPersonalRecommend() {
                // Needs mAppId, which init sets; before init, and whenever personaliseAdEnable is
                // off, the SDK's default answer is used.
                if (context != null && !TextUtils.isEmpty(mAppId)) {
                    boolean isCan = true;
                    if (GameConfig.getInstance().getBoolean("personaliseAdEnable", isCan)) {
                        // The per-game stored user setting decides, and it defaults to true when
                        // nothing has been saved.
                        isCan = GameMMKVStore.getPlatformMMKVByContext(context, mAppId).getBoolean("key_personalise_ad_set_enable", true);
                        LogUtils.logInfo(TAG, "isCanPersonalRecommend:" + isCan);
                        return isCan;
                    }
                }
                return super.isCanPersonalRecommend();
            }
        });
    }

    public static void dispatcher(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String cls = null;
            if (intent != null) {
                // SDK web view intents always go to the guard class; other intents ask
                // RewardActivityAdapter, and a null or empty answer leaves the component
                // unchanged.
                if (AdDispatcher.getLauncherClient().respond(intent)) {
                    cls = AdDispatcher.getOfAdWebView();
                } else {
                    cls = RewardActivityAdapter.getLegalCls(intent);
                }
            }
            LogUtils.logWarning("AdFeature", "dispatcher  cls " + cls);
            if (!TextUtils.isEmpty(cls)) {
                // The component names this host's package, so the chosen class must be an activity
                // declared by this app.
                intent.setComponent(new ComponentName(context.getPackageName(), cls));
                GameUpslideUtil.notifyRecents(intent.getComponent().getClassName(), GameRuntime.getInstance().getAppId(), context);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "dispatcher", e);
        }
    }

    /**
     * Each counter method records its event under adType, with zero duration and zero extra value
     * unless a parameter supplies them.
     */
    public void loadAd(String adType) {
        FaqStatisticsManager.getInstance().recordAd(adType, "pull_count", 0L, 0L);
    }

    /**
     * 广告加载完成耗时统计
     * @param adType
     * @param duration
     */
    public void loadAdReady(String adType,long duration) {
        FaqStatisticsManager.getInstance().recordAd(adType, "pull_ready", duration, 0L);
    }

    public void showAd(String adType) {
        FaqStatisticsManager.getInstance().recordAd(adType, "show_count", 0L, 0L);
    }

    public void clickAd(String adType) {
        FaqStatisticsManager.getInstance().recordAd(adType, "click_count", 0L, 0L);
    }

    public void loadAdFailed(String adType, int model) {
        FaqStatisticsManager.getInstance().recordAd(adType, "fail_count", 0L, model);
    }

    /**
     * Types other than "load" and "show" are ignored.
     */
    public void rewardEventRecord(String type, int load) {
        if ("load".equals(type)) {
            FaqStatisticsManager.getInstance().recordAd("rewardedAd", "reward_load", 0L, load);
        } else if ("show".equals(type)) {
            FaqStatisticsManager.getInstance().recordAd("rewardedAd", "reward_show", 0L, load);
        }
    }

    public String getAdTypeCode(String adType) {
        // adType must not be null, because a switch on a null String throws NullPointerException.
        // For example, "nativeAd" gives "5"; no type maps to "4", and unknown names log an error
        // and return null.
        switch (adType) {
            case "bannerAd":
                return "1";
            case "interstitialAd":
                return "2";
            case "rewardedAd":
                return "3";
            case "nativeAd":
                return "5";
            case "customAd":
                return "6";
            case "boxBannerAd":
                return "7";
            case "boxPortalAd":
                return "8";
            case "newNativeAd":
                return "9";
            default:
                LogUtils.logWtf(TAG, "ERROR AD TYPE");
                return null;
        }
    }

}
