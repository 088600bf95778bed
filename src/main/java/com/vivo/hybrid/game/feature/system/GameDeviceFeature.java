/*
 * Exposes device, screen and runtime facts to game scripts through the "game.device" bridge
 * feature. invokeInner dispatches on the request action: async actions build a Response, hand it
 * to the request callback and then return Response.SUCCESS, while sync actions return the Response
 * directly. getInfo reads a GameDeviceConfig cached in mGameDeviceConfig, built in full on the
 * first call; later calls only refresh the screen and window size, and only outside offscreen
 * render mode. The reflective notch probe sets mIsNotch as a side effect, so it must run before
 * the config copies isNotch and computes the safe area. The safe area and the menu button
 * rectangle are pixel values derived from the screen size and fixed constants.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HoleScreenUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDeviceFeature extends AbstractHybridFeature {
    /**
     * Returned by getName; requests for this feature arrive under this name.
     */
    protected static final String FEATURE_NAME = "game.device";

    private static final String TAG = "GameDeviceFeature";

    /**
     * Keys shared by the safeArea object and the menu button rectangle; "height" is also the key
     * of the notch height result.
     */
    private static final String RESULT_PARAM_BOTTOM = "bottom";
    private static final String RESULT_PARAM_LEFT = "left";
    private static final String RESULT_PARAM_RIGHT = "right";
    private static final String RESULT_PARAM_TOP = "top";
    private static final String RESULT_PARAM_WIDTH = "width";
    private static final String RESULT_PARAM_HEIGHT = "height";
    private static final String RESULT_PARAM_MEMORY = "memory";

    // 刘海屏 Alliance 机型参数
    protected static final String ACTION_GET_NOTCH_HEIGHT = "getNotchHeight";
    /**
     * Both notch actions produce the same Response; the plain one delivers it through the
     * callback, the Sync one returns it.
     */
    protected static final String ACTION_GET_NOTCH_HEIGHT_SYNC = "getNotchHeightSync";
    private static final String RESULT_KEY_NOTCH_HEIGHT = "height";
    // 刘海屏 Alliance 机型参数
    private static final int FEATURE_EAR_PHONE_MASK = 0x00000020;

    /**
     * Both system info actions are served by getInfo and so share the cached config.
     */
    protected static final String ACTION_GET_INFO_SYNC = "getSystemInfoSync";
    protected static final String ACTION_GET_INFO = "getSystemInfo";

    protected static final String RESULT_SYSTEM = "system";
    protected static final String RESULT_BRAND = "brand";
    protected static final String RESULT_MANUFACTURER = "manufacturer";
    protected static final String RESULT_MODEL = "model";
    protected static final String RESULT_PRODUCT = "product";
    protected static final String RESULT_OS_TYPE = "osType";
    protected static final String RESULT_OS_VERSION_NAME = "osVersionName";
    protected static final String RESULT_OS_VERSION_CODE = "osVersionCode";
    protected static final String RESULT_PLATFORM_VERSION_NAME = "platformVersionName";
    protected static final String RESULT_PLATFORM_VERSION_CODE = "platformVersionCode";
    protected static final String RESULT_LANGUAGE = "language";
    protected static final String RESULT_REGION = "region";
    protected static final String RESULT_SCREEN_WIDTH = "screenWidth";
    protected static final String RESULT_WINDOWWIDTH = "windowWidth";
    protected static final String RESULT_SCREEN_HEIGHT = "screenHeight";
    protected static final String RESULT_WINDOWHEIGHT = "windowHeight";
    protected static final String RESULT_PIXELRATIO = "pixelRatio";
    protected static final String RESULT_STATUSBARHEIGHT = "statusBarHeight";
    /**
     * The user id returned for these actions is the Settings.Secure ANDROID_ID of the activity's
     * content resolver.
     */
    protected static final String ACTION_GET_USER_ID_SYNC = "getUserIdSync";
    protected static final String ACTION_GET_USER_ID = "getUserId";
    /**
     * This action has no async form; its result is always returned directly.
     */
    protected static final String ACTION_GET_MENU_BUTTON_BOUNDING_CLIENT_RECT = "getMenuButtonBoundingClientRect";
    protected static final String RESULT_USER_ID = "userId";

    /**
     * These two actions are also answered synchronously even though their names carry no Sync
     * suffix.
     */
    protected static final String ACTION_GET_DEVICE_MEMORY = "getDeviceMemory";
    protected static final String ACTION_GET_OAID = "getOAID";

    private static final String RESULT_SAFE_AREA = "safeArea";
    private static final String RESULT_MINI_GAME = "miniGame";

    private static final String RESULT_PARAM_OAID = "oaid";
    private static final String RESULT_PARAM_PACKAGE = "package";
    private static final String RESULT_PARAM_VERSION = "version";
    private static final String RESULT_PARAM_BUILD_TYPE = "buildType";

    protected static final String RESULT_BATTERY = "battery";
    protected static final String RESULT_WIFI_SIGNAL = "wifiSignal";

    protected static final String RESULT_IS_HOLE = "isHole";
    protected static final String RESULT_IS_NOTCH = "isNotch";
    /**
     * These keys go straight into the getInfo result, next to the camelCase keys.
     */
    private static final String FEATURE_HOLE_X = "hole_x";
    private static final String FEATURE_HOLE_Y = "hole_y";
    private static final String FEATURE_HOLE_RADIUS = "hole_radius";

    /**
     * Pixel sizes for the menu button rectangle: width and height of the box, and the _H margins
     * set its distance from the top and from the right edge.
     */
    private static final int TITLEBAR_WIDTH = 290;
    private static final int TITLEBAR_HEIGHT = 96;
    private static final int TITLEBAR_MARGIN_TOP_H = 51;
    private static final int TITLEBAR_MARGIN_LEFT_H = 57;
    private static final int TITLEBAR_MARGIN_TOP_XXH = 51;
    private static final int TITLEBAR_MARGIN_LEFT_XXH = 57;

    /**
     * Written only by getAlliancetNotchHeight; stays false until that probe succeeds, so on SDK
     * levels at or below O it changes only if a notch height action has run.
     */
    private boolean mIsNotch = false;
   
    /**
     * Null until the first getInfo call; afterwards every field except the screen and window size
     * keeps its first value.
     */
    private GameDeviceConfig mGameDeviceConfig;
    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public Response invokeInner(Request request) throws JSONException {
        if (ACTION_GET_INFO.equals(request.getAction())) {
            Response response = getInfo(request);
            request.getCallback().callback(response);
        } else if (ACTION_GET_INFO_SYNC.equals(request.getAction())) {
            return getInfo(request);
        } else if (ACTION_GET_NOTCH_HEIGHT.equals(request.getAction())) {
            Response response = getNotchHeight();
            request.getCallback().callback(response);
        } else if (ACTION_GET_NOTCH_HEIGHT_SYNC.equals(request.getAction())) {
            // 支持同步获取刘海高度
            return getNotchHeight();
        } else if (ACTION_GET_USER_ID.equals(request.getAction())) {
            Response response = getUserId(request);
            request.getCallback().callback(response);
        } else if (ACTION_GET_USER_ID_SYNC.equals(request.getAction())) {
            // 支持同步获取userid
            return getUserId(request);
        } else if (ACTION_GET_MENU_BUTTON_BOUNDING_CLIENT_RECT.equals(request.getAction())) {
            // 支持同步获取
            return getMenuButtonBoundingClientRect(request);
        } else if (ACTION_GET_DEVICE_MEMORY.equals(request.getAction())) {
            // 获取内存信息
            return getDeviceMemory(request);
        } else if (ACTION_GET_OAID.equals(request.getAction())) {
            return getOaid(request);
        }
        return Response.SUCCESS;
    }

    /**
     * Any failure, such as a thrown lookup, is logged and yields an empty JSON object, not an
     * error Response; the context comes from GameRuntime, not from the request.
     */
    private Response getOaid(Request request) {
        JSONObject json = new JSONObject();
        try {
            String oaid = DeviceInfo.getOaid(GameRuntime.getInstance().getContext());
            json.put(RESULT_PARAM_OAID, oaid);
        } catch (Exception e) {
            LogUtils.logError(TAG, "getOaid failed", e);
        }
        return new Response(json);
    }

    /**
     * 获取内存信息
     */
    private Response getDeviceMemory(Request request) {
        // Unlike getOaid and getInfo, this uses the context carried by the request.
        Context context = request.getApplicationContext().getContext();
        String usedMemory = getUsedMemory(context);

        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_PARAM_MEMORY, usedMemory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Response(result);
    }

    /**
     * Reports the total PSS of the current process, which Debug.MemoryInfo gives in KB, as text:
     * 1023 becomes "1023KB", 153600 becomes "150MB", and 1500 becomes "1MB" because the division
     * by 1024 truncates. Returns null when no MemoryInfo comes back.
     */
    public String getUsedMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        int pid = android.os.Process.myPid();
        int[] pids = new int[] {
                pid
        };
        // One pid is passed, so the loop sees one entry and memoryString holds its value.
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
        String memoryString = null;
        for (Debug.MemoryInfo info : memoryInfos) {
            int memSize = info.getTotalPss();
            if (memSize < 1024) {
                // KB
                memoryString = String.valueOf(memSize) + "KB";
            } else {
                // MB
                memSize /= 1024;
                memoryString = String.valueOf(memSize) + "MB";
            }
        }
        return memoryString;
    }

    /**
     * Failures while filling the result, including a SecurityException from a system service, are
     * turned into an error Response by getExceptionResponse.
     */
    private Response getInfo(Request request) {
        Context activity = GameRuntime.getInstance().getContext();
        if (activity == null) {
            LogUtils.logWtf(TAG, "getInfo failed, activity is null");
            return new Response(Response.ERROR);
        }
       
        JSONObject result = new JSONObject();
        try {
            // May return the cached config; only its size fields can differ from the first call.
            GameDeviceConfig config = getGameDeviceConfig(activity);
            result.put(RESULT_SYSTEM, config.system);
            result.put(RESULT_BRAND, config.brand);
            result.put(RESULT_MANUFACTURER, config.manufacturer);
            result.put(RESULT_MODEL, config.model);
            result.put(RESULT_PRODUCT, config.product);
            result.put(RESULT_OS_TYPE, config.osType);
            result.put(RESULT_OS_VERSION_NAME, config.osVersionName);
            result.put(RESULT_OS_VERSION_CODE, config.osVersionCode);
            result.put(RESULT_PLATFORM_VERSION_NAME, config.platformVersionName);
            result.put(RESULT_PLATFORM_VERSION_CODE, config.platformVersionCode);
            result.put(RESULT_LANGUAGE, config.language);
            result.put(RESULT_REGION, config.region);
            result.put(RESULT_SCREEN_WIDTH, config.screenWidth);
            result.put(RESULT_SCREEN_HEIGHT, config.screenHeight);
            result.put(RESULT_WINDOWHEIGHT, config.windowHeight);
            result.put(RESULT_WINDOWWIDTH, config.windowWidth);
            result.put(RESULT_PIXELRATIO, config.pixelRatio);
            result.put(RESULT_STATUSBARHEIGHT, config.statusBarHeight);
            result.put(RESULT_IS_HOLE, config.isHole);
            result.put(RESULT_IS_NOTCH, config.isNotch);
            result.put(FEATURE_HOLE_X, config.hole_x);
            result.put(FEATURE_HOLE_Y, config.hole_y);
            result.put(FEATURE_HOLE_RADIUS, config.hole_radius);
            result.put(RESULT_SAFE_AREA, config.safeArea);
            result.put(RESULT_MINI_GAME, config.miniGameInfo);
            result.put(RESULT_BATTERY, config.battery);
            result.put(RESULT_WIFI_SIGNAL, config.wifiSignal);
            // The whole result, including ids such as hole geometry and battery, is written to the
            // info log.
            LogUtils.logInfo(TAG, "getInfo: " + result);
            return new Response(result);
        } catch (JSONException | SecurityException e) {
            return getExceptionResponse(request, e);
        } catch (Exception e) {
            return getExceptionResponse(request, e);
        }
    }

    /**
     * Builds the config in a set order: static build and locale values, density, screen size,
     * notch and hole probe, safe area, mini game info, host size override, then battery and Wi-Fi.
     */
    private GameDeviceConfig getGameDeviceConfig(Context activity) {
        if (mGameDeviceConfig == null) {
            mGameDeviceConfig = new GameDeviceConfig();
            mGameDeviceConfig.system = "Android " + Build.VERSION.RELEASE;
            mGameDeviceConfig.brand = Build.BRAND;
            mGameDeviceConfig.manufacturer = Build.MANUFACTURER;
            mGameDeviceConfig.model = Build.MODEL;
            mGameDeviceConfig.product = Build.PRODUCT;
            mGameDeviceConfig.osType = "android";
            mGameDeviceConfig.osVersionName = Build.VERSION.RELEASE;
            mGameDeviceConfig.osVersionCode = Build.VERSION.SDK_INT;
            // The platform version pair is fixed in code rather than read from the runtime.
            mGameDeviceConfig.platformVersionName = "1.20";
            mGameDeviceConfig.platformVersionCode = 1200;
            mGameDeviceConfig.language = Locale.getDefault().getLanguage();
            mGameDeviceConfig.region = Locale.getDefault().getCountry();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Real metrics include system bars; only density is stored from them, and the raw
            // pixel size is used just for the offscreen log line.
            display.getRealMetrics(dm);
            mGameDeviceConfig.pixelRatio = dm.density;
            //屏幕的宽度和高度报给引擎
            updateWidthAndHeight();
            //获取刘海和挖孔信息
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // Must run before mIsNotch is copied into isNotch below, because this call is what
                // sets mIsNotch.
                int statusBarHeight = getAlliancetNotchHeight();
                boolean isHole = HoleScreenUtils.hasHoleScreen();
                int hole_x = HoleScreenUtils.getHoleX();
                int hole_y = HoleScreenUtils.getHoleY();
                int hole_radius = HoleScreenUtils.getHoleRadius();
                mGameDeviceConfig.statusBarHeight = statusBarHeight;
                mGameDeviceConfig.isHole = isHole;
                mGameDeviceConfig.isNotch = mIsNotch;
                mGameDeviceConfig.hole_x = hole_x;
                mGameDeviceConfig.hole_y = hole_y;
                mGameDeviceConfig.hole_radius = hole_radius;
            }
            //计算safeArea
            JSONObject safeArea = getSafeArea(mIsNotch, mGameDeviceConfig.statusBarHeight,
             mGameDeviceConfig.isHole, mGameDeviceConfig.hole_x, mGameDeviceConfig.hole_y,
             mGameDeviceConfig.hole_radius, mGameDeviceConfig.screenWidth, mGameDeviceConfig.screenHeight);
            // Computed from the runtime screen size; replaced below when offscreen mode supplies a
            // host size.
            mGameDeviceConfig.safeArea = safeArea;
            //MiniGame info
            mGameDeviceConfig.miniGameInfo = getMiniGameInfo();
            //离屏渲染模式下使用宿主的宽度和高度
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                // The host size replaces screen and window size only when both sides are positive;
                // otherwise the runtime size set earlier stays.
                int hostWidth = GameRuntime.getInstance().getHostWidth();
                int hostHeigth = GameRuntime.getInstance().getHostHeigth();
                if (hostWidth > 0 && hostHeigth > 0) {
                    mGameDeviceConfig.screenWidth = hostWidth;
                    mGameDeviceConfig.screenHeight = hostHeigth;
                    mGameDeviceConfig.windowWidth = hostWidth;
                    mGameDeviceConfig.windowHeight = hostHeigth;
                    // Recomputed so the safe area matches the host size rather than the runtime
                    // screen size.
                    mGameDeviceConfig.safeArea = getSafeArea(mIsNotch, mGameDeviceConfig.statusBarHeight,
                     mGameDeviceConfig.isHole, mGameDeviceConfig.hole_x, mGameDeviceConfig.hole_y,
                     mGameDeviceConfig.hole_radius, hostWidth, hostHeigth);
                    LogUtils.logWarning(TAG,
                     "(hostWidth:" + hostWidth + ", hostHeight" + hostHeigth + ") + " 
                     + "(width:" + dm.widthPixels + ", height" + dm.heightPixels + ")");
                }
            }
            // Battery and Wi-Fi level are read once here and cached, so later getInfo calls report
            // the first values.
            mGameDeviceConfig.battery = getBattery(activity);
            mGameDeviceConfig.wifiSignal = getWifiSignal(activity);
        } else if (!GameRuntime.getInstance().isOffscreenRenderMode()) {
            //非离屏渲染模式，每次都更新width和height
            updateWidthAndHeight();
        }
        return mGameDeviceConfig;
    }

    /**
     * Window size is always set equal to the runtime screen size.
     */
    private void updateWidthAndHeight() {
        mGameDeviceConfig.screenWidth = GameRuntime.getInstance().getScreenWidth();
        mGameDeviceConfig.screenHeight = GameRuntime.getInstance().getScreenHeight();
        mGameDeviceConfig.windowWidth =  GameRuntime.getInstance().getScreenWidth();
        mGameDeviceConfig.windowHeight = GameRuntime.getInstance().getScreenHeight();
    }

    /**
     * Registering a null receiver for the sticky battery intent returns the last broadcast without
     * subscribing. The result is a fraction, e.g. level 45 of scale 100 gives 0.45, or -1 when no
     * intent comes back.
     */
    private float getBattery(Context context) {
        Context applicationContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = applicationContext.registerReceiver(null, filter);
        float result = -1.0f;
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            result = (float)level / (float)scale;
        }
        return result;
    }

    private int getWifiSignal(Context context) {
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int result = -1;
        if (wifiInfo != null) {
            // calculateSignalLevel with 5 levels maps the RSSI to 0..4; -1 means no connection
            // info.
            result = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
        return result;
    }

    private Response getUserId(Request request) throws JSONException {
        // Uses the activity from the request's native interface, not the GameRuntime activity used
        // by getInfo.
        Activity activity = request.getNativeInterface().getActivity();
        String androidId = getAndroidId(activity);
        JSONObject result = new JSONObject();
        result.put(RESULT_USER_ID, androidId);
        return new Response(result);
    }

    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Also updates mIsNotch as a side effect of the probe.
     */
    private Response getNotchHeight() throws JSONException {
        int height = getAlliancetNotchHeight();
        JSONObject result = new JSONObject();
        result.put(RESULT_KEY_NOTCH_HEIGHT, height);
        return new Response(result);
    }

    /**
     * Reflects into platform classes that may not exist; any exception leaves height at 0.
     * mIsNotch is set only once the support check itself returns, and the height stays 0 when no
     * activity is available.
     */
    private int getAlliancetNotchHeight() {
        int height = 0;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is invoked statically, so the Class object passed as receiver is ignored;
            // a null result would throw on unboxing and be caught below.
            mIsNotch = (Boolean) isFeatureSupport.invoke(ftFeature, FEATURE_EAR_PHONE_MASK);
            if (mIsNotch) {
                // 是 Alliance 刘海屏机型
                // 获取状态栏高度
                Activity activity = GameRuntime.getInstance().getActivity();
                if (activity != null) {
                    Class<?> ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
                    Method method = ftDeviceInfoClass.getDeclaredMethod(
                            "getEarHeight", Context.class);
                    height = (Integer) method.invoke(ftDeviceInfoClass, activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    //left right top bottom width height
    private JSONObject getSafeArea(boolean isNotch, int statusBarHeight, boolean hasHole,
     int hole_x, int hole_y, int hole_radius, int screenWidth, int screenHeight) {
        // Starts from the full screen and trims one edge. Example: portrait 1080x2340 with notch
        // and statusBarHeight 80 gives top 80 and height 2260, while right and bottom stay 1080
        // and 2340. A notch takes precedence over a hole.
        JSONObject safeArea = new JSONObject();
        // Non-positive sizes yield an empty object with no keys.
        if (screenWidth <= 0 || screenHeight <= 0) {
            //width和height有问题，直接返回吧
            return safeArea;
        }
        //是否是横屏
        boolean islandscape = screenWidth > screenHeight;
        try {
            //设置默认为全屏
            safeArea.put(RESULT_PARAM_RIGHT, screenWidth);
            safeArea.put(RESULT_PARAM_BOTTOM, screenHeight);
            safeArea.put(RESULT_PARAM_LEFT, 0);
            safeArea.put(RESULT_PARAM_TOP, 0);
            safeArea.put(RESULT_PARAM_WIDTH, screenWidth);
            safeArea.put(RESULT_PARAM_HEIGHT, screenHeight);
            // Landscape trims the left edge and portrait the top edge; right and bottom are never
            // changed.
            if (isNotch) {
                if (islandscape) {//有刘海，横屏
                    //将安全区域右移
                    safeArea.put(RESULT_PARAM_LEFT, statusBarHeight);
                    //将安全区域宽度减小
                    safeArea.put(RESULT_PARAM_WIDTH, screenWidth - statusBarHeight);
                } else {//有刘海，竖屏
                    //将安全区域下移
                    safeArea.put(RESULT_PARAM_TOP, statusBarHeight);
                    //将安全区域的高度减小
                    safeArea.put(RESULT_PARAM_HEIGHT, screenHeight - statusBarHeight);
                }
            } else if (hasHole) {
                // In landscape the hole's y coordinate plus radius is used as the left inset, e.g.
                // hole_y 40 and radius 30 give left 70 and width screenWidth - 70.
                if (islandscape) {//有挖孔，横屏
                    //将安全区域右移
                    safeArea.put(RESULT_PARAM_LEFT, hole_y + hole_radius);
                    //将安全区域宽度减小
                    safeArea.put(RESULT_PARAM_WIDTH, screenWidth - hole_y - hole_radius);
                } else {//有挖孔，竖屏
                    //将安全区域下移
                    safeArea.put(RESULT_PARAM_TOP, hole_y + hole_radius);
                    //将安全区域高度减小
                    safeArea.put(RESULT_PARAM_HEIGHT, screenHeight - hole_y - hole_radius);
                }
            }
        } catch (Exception e) {
            // A failure here leaves whatever keys were put before it.
            LogUtils.logError(TAG, "getSafeArea fail!", e);
        }
        return safeArea;
    }

    /**
     * A failure such as a null AppInfo is logged and returns the object with only the keys set
     * before it.
     */
    private JSONObject getMiniGameInfo() {
        JSONObject mgInfo = new JSONObject();
        try {
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            mgInfo.put(RESULT_PARAM_PACKAGE, appInfo.getPackage());
            mgInfo.put(RESULT_PARAM_VERSION, appInfo.getVersionCode());
            mgInfo.put(RESULT_PARAM_BUILD_TYPE, appInfo.getBuildType());
        } catch (Exception e) {
            LogUtils.logError(TAG, "getMiniGameInfo fail!", e);
        }
        return mgInfo;
    }

    /**
     * Places a fixed-size rectangle at the top right. With width 1080: left 1080-290-57=733, right
     * 1023, top 51, bottom 147, width 290, height 96.
     */
    private Response getMenuButtonBoundingClientRect(Request request) throws JSONException {
        int width = 0;
        int height = 0;
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            return new Response(Response.ERROR);
        }
        // In normal mode the real display size is preferred, since resource metrics may be smaller
        // in split screen; any failure keeps the resource metrics. Offscreen and game card modes
        // take the host size instead.
        if (!GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard()) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            // 分屏下返回错误的屏幕高度，这里取真实的屏幕尺寸
            try {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getRealMetrics(metrics);
                        width = metrics.widthPixels;
                        height = metrics.heightPixels;
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        } else {
            //从宿主获取宽度和高度
            width = GameRuntime.getInstance().getHostWidth();
            height = GameRuntime.getInstance().getHostHeigth();
        }
        // Covers missing host sizes as well as zero display metrics.
        if (width <= 0 || height <= 0) {
            return new Response(Response.ERROR);
        }

        JSONObject result = new JSONObject();
        int left = width - TITLEBAR_WIDTH - TITLEBAR_MARGIN_LEFT_H;
        result.put(RESULT_PARAM_LEFT, left);
        int right = width - TITLEBAR_MARGIN_LEFT_H;
        result.put(RESULT_PARAM_RIGHT, right);
        result.put(RESULT_PARAM_TOP, TITLEBAR_MARGIN_TOP_H);
        result.put(RESULT_PARAM_BOTTOM, TITLEBAR_MARGIN_TOP_H + TITLEBAR_HEIGHT);
        result.put(RESULT_PARAM_WIDTH, TITLEBAR_WIDTH);
        result.put(RESULT_PARAM_HEIGHT, TITLEBAR_HEIGHT);
        return new Response(result);
    }
}
