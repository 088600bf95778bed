/*
 * Sets up the ad SDK and installs a controller for it. The controller refuses location,
 * phone-state and Wi-Fi use on API 29 and up, and returns null for location and IMEI.
 * canPersonalRecommend decides personalized recommendations from remote config for each rpk. The
 * static fields appContext and rpkName are shared with the controller's callbacks. After
 * clearContext nulls them, isCanPersonalRecommend falls back to the SDK default.
 */
package com.vivo.hybrid.common.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHelper {
    /**
     * Guards only the non-debug rpk path of initWithRpk. The debug path initializes again on every
     * call, and init(Context) neither checks nor sets this flag.
     */
    private static boolean adInitialized;
    private static Context appContext;
    private static String rpkName;

    /**
     * Resolved once when the class loads, so a property changed later is not seen.
     */
    public static String adAppId = getSystemProperty("", "");

    private static String debugEnv = getSystemProperty("", "");

    /**
     * Calls SystemProperties.get(String) by reflection, since that class is not public API. Any
     * reflection failure, or a null or empty result, yields def.
     */
    public static String getSystemProperty(String key, String def) {
        String ret = "";
        try {
            Class<?> clss = Class.forName("android.os.SystemProperties");
            Method get = clss.getMethod("get", String.class);
            ret = (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            ret = def;
        }

        if (ret == null || ret.length() == 0) {
            ret = def;
        }
        return ret;
    }

    public static boolean isDebugEnv() {
        return !"".equals(debugEnv);
    }

    /**
     * There are three outcomes. In a debug environment, the SDK is initialized on every call and
     * pointed at the test server. Otherwise, an empty rpkName only logs a warning. Otherwise, only
     * the first call initializes. appContext, rpkName and the orientation setting are still
     * updated on every call, even when rpkName is empty.
     */
    public static synchronized void initWithRpk(Context context, String rpkName, int orientation) {
        if (context == null) {
            Logger.warn("", "context can`t be null");
            return;
        }
        appContext = context;
        AdHelper.rpkName = rpkName;
        // This runs before any branch, so it applies on repeated calls as well.
        if (orientation == 2) {
            Map<String, Boolean> map = new HashMap<>();
            map.put("soate", false);
            GlobalSetting.setConvOptimizeInfo(map);
        }

        if (isDebugEnv()) {
            //初始化广告SDK
            configureController();
            if (TextUtils.isEmpty(adAppId)) {
                //使用rpkName作为appId
                VivoAdManager.getInstance().init(context, rpkName, orientation);
            } else {
                //系统属性指定的appId
                VivoAdManager.getInstance().init(context, adAppId, orientation);
            }
            VivoAdManager.getInstance().setHostPackage(context.getPackageName());

            //使用测试服务器
            VivoAdManager.getInstance().useTestServer(debugEnv);
            VivoAdManager.getInstance().setVideoPolicy(0);
            // Q is API level 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VivoAdManager.getInstance().repairNavigationBar(true);
            }
            Logger.info("", "ad debug environment");
        } else if (TextUtils.isEmpty(rpkName)) {
            Logger.warn("", "rpkName is empty");
        } else if (!adInitialized) {
            configureController();
            VivoAdManager.getInstance().init(context, rpkName, orientation);
            VivoAdManager.getInstance().setHostPackage(context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VivoAdManager.getInstance().repairNavigationBar(true);
            }
            adInitialized = true;
        }
    }
    /**
     * Does not set rpkName. The controller's personal-recommend check uses whatever rpkName an
     * earlier initWithRpk left behind.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            Logger.warn("", "context can`t be null");
            return;
        }
        appContext = context;

        //初始化广告SDK
        configureController();
        VivoAdManager.getInstance().init(context);
        VivoAdManager.getInstance().setHostPackage(context.getPackageName());

        VivoAdManager.getInstance().setVideoPolicy(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VivoAdManager.getInstance().repairNavigationBar(true);
        }
    }

    public static boolean isPhoneDevice() {
        boolean isPhone = true;
        try {
            // Any failure, such as the class being absent, leaves the default of true. Otherwise
            // the result is true only for the type "phone", ignoring case.
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceTypeMethod = cls.getMethod("getDeviceType");
            Object ftDeviceInfo = cls.newInstance();
            String type = (String) getDeviceTypeMethod.invoke(ftDeviceInfo);
            isPhone = "phone".equalsIgnoreCase(type);
        } catch (Exception ignored) {
        }
        return isPhone;
    }

    private static void configureController() {
        VivoAdManager.getInstance().setCustomController(new VCustomController() {
            @Override
            public boolean isCanUseLocation() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return false;
                }
                return super.isCanUseLocation();
            }

            @Override
            public VLocation getLocation() {
                return null;
            }

            @Override
            public boolean isCanUsePhoneState() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return false;
                }
                return super.isCanUsePhoneState();
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public boolean isCanUseWifiState() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return false;
                }
                return super.isCanUseWifiState();
            }

            @Override
            public boolean isCanPersonalRecommend() {
                // The static fields are read on each call, so later changes to them take effect.
                if (appContext != null && !TextUtils.isEmpty(rpkName)) {
                    return canPersonalRecommend(appContext, rpkName);
                }
                return super.isCanPersonalRecommend();
            }
        });
    }

    /**
     * An explicit adRecommLocal entry wins. Otherwise, a forbidden list holding rpkName or "all"
     * disables recommendations. The default is true. Example: adRecommLocal {"x":true} and a
     * forbidden list ["all"] give true for x and false for y. A non-boolean entry makes optBoolean
     * return false.
     */
    public static boolean canPersonalRecommend(Context context, String rpkName) {
        boolean canRecommend = true;
        JSONObject recommendObj = ConfigManager2.getInstance(context)
                .getJSONObject("adRecommLocal");
        JSONArray forbbidenList = ConfigManager2.getInstance(context)
                .getJSONArray("adForbbidenList");
        if (recommendObj != null && recommendObj.has(rpkName)) {
            canRecommend = recommendObj.optBoolean(rpkName);
        } else if (forbbidenList != null && forbbidenList.length() > 0) {
            for (int i = 0; i < forbbidenList.length(); i++) {
                if (forbbidenList.optString(i).equals(rpkName) || forbbidenList.optString(i).equals("all")) {
                    canRecommend = false;
                    break;
                }
            }
        }
        return canRecommend;
    }

    public static void clearContext() {
        appContext = null;
        rpkName = null;
    }
}
