/*
 * Reads device facts from system properties, from the FtBuild and FtFeature classes through
 * reflection, and from settings and display services. These cover device name, OS name and
 * version, device type, fold state, accessibility state and display widths. It also removes
 * home-screen shortcuts by scanning the launcher favorites provider and broadcasting uninstall or
 * remove intents. The reflective get and set methods are resolved once in the static initializer.
 * The OS name, OS version and secondary display width are cached in static fields after the first
 * successful lookup.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.vivo.hybrid.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPropertiesUtils {

    /**
     * -1 marks the version as not yet found, so getOsVersion retries on each call until a parse
     * succeeds.
     */
    private static double romVersion = -1;
    private static String osName = "";
    /**
     * Cache for getSecondaryDisplayWidth; 0 means not computed.
     */
    public static int secondaryDisplayWidth = 0;

    private static Method getMethod;
    private static Method setMethod;

    static {
        // If the class or either method is missing, that method stays null; the helpers below then
        // return an empty string or do nothing.
        try {
            Class<?> sysPropClass = Class.forName("android.os.SystemProperties");
            getMethod = sysPropClass.getMethod("get", String.class);
            setMethod = sysPropClass.getMethod("set", String.class, String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Logger.logDebug("SystemPropertiesUtils", "Fail to init METHOD_GET/METHOD_SET", e);
        }
    }

    private static String getSystemProperty(String key) {
        if (getMethod == null) {
            return "";
        }
        try {
            // A null receiver is passed because SystemProperties.get is static. Any invocation
            // failure is logged and gives an empty string.
            return (String) getMethod.invoke(null, key);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.logDebug("SystemPropertiesUtils", "Fail to get property " + key, e);
        }
        return "";
    }

    private static void setSystemProperty(String key, String value) {
        if (setMethod == null) {
            return;
        }
        try {
            setMethod.invoke(null, key, value);
        } catch (Exception e) {
            Logger.logDebug("SystemPropertiesUtils", "Fail to set property " + key, e);
        }
    }

    public static String getDeviceName() {
        // Tries the first name property, then the second, then Build.MODEL. An empty value and the
        // literal "unknown" both count as absent. A property value that does not already contain
        // the brand word, in any case, gets it prefixed with a space; Build.MODEL is used as is.
        String internetName = getProperty("ro.vivo.internet.name", "unknown");
        if (TextUtils.isEmpty(internetName) || "unknown".equals(internetName)){
            internetName = getProperty("ro.vivo.market.name", "unknown");
            if("unknown".equals(internetName) || TextUtils.isEmpty(internetName)){
                internetName = Build.MODEL;
            } else if(!internetName.toLowerCase().contains("vivo")){
                internetName = "vivo " + internetName;
            }
        } else if(!internetName.toLowerCase().contains("vivo")){
            internetName = "vivo " + internetName;
        }
        return internetName;
    }

    public static String getProperty(String property, String defaultvalue) {
        String value = getSystemProperty(property);
        // A null or empty value, including one the reflection could not read, falls back to the
        // default.
        if (value == null || value.length() == 0) {
            return defaultvalue;
        }
        return value;
    }

    public static void setProperty(String property, String defaultvalue) {
        // Passes the second argument straight through as the value to set; failures are only
        // logged.
        setSystemProperty(property, defaultvalue);
    }

    /**
     * True when the V5 web kernel is switched off by the system property; any other value keeps it on.
     */
    public static boolean isV5LoadDisabled() {
        return "true".equals(getSystemProperty("persist.sys.v5load.disable"));
    }

    public static String getBbkModel() {
        return getProperty("ro.product.model.bbk", "");
    }

    public static String getOsName() {
        // Only a non-empty name is cached, so an empty result is looked up again on the next call.
        if (!TextUtils.isEmpty(osName)) {
            return osName;
        }
        // Above API 29 the FtBuild class is asked first, and the property is the fallback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            osName = getFtOsName();
        }
        if (TextUtils.isEmpty(osName)) {
            osName = getProperty("ro.vivo.os.name", "");
        }
        return osName;
    }

    public static double getOsVersion() {
        // Cached once any lookup yields a value other than -1.
        if (romVersion != -1) {
            return romVersion;
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // getFtOsVersion returns "-1.0" when the call fails, which parses to -1 and sends
            // control to the property fallback below.
            String versionS = getFtOsVersion();
            try {
                romVersion = Double.parseDouble(versionS);
            } catch (NumberFormatException e) {
                Logger.logDebug("SystemPropertiesUtils", "NumberFormatException: Invalid double:" + versionS, e);
            }
        }

        if (romVersion == -1) {
            String version = getProperty("ro.vivo.rom.version", "");
            if (TextUtils.isEmpty(version)) {
                version = DeviceInfo.getSystemProperty("ro.vivo.os.version", "");
            }
            // Every character other than a digit or dot becomes a space, then the ends are
            // trimmed: "PD_3.0" becomes "3.0".
            version = Pattern.compile("[^0-9.]").matcher(version).replaceAll(" ").trim();

            try {
                // The pattern takes leading digits, a dot and at most one more digit, so "12.0.5"
                // gives 12.0 and "3.25" gives 3.2. Without a dot the whole string is parsed. An
                // empty string throws, the error is logged and the value stays -1.
                Pattern pattern = Pattern.compile("^(\\d*)(\\.)(\\d?)");
                Matcher matcher = pattern.matcher(version);
                if (matcher.find()) {
                    romVersion = Double.parseDouble(matcher.group());
                } else {
                    romVersion = Double.parseDouble(version);
                }
            } catch (NumberFormatException e) {
                Logger.logDebug("SystemPropertiesUtils", "NumberFormatException: Invalid double:" + version, e);
            }
        }
        return romVersion;
    }

    /** The rom version under the name the clipboard feature asks it by. */
    public static double getRomVersion() {
        return getOsVersion();
    }

    public static boolean isOs13OrLater(){
        // Compares the decimal version, so 12.5 gives false and 13.0 gives true; an unknown
        // version of -1 gives false.
        return getOsVersion() >= 13.0;
    }

    public static void removeShortcuts(String shortName, String shortName1, Context context) {
        Cursor cursor = null;
        try {
            String uriStr = "content://com.evmerel.launcher2.settings/favorites?notify=true";
            Uri uri = Uri.parse(uriStr);
            // Rows with itemType 40 or 31 are read, and only the intent column is needed.
            cursor = context.getContentResolver().query(uri, new String[] { "intent" }, "itemType IN(?,?)",
                new String[] { "40", "31" }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String stringIntent = cursor.getString(0);
                    if (TextUtils.isEmpty(stringIntent)) {
                        continue;
                    }

                    // A malformed URI throws here and, like any other failure, aborts the whole
                    // scan through the outer catch.
                    Intent intent = Intent.parseUri(stringIntent, 0);
                    if (intent == null) {
                        continue;
                    }
                    intent.setPackage("com.evmerel.launcher2");
                    // The match is a substring test on shortName, and only the first matching row
                    // is handled before returning. Above API 28 only the launcher's remove
                    // broadcast is sent, and on API 28 both broadcasts are sent. Below API 28 only
                    // the uninstall broadcast is sent, matched on EXTRA_APP or, when that is
                    // empty, on shortcut_id.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        String shortCutId = intent.getStringExtra("shortcut_id");
                        if (!TextUtils.isEmpty(shortCutId) && shortCutId.contains(shortName)) {
                            sendRemoveShortcut(intent, shortName1, context);
                            return;
                        }
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        String shortCutId = intent.getStringExtra("shortcut_id");
                        if (!TextUtils.isEmpty(shortCutId) && shortCutId.contains(shortName)) {
                            sendUninstallShortcut(intent, shortName1, context);
                            sendRemoveShortcut(intent, shortName1, context);
                            return;
                        }
                    } else {
                        String extraApp = intent.getStringExtra("EXTRA_APP");
                        if (TextUtils.isEmpty(extraApp)) {
                            extraApp = intent.getStringExtra("shortcut_id");
                        }
                        if (!TextUtils.isEmpty(extraApp) && extraApp.contains(shortName)) {
                            sendUninstallShortcut(intent, shortName1, context);
                            return;
                        }
                    }
                }
                return;
            }
        } catch (Exception e) {
            Logger.logDebug("SystemPropertiesUtils", "remove shortcut failed!:", e);
        } finally {
            // Closes the cursor on every exit, including the early returns.
            FileUtils2.closeCursor(cursor);
        }
    }

    public static void sendUninstallShortcut(Intent shortcutIntent, String shortcutName, Context context) {
        if (shortcutIntent == null) {
            Logger.logDebug("SystemPropertiesUtils", "shortcutIntent should not be null!");
            return;
        }
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        context.sendBroadcast(intent);
    }

    public static void sendRemoveShortcut(Intent shortcutIntent, String shortcutName, Context context) {
        if (shortcutIntent == null) {
            Logger.logDebug("SystemPropertiesUtils", "shortcutIntent should not be null!");
            return;
        }
        Intent intent = new Intent("com.evmerel.launcher2.SHORTCUT_REMOVE");
        intent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        // The flag is looked up by reflection; if that fails, 0 is added, which leaves the
        // intent's flags unchanged.
        int flag = getIntConstant(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0);
        intent.addFlags(flag);
        context.sendBroadcast(intent);
    }

    public static int getIntConstant(String packageName, String constantName, int defaultValue) {
        int result = defaultValue;
        try {
            // packageName must be a full class name, and only public fields are found. For a
            // static field the argument to get is ignored. A missing class or field, or a
            // non-Integer value, returns defaultValue.
            Class classes = Class.forName(packageName);
            Field field = classes.getField(constantName);
            result = (Integer) field.get(classes);
        } catch (Exception e) {
            Logger.logDebug("SystemPropertiesUtils", "invokeIntconstants fail", e);
        }
        return result;
    }

    public static boolean isBbkSupported() {
        try {
            // Both the FtBuild class and the title-view field must be present; any failure counts
            // as unsupported.
            Class<?> ftBuildClass = ReflectUtils.loadClass("android.os.FtBuild");
            Object titleBtn = ReflectUtils.getDeclaredFieldObject("com.vivo.common.BbkTitleView", "TITLE_BTN_BACK");
            return ftBuildClass != null && titleBtn != null;
        } catch (Exception e) {
            Logger.logDebug("SystemPropertiesUtils", "isSupportBbk: ", e);
            return false;
        }
    }
    private static String getFtOsName() {
        // An absent class or method gives null and therefore an empty name.
        Object result = ReflectUtils.invokeStaticMethod("android.os.FtBuild", "getOsName", new Class[0], new Object[0]);
        if (result != null) {
            return (String)result;
        }
        return "";
    }
    private static String getFtOsVersion() {
        Object result = ReflectUtils.invokeStaticMethod("android.os.FtBuild", "getOsVersion", new Class[0], new Object[0]);
        if (result != null) {
            return (String)result;
        }
        return "-1.0";
    }
    public static String getProductSeries() {
        Object result = ReflectUtils.invokeStaticMethod("android.os.FtBuild", "getProductSeries", new Class[0], new Object[0]);
        if (result != null) {
            return (String)result;
        }
        return "";
    }
    public static boolean isFeatureSupported(String feature) {
        Object ret = ReflectUtils.invokeStaticMethod("android.util.FtFeature", "isFeatureSupport",
                new Class[] { String.class }
                , new Object[] { feature });
        // A null reflective result counts as unsupported.
        if (ret != null) {
            return (Boolean) ret;
        }
        return false;
    }

    public static boolean isTablet() {
        // Compared case-insensitively; a null device type gives false.
        return "tablet".equalsIgnoreCase(DeviceInfo.getDeviceType());
    }

    /**
     * A device with a wide screen: a tablet or a foldable.
     */
    public static boolean isWideScreenDevice() {
        return isTablet() || isFoldable();
    }

    public static boolean isFoldable() {
        return "foldable".equalsIgnoreCase(DeviceInfo.getDeviceType());
    }

    public static boolean isFoldable(Context context) {
        return isFoldable();
    }

    public static boolean isExtremeAspectRatio(Context context) {
        // Only foldables on API 30 and later are measured; everything else gives false.
        if (isFoldable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Rect boundsRect = wm.getMaximumWindowMetrics().getBounds();
            int height = boundsRect.height();
            int width = boundsRect.width();
            // Long side over short side: 2520 x 1080 gives about 2.33, above 1.67, so true; 2208 x
            // 1768 gives about 1.25, so false.
            float aspectRatio = height > width ? height * 1.0f / width : width * 1.0f / height;
            return aspectRatio > 1.67f;
        }
        return false;
    }

    /**
     * 通过返回的Configuration确定折叠屏是展开还是收缩
     * @return ScreenFoldType 返回折叠屏的状态类型
     */
    public static ScreenFoldType getScreenFoldType(Configuration newConfig) {
        // Example: a screenLayout of 0x23 masks to 0x20, which is 32 and gives FOLD; 0x13 masks to
        // 16 and gives EXPAND; 0 or 0x30 give UNKNOWN.
        int screenLayoutScreenFold = newConfig.screenLayout & 0x30;
        if (screenLayoutScreenFold == 32) {
            return ScreenFoldType.FOLD;
        } else if (screenLayoutScreenFold == 16){
            return ScreenFoldType.EXPAND;
        }
        return ScreenFoldType.UNKNOWN;
    }

    public enum ScreenFoldType {
        FOLD,
        EXPAND,
        UNKNOWN
    }

    public static boolean isAccessibilityEnabled(Context context) {
        // Reports whether accessibility as a whole is on, not whether any particular service is.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }
    public static boolean isTalkBackEnabled(Context context) {
        return checkTalkBackService(context);
    }

    /**
     * 检查TalkBack的服务是否开启
     */
    private static boolean checkTalkBackService(Context context) {
        String key = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
        String vkey = "com.google.android.marvin.talkback/.TalkBackService";
        // The setting is a colon-separated list of component names, and an entry containing either
        // the full or the short form of the hard-coded name counts. A null or empty setting gives
        // false.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServices)) {
            return false;
        } else {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(enabledServices);
            boolean enabled;
            // Loops until an entry matches, giving true, or the list runs out, giving false.
            do {
                if (!splitter.hasNext()) {
                    return false;
                }

                String componentNameString = splitter.next();
                enabled = componentNameString.contains(key) || componentNameString.contains(vkey);
            } while(!enabled);

            return true;
        }
    }

    /**
     * 获取小屏的屏幕宽度值
     */
    public static int getSecondaryDisplayWidth(Context context) {
        if (isFoldable()) {
            // Once non-zero, the cached width is returned without rechecking the displays.
            if (secondaryDisplayWidth != 0) {
                return secondaryDisplayWidth;
            }

            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Starts from the current display width. That width is the result when the aspect
            // ratio is extreme or no secondary display is found.
            secondaryDisplayWidth = displayMetrics.widthPixels;
            if (!isExtremeAspectRatio(context)) {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = null;
                // Above API 32 the category string asks for all displays, including disabled ones.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    displays = displayManager.getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED");
                } else {
                    displays = displayManager.getDisplays();
                }

                for (Display display : displays) {
                    if (display == null) continue;
                    // mDisplayInfo and its uniqueId are read by reflection, and displays where
                    // either step yields nothing are skipped. If several displays have the id
                    // "local:secondary", the last one wins.
                    Object mDisplayInfo = ReflectUtils.getDeclaredFieldValueByName(Display.class.getName(), display, "mDisplayInfo", null);
                    if (mDisplayInfo == null) continue;
                    Object uniqueId = ReflectUtils.getDeclaredFieldValueByName("android.view.DisplayInfo", mDisplayInfo, "uniqueId", null);
                    if (!(uniqueId instanceof String)) continue;
                    String uniqueIdStr = (String) uniqueId;
                    if ("local:secondary".equals(uniqueIdStr)) {
                        secondaryDisplayWidth = display.getWidth();
                    }

                }
            }
            return secondaryDisplayWidth;
        } else {
            // Non-foldables give 0 and leave the cache untouched.
            return 0;
        }
    }

    /**
     * A large screen: a tablet or a foldable.
     */
    public static boolean isLargeScreenDevice() {
        return isWideScreenDevice();
    }

    /**
     * The whole width of the display in its current state (folded or unfolded), system bars
     * included, in px.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }
}
