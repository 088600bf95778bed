/*
 * Answers device-shape and window-mode questions for the game runtime. Device type comes from a
 * string reported by DeviceInfo. Unfolded foldables are detected from the long-to-short side ratio
 * of the real display. Multi-window state is read by reflection from the configuration of a
 * running task, found by its base activity class name. getTaskWindowState maps the windowing mode
 * to states 0–3, and isInFreeformMode, isInSplitScreenMode, isInMultiWindowMode and
 * getMultiWindowHeight all build on it. isGameFoldable layers three sources: a per-package
 * override stored in MMKV, a remote config list, and the AppInfo flags.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class GameScreenUtils {
    private static final String TAG = "GameScreenUtils";

    /**
     * 检查是否支持 FtFeature 特性 32
     *
     * @return 是否支持
     */
    public static boolean isFeatureSupported32() {
        // Passes the raw id 32. The result is false on API 26 or lower, or whenever the reflective
        // call fails.
        return isFtFeatureSupported(32);
    }


    /**
     * 通过 FtDeviceInfo 获取 EarUpWidth
     *
     * @param context 上下文
     * @return EarUpWidth，获取失败时为 0
     */
    public static int getEarUpWidth(Context context) {
        // On API 26 or lower, 0 is returned without attempting reflection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return 0;
        }
        int ret = 0;
        try {
            if (null != context) {
                // The class is loaded by name at runtime. If the class or method is missing, or
                // the call fails, the error is logged and 0 is returned. Because the method is
                // static, the receiver passed to invoke is ignored.
                Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
                Method m = clazz.getDeclaredMethod("getEarUpWidth", Context.class);
                ret = (int) m.invoke(clazz, context);
            }
        } catch (Exception e) {

            LogUtils.logError("GameScreenUtils", " getEarUpWidth error ", e);
        }
        return ret;
    }

    /**
     * 是否支持某个 FtFeature 特性
     *
     * @param id feature
     * @return 是否存在某特性
     */
    private static boolean isFtFeatureSupported(int id) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return false;
        }
        boolean isSupported = false;
        try {
            Class<?> c = Class.forName("android.util.FtFeature");
            Method m = c.getDeclaredMethod("isFeatureSupport", int.class);
            m.setAccessible(true);
            // Any reflective failure is printed and leaves isSupported false.
            isSupported = (boolean) m.invoke(c, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * 是否为平板
     *
     * @return 是否为平板
     */
    public static boolean isVivoPad() {
        String deviceType = DeviceInfo.getDeviceType();
        // Calling equals on the literal means a null device type yields false rather than
        // throwing. The same holds in isVivoFoldable.
        boolean result = "tablet".equals(deviceType);
        LogUtils.logInfo(TAG, "isVivoPad : " + result);
        return result;
    }

    /**
     * 是否为vivo折叠屏
     *
     * @return 是否折叠屏
     */
    public static boolean isVivoFoldable() {
        String deviceType = DeviceInfo.getDeviceType();
        boolean result = "foldable".equals(deviceType);
        LogUtils.logInfo(TAG, "isVivoFoldable : " + result);
        return result;
    }

    /**
     * 折叠屏是否 展开成 平板状态
     *
     * @param context 上下文
     * @return 是否 展开成 平板状态
     */
    public static boolean isDeviceFoldAndScreenAsPad(Context context) {
        if (context == null) {
            return false;
        }
        if (!isVivoFoldable()) {
            //非vivo折叠屏
            return false;
        }
        try {
            float realheight = getRealScreenHeight(context);
            float realwidth = getRealScreenWidth(context);
            // Dividing the long side by the short side makes the test independent of orientation.
            // For example, 2200x1800 gives 1.22, which counts as pad-like; 2400x1080 gives 2.22,
            // which does not.
            float ratio = realheight > realwidth ? (realheight / realwidth) : (realwidth / realheight);
            LogUtils.logInfo(TAG, "isDeviceFoldAndScreenAsPad: " + (ratio < 1.5f) + " realScreenWidth:" + realwidth + " realScreenHeight:" + realheight);
            //是通过高宽比来判断的，比例是1.5
            return ratio < 1.5f;
        } catch (Exception e) {
            LogUtils.logError(TAG, "isDeviceFoldAndScreenAsPad failed", e);
        }
        return false;
    }

    /**
     * 折叠屏是否处于非平板比例（高宽比不小于 1.5），不打印比例日志
     *
     * @param context 上下文
     * @return 是否处于非平板比例
     */
    public static boolean isDeviceFoldAndScreenAsPadQuiet(Context context) {
        if (context == null) {
            return false;
        }
        if (!isVivoFoldable()) {
            //非vivo折叠屏
            return false;
        }
        try {
            int realheight = getRealScreenHeight(context);
            int realwidth = getRealScreenWidth(context);
            // Casting to float before dividing prevents integer truncation; for example, 2400/1600
            // would become 1 instead of 1.5. This method returns true at a ratio of exactly 1.5,
            // where isDeviceFoldAndScreenAsPad returns false.
            float ratio = realheight > realwidth ? (((float) realheight) / realwidth) : (((float) realwidth) / realheight);
            return ratio >= 1.5f;
        } catch (Exception e) {
            LogUtils.logError(TAG, "isDeviceFoldAndScreenAsPad failed", e);
        }
        return false;
    }

    /**
     * 获取 屏幕宽度
     *
     * @param context 上下文
     * @return 宽度
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full physical display size, with no system-bar area
        // subtracted.
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取 屏幕高度
     *
     * @param context 上下文
     * @return 高度
     */
    public static int getRealScreenHeight(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取多窗口模式下的高度
     *
     * @param context             上下文
     * @param currentClassName 当前 activity任务的baseActivity.getClassName 的值
     * @return 多窗口模式下的高度
     */
    public static int getMultiWindowHeight(Context context, String currentClassName) {
        int finalheight = 0;
        try {
            // State 3 can come from Activity.isInMultiWindowMode even when no matching task is
            // found. In that case taskInfo is null, the reflection below throws, and the catch
            // falls back to the real screen height.
            int state = getMultiWindowState(context, currentClassName);
            if (state == 0) {
                finalheight = getRealScreenHeight(context);
            } else {
                ActivityManager.RunningTaskInfo taskInfo = findRunningTaskInfo(context, currentClassName);
                Field configurationFile = taskInfo.getClass().getField("configuration"); // 映射中间变量
                configurationFile.setAccessible(true);
                Configuration configuration = (Configuration) configurationFile.get(taskInfo);
                Field screenWidthDpFiled = configuration.getClass().getField("screenWidthDp");
                screenWidthDpFiled.setAccessible(true);
                int screenWidthDp = (Integer) screenWidthDpFiled.get(configuration);
                Field screenHeightDpFiled = configuration.getClass().getField("screenHeightDp");
                screenHeightDpFiled.setAccessible(true);
                int screenHeightDp = (Integer) screenHeightDpFiled.get(configuration);
                // Only screenHeightDp is used for the result. It is converted to pixels by
                // DisplayUtil.dp2px.
                finalheight = DisplayUtil.dp2px(context, screenHeightDp);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getMultiWindowHeight", e);
            finalheight = getRealScreenHeight(context);
        }
        return finalheight;
    }

    /**
     * 是否为折叠屏游戏
     *
     * @param context context
     * @param pkgName   pkgName
     * @return 是否为折叠屏游戏
     */
    public static boolean isGameFoldable(Context context, String pkgName) {
        ApplicationContext applicationContext = new ApplicationContext(context, pkgName);
        // Uses the "<pkg>_platform" store. If it holds "game_nex_foldable", that stored value
        // overrides every computed rule below.
        MMKV mmkv = GameMMKVStore.getPlatformMMKV(applicationContext, true);
        if (mmkv.contains("game_nex_foldable")) {
            return mmkv.getBoolean("game_nex_foldable", false);
        }
        // Membership in foldFullScreenGameList is a substring test on the whole config string. The
        // flag also requires the device to currently be an unfolded foldable.
        boolean fullscreenLimit = isDeviceFoldAndScreenAsPad(context) && GameConfig.getInstance().getString("foldFullScreenGameList", "").contains(pkgName);
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        // This is the fallback when the runtime has no AppInfo: any pad counts, as does a listed
        // foldable that is unfolded.
        boolean gameFoldPadMode = isVivoPad() || fullscreenLimit;
        if (appInfo != null) {
            boolean config_pad_support = appInfo.isPad() && isVivoPad();
            // Precedence groups this as (unfolded && appInfo.isFold()) || fullscreenLimit. With
            // AppInfo present, a pad counts only if the app declares pad support, so a pad running
            // a non-pad app returns false here.
            boolean config_fold_support = isDeviceFoldAndScreenAsPad(context) && appInfo.isFold() || fullscreenLimit;
            gameFoldPadMode = config_fold_support || config_pad_support;
        }
        return gameFoldPadMode;
    }

    /**
     * 游戏是否在折叠屏展开三方平板模式
     *
     * @param activity activity
     * @return 游戏是否在折叠屏展开三方平板模式
     */
    public static boolean isFoldDevicePadMode(Activity activity) {
        // Both conditions are required: an unfolded foldable ratio, and multi-window or freeform
        // state.
        return isDeviceFoldAndScreenAsPad(activity) && isInFreeformMode(activity);
    }

    /**
     * 是否多窗口模式或自由窗口模式
     *
     * @param activity activity
     * @return 是否多窗口模式或自由窗口模式
     */
    public static boolean isInFreeformMode(Activity activity) {
        // On API 24 and later, any multi-window mode, including split screen, makes this return
        // true before the task state is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            LogUtils.logInfo(TAG, "isInMultiWindowMode true");
            return true;
        }
        ActivityManager.RunningTaskInfo taskInfo = findRunningTaskInfo(activity, activity.getClass().getName());
        // Otherwise it looks up the task by this activity's class name and accepts only state 3.
        return getTaskWindowState(activity, taskInfo) == 3;
    }

    /**
     * 是否分屏模式
     *
     * @param activity activity
     * @return 是否分屏模式
     */
    public static boolean isInSplitScreenMode(Activity activity) {
        ActivityManager.RunningTaskInfo taskInfo = findRunningTaskInfo(activity, activity.getClass().getName());
        int state = getTaskWindowState(activity, taskInfo);
        // Unlike the two sibling methods, there is no Activity.isInMultiWindowMode shortcut here,
        // so below API 30 this is always false.
        return state == 1 || state == 2;
    }

    /**
     * 是否多窗口模式
     *
     * @param activity activity
     * @return 是否多窗口模式
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            LogUtils.logInfo(TAG, "isInMultiWindowMode true");
            return true;
        }
        ActivityManager.RunningTaskInfo taskInfo = findRunningTaskInfo(activity, activity.getClass().getName());
        // Any non-zero task state counts, whether split screen or freeform.
        return getTaskWindowState(activity, taskInfo) != 0;
    }

    /**
     * 获取多窗口模式
     *
     * @param context       上下文
     * @param activityClassName 任务 baseActivity 的类名
     * @return 多窗口模式
     */
    public static int getMultiWindowState(Context context, String activityClassName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isInMultiWindowMode()) {
                    LogUtils.logInfo(TAG, "isInMultiWindowMode true");
                    // A multi-window Activity is reported as 3 without telling split screen from
                    // freeform. Non-Activity contexts go straight to the task lookup.
                    return 3;
                }
            }
        }
        ActivityManager.RunningTaskInfo taskInfo = findRunningTaskInfo(context, activityClassName);
        return getTaskWindowState(context, taskInfo);
    }

    /**
     * @param context  上下文
     * @param taskInfo 任务信息
     * @return 0：未开启分屏和多窗口。1：分屏模式，其中上下分屏，宽度占满，高度未占满。2：分屏模式，其中左右分屏，宽度未占满，高度占满。3：自由窗口模式
     */
    public static int getTaskWindowState(Context context, ActivityManager.RunningTaskInfo taskInfo) {
        // 0：未开启分屏和多窗口
        // 1：分屏模式，其中上下分屏，宽度占满
        // 2：分屏模式，其中左右分屏，高度占满
        // 3：自由窗口模式
        try {
            // Below API 30 the reflective path is skipped and 0 is returned. The same 0 results
            // from a null task or any reflection failure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return 0;
            }
            if (taskInfo == null) {
                LogUtils.logInfo(TAG, "taskInfo is null");
                return 0;
            }
            Field configurationFile = taskInfo.getClass().getField("configuration"); // 映射中间变量
            configurationFile.setAccessible(true);
            Configuration configuration = (Configuration) configurationFile.get(taskInfo);
            Class cl = configuration.getClass();
            Field screenWidthDpFiled = cl.getField("screenWidthDp");
            screenWidthDpFiled.setAccessible(true);
            int screenWidthDp = (int) screenWidthDpFiled.get(configuration);
            Field screenHeightDpFiled = cl.getField("screenHeightDp");
            screenHeightDpFiled.setAccessible(true);
            int screenHeightDp = (int) screenHeightDpFiled.get(configuration);
            LogUtils.logInfo(TAG, "multi window screenWidthDp" + screenWidthDp + " screenHeightDp:" + screenHeightDp);
            // windowConfiguration and getWindowingMode are reached only by reflection, so their
            // absence on a device ends in the catch and returns 0.
            Field windowConfigurationField = cl.getField("windowConfiguration"); // 映射中间变量
            windowConfigurationField.setAccessible(true);
            Object windowConfiguration = windowConfigurationField.get(configuration);
            Method getWindowingModeMethod = windowConfiguration.getClass().getMethod("getWindowingMode");
            int windowingMode = (int) getWindowingModeMethod.invoke(windowConfiguration);
            LogUtils.logWarning(TAG, "isInFreedomByTask, windowingMode: " + windowingMode);
            // Windowing modes 6 and 5 map to state 3. Modes 3, 4 and 106 map to split screen, and
            // all other modes map to 0.
            if (windowingMode == 6 || windowingMode == 5) {
                return 3;
            } else if (windowingMode == 3 || windowingMode == 4 || windowingMode == 106) {
                // Split orientation is chosen from the task's dp size. For example, 411x440 dp
                // returns 1, 891x200 dp returns 2, and equal sides return 2.
                return screenHeightDp > screenWidthDp ? 1 : 2;
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "Reflect failed, " + e);
        }
        return 0;
    }

    public static ActivityManager.RunningTaskInfo findRunningTaskInfo(Context context, String currentClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first five tasks returned are searched. If the list is null, null is returned.
        List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(5);
        if (rt == null) {
            return null;
        }
        String minorPortrait, minorLandscape;
        // Builds the "$Game" and "$GameLand" variants so either orientation of the same activity
        // matches. "X$GameLand" also checks "X$Game", and "X$Game" also checks "X$GameLand". A
        // name with neither marker compares only against itself.
        if (currentClassName.contains("$GameLand")) {
            minorPortrait = currentClassName.replace("$GameLand", "$Game");
            minorLandscape = currentClassName;
        } else {
            minorPortrait = currentClassName;
            minorLandscape = currentClassName.replace("$Game", "$GameLand");
        }
        for (ActivityManager.RunningTaskInfo t : rt) {
            LogUtils.logInfo(TAG, "t baseActivity:" + t.baseActivity.getClassName() + " className:" + currentClassName);
            // Comparison ignores case. The first matching task in list order is returned.
            if (currentClassName.equalsIgnoreCase(t.baseActivity.getClassName())
                    || minorPortrait.equalsIgnoreCase(t.baseActivity.getClassName())
                    || minorLandscape.equalsIgnoreCase(t.baseActivity.getClassName())) {
                return t;
            }
        }

        return null;
    }

    public static ActivityManager.RunningTaskInfo findRunningTaskInfoByPkg(Context context, String pkgName) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(5);
            for (ActivityManager.RunningTaskInfo t : rt) {
                LogUtils.logInfo(TAG, "t baseActivity:" + t.baseActivity.getClassName() + " pkgName:" + pkgName);
                // Matches on the base activity's package name, ignoring case. Any exception,
                // including a null task list, is logged and yields null.
                if (pkgName.equalsIgnoreCase(t.baseActivity.getPackageName())) {
                    return t;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getTaskInfoByPkg failed", e);
        }
        return null;
    }

    /**
     * 获取 TorviRia 提供的等级值，最大为 2
     *
     * @return 不超过 2 的等级值
     */
    public static int getCappedCount() {
        int level = com.torviria.core.shape.ThemeIconUtils.getSystemFilletLevel();
        // Only the upper bound is applied, so values below 2, including negative ones, pass
        // through unchanged.
        return Math.min(level, 2);
    }

    /**
     * 是否为 Android 14 及以上且 TorviRia 版本值不小于 15
     *
     * @param context context
     * @return 判断结果
     */
    public static boolean isLargeScreenOnAndroid14(Context context) {
        // Because && short-circuits, the ROM version lookup runs only on API 34 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && com.torviria.core.shape.RomVersionUtils.getRomVersion(context) >= 15.0f;
    }

    /**
     * 根据模式缩放 x,y
     *
     * @param mode  模式
     * @param Scale 缩放
     * @return 缩放后的值
     */
    public static float scaleByMode(int mode, float Scale) {
        float res = Scale;
        // Worked values for Scale 10: mode 0 gives 3.3, mode 1 gives 10, and any other mode,
        // including negatives, gives 14.
        switch (mode) {
            case 0:
                res = Scale * 0.33f;
                break;
            case 1:
                break;
            default:
                res = Scale * 1.4f;
                break;
        }
        return res;
    }

    /** Whether the device is used by a restricted user (RestrictModeUtils): no ads or sharing in the menu. */
    public static boolean isRestrictedDevice() {
        return RestrictModeUtils.isRestricted();
    }

    /** Whether the device is a pad (isVivoPad). */
    public static boolean isPad() {
        return isVivoPad();
    }

    /** A large screen: a pad, or a foldable unfolded to a pad's screen. */
    public static boolean isLargeScreen(Context context) {
        // When the device is a pad, the display-ratio check is skipped.
        return isVivoPad() || isDeviceFoldAndScreenAsPad(context);
    }
}
