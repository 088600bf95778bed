/*
 * Posts notifications for installed packages and reports each outcome. showNotice and
 * showNoticeWithOptions funnel into showNoticeWithIcon, which checks inputs and the global switch
 * and optionally downloads a large icon. loadIconAndNotify then fetches the package's small icon
 * on a worker pool and, back on the UI thread, buildAndPostNotification fills in name, icons,
 * extras, group and channel and posts it. reportNoticeResult sends one analytics event per attempt
 * through ReportHelper2. isNotificationAllowed combines the system switch, a stored flag, a remote
 * push blacklist and per-package settings, while the remaining helpers cancel reminder
 * notifications and shape icon bitmaps.
 */
package com.vivo.hybrid.main.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.ThreadUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.push.PushMessageReceiverImpl;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.push.PushReactClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils2 {
    private static final String TAG = "NotificationUtils";
    /**
     * Content provider table read by areSystemNotificationsAllowed; rows are matched on their
     * dataKey column and the value is taken from the data column.
     */
    private static final Uri DATA_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Shorthand with no large icon and without the internal priority flag.
     */
    public static void showNotice(Context context, int notifyId, Notification.Builder builder, String pkg, String source) {
        showNoticeWithOptions(context, notifyId, builder, pkg, null, false, source);
    }

    /**
     * Passes an empty title, so buildAndPostNotification falls back to the package's initial
     * title; a null or empty iconUrl skips the large-icon download.
     */
    public static void showNoticeWithOptions(Context context, int notifyId, Notification.Builder builder, String pkg, String iconUrl, boolean isUseIntenalPriority, String source) {
        showNoticeWithIcon(context, notifyId, builder, pkg, "", iconUrl, isUseIntenalPriority, source);
    }

    /**
     * Every rejection here is reported as failure type 200 before returning. With an iconUrl, the
     * download result or its failure is moved to the UI thread before continuing, and a failed
     * download still posts the notification, just without a large icon.
     */
    public static void showNoticeWithIcon(final Context context, final int notifyId, final Notification.Builder builder, final String pkg, final String title, String iconUrl, final boolean isUseIntenalPriority, final String source) {
        if (context == null || builder == null || TextUtils.isEmpty(pkg)) {
            Logger.error(TAG, "showNotice input parameter is null.");
            reportNoticeResult(context, source, pkg, 200, "showNotice input parameter is null", false);
            return;
        }

        // Checked before any icon work, so no download starts when the service is switched off.
        if (!QuickAppSwitch.getInstance(context).isEnabled()) {
            reportNoticeResult(context, source, pkg, 200, "user close quick app service", false);
            Logger.debug(TAG, "NotificationUtils not showNotice because quickAppSwitch");
            return;
        }

        if (TextUtils.isEmpty(iconUrl)) {
            loadIconAndNotify(context, notifyId, builder, pkg, title, null, isUseIntenalPriority, source);
            return;
        }

        IconLoader.loadIcon(context, Uri.parse(iconUrl), new IconLoader.IconCallback() {
            @Override
            public void onIconLoaded(final Bitmap bitmap) {
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadIconAndNotify(context, notifyId, builder, pkg, title, bitmap, isUseIntenalPriority, source);
                    }
                });
            }

            @Override
            public void onIconFailed(Throwable t) {
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadIconAndNotify(context, notifyId, builder, pkg, title, null, isUseIntenalPriority, source);
                    }
                });
            }
        });
    }

    /**
     * bigIcon is the optional large icon from showNoticeWithIcon, while the small icon comes from
     * loadQuickAppIcon's callback. On Android 7.0 and later two notifications are posted under tag
     * pkg: a group summary with id pkg.hashCode(), then the real one with notifyId; earlier
     * versions post only the real one.
     */
    private static void loadIconAndNotify(final Context context, final int notifyId, final Notification.Builder builder, final String pkg, final String title, final Bitmap bigIcon, final boolean isUseIntenalPriority, final String source) {
        try {
            // 在loadQuickAppIcon里面捕获的异常，无法回调到这里
            loadQuickAppIcon(context, pkg, new IconLoader.IconCallback() {// 通知条有小图标，桌面图标
                @Override
                public void onIconLoaded(final Bitmap bitmap) { // 快应用图标
                    ThreadUtils2.runOnUiThread(new Runnable() {// 回调不保证在主线程执行
                        @Override
                        public void run() {
                            //如果版本不低于24，则单独发一条通知，只显示通知条图标
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The summary gets a fresh builder, so none of the caller's
                                // content or large icon is carried onto it; it is posted as a
                                // group summary and sends no success report.
                                Notification.Builder newNoticeBuild = new Notification.Builder(context);
                                buildAndPostNotification(context, pkg.hashCode(), newNoticeBuild, pkg, title, null, bitmap, true, isUseIntenalPriority, source);
                            }
                            //高于等于Android.7.0以及低于Android.7.0的版本都会执行(在高于24以上，区分小图标和通知条图标)
                            buildAndPostNotification(context, notifyId, builder, pkg, title, bigIcon, bitmap, false, isUseIntenalPriority, source);
                        }
                    });
                }

                @Override
                public void onIconFailed(Throwable t) {
                    //loadQuickAppIcon不会回调失败，这里为空
                }
            });
        } catch (Exception e) {
            // Source "0" additionally reports the failure to the push client with code 8, once the
            // package's appId arrives through the callback.
            if ("0".equals(source)) {
                PushMessageReceiverImpl.getAppIdForPushReport(pkg, appId -> PushReactClient.getInstance(context).reportNoticePresentResult(notifyId, 8, "unknown exception.", appId));
            }
            reportNoticeResult(context, source, pkg, 200, "unknown exception", false);
        }
    }

    /**
     * The only method here that calls notify. isGroupNotification marks the summary built in
     * loadIconAndNotify, which gets the group-summary flag and skips the success report, so each
     * shown message is reported once.
     */
    private static void buildAndPostNotification(Context context, int notifyId, Notification.Builder builder, String pkg, String title, Bitmap bigIcon, Bitmap icon, boolean isGroupNotification, boolean isUseIntenalPriority, String source) {
        String appName = title;
        // An empty title falls back to the installed app's initial title; if that is also missing
        // the post is abandoned and reported as failure 200.
        if (TextUtils.isEmpty(appName)) {
            AppItem appItem = AppManager.getInstance().getAppItem(pkg);
            if (appItem == null || TextUtils.isEmpty(appItem.getInitialTitle())) {
                reportNoticeResult(context, source, pkg, 200, "appName is null", false);
                return;
            }
            appName = appItem.getInitialTitle();
        }
        // For sources "0" and "2", except package com.quickapp.center, the host's hybrid_app_name
        // string is appended after a space, e.g. "Demo" becomes "Demo <hybrid_app_name>".
        if (!"com.quickapp.center".equals(pkg) && ("0".equals(source) || "2".equals(source))) {
            appName += " " + context.getResources().getString(R.string.hybrid_app_name);
        }
        // Ticker text has the form pkg:appName, e.g. com.example.demo:Demo.
        builder.setTicker(pkg + ":" + appName);
        builder.setAutoCancel(true);
        // getOsVersion yields -1 when the version is unknown, and that case takes the same branch
        // as versions below 9.
        double osVersion = SystemPropertiesUtils.getOsVersion();
        Bundle extras = new Bundle();
        if (osVersion == -1 || osVersion < 9) {//未取得os版本或os9以下
            // On API 23 and below the host's own launcher icon resource is used; newer APIs take
            // the package icon bitmap directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            } else {
                builder.setSmallIcon(Icon.createWithBitmap(icon));
            }
        } else {
            // For OS 9 or later the bitmap icon is used only when the secure setting
            // support_custom_notification_tint_icon equals 1 and the API is above 23; a missing
            // setting reads as 0.
            if (Settings.Secure.getInt(context.getContentResolver(), "support_custom_notification_tint_icon", 0) == 1
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//系统支持自定义着色图标
                builder.setSmallIcon(Icon.createWithBitmap(icon));
                extras.putBoolean("custom_tint_icon", false);
                Logger.info(TAG, "notification icon suppport custom_tint_icon");
            } else {
                // Fallback: a fixed small icon plus a summary icon resource looked up from the
                // package name, defaulting to push_noti_default when getIconResId finds no mipmap
                // and returns 0.
                builder.setSmallIcon(R.drawable.quick_small_icon);
                int iconResId = getIconResId(context, pkg);
                if (iconResId > 0) {
                    extras.putInt("vivo.summaryIconRes", iconResId);
                } else {
                    extras.putInt("vivo.summaryIconRes", R.mipmap.push_noti_default);
                }
            }
        }
        // Above API 28 the app name and package are also carried in the extras under the keys
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            extras.putString("android.substName", appName);
            extras.putString("vivo.hybrid.packagename", pkg);
        }
        // setExtras replaces the builder's extras with this bundle, so extras the caller put on
        // the builder beforehand are not kept.
        builder.setExtras(extras);
        if (bigIcon != null) {
            builder.setLargeIcon(bigIcon);
        }
        //第一步，适合本次代码Android7.0或以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Summary and real notification share pkg as group key, so the system bundles them per
            // package.
            builder.setGroup(pkg);
            if (isGroupNotification) {
                builder.setGroupSummary(true);
            }
        }
        //第二步，适合于Android4.1以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        // Channel "default" is created with low importance on every post; creating an existing id
        // again leaves it in place, so repeated calls add no channels.
        NotificationManager suggestionsNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel persistenceChannel = new NotificationChannel("default", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            suggestionsNotificationManager.createNotificationChannel(persistenceChannel);
            builder.setChannelId("default");
        }
        Notification notification = builder.getNotification();
        // Reflection writes -1 into a field named internalPriority declared on the notification's
        // runtime class; if the field is absent or access fails, the error is only logged and the
        // notification is still posted.
        if (isUseIntenalPriority) {
            try {
                setObjectField(notification, "internalPriority", -1);
            } catch (NoSuchFieldException nsfe) {
                Logger.error(TAG, "setObjectField NoSuchFieldException," + nsfe);
            } catch (IllegalAccessException iae) {
                Logger.error(TAG, "setObjectField IllegalAccessException," + iae);
            } catch (SecurityException se) {
                Logger.error(TAG, "setObjectField SecurityException," + se);
            } catch (IllegalArgumentException ile) {
                Logger.error(TAG, "setObjectField IllegalArgumentException," + ile);
            }
        }
        // Posted with tag pkg, so any cancel must pass the same tag and id; summary and real
        // notification share the tag and differ by id.
        suggestionsNotificationManager.notify(pkg, notifyId, notification);
        if (!isGroupNotification) {
            reportNoticeResult(context, source, pkg, -1, null, true);
        }
    }

    /**
     * type is recorded as msg_type, and result and err are sent only on failure. Nothing is
     * reported when context is null or PackageCache does not list the package as installed; those
     * cases are only logged.
     */
    public static void reportNoticeResult(Context context, String type, final String rpk, int result, String err, boolean isSuccess) {
        if (context == null) {
            Logger.error(TAG, "context is null");
            return;
        }
        PackageCache cacheManager = PackageCache.getInstance(context);
        if (!cacheManager.isInstalled(rpk)) {
            Logger.warn(TAG, "manifest.json is not available, can not get app info, report failed.");
            return;
        }
        org.brivirel.cache.InstalledPackage entry = cacheManager.getCachedPackage(rpk);
        org.brivirel.model.BaseAppInfo appInfo = entry.readAppInfo();
        Map<String, String> eventMap = new HashMap<>();
        // Version and engine_type are added only when the app info could be read; engine_type
        // prefers the app flag, then the card package check, else the web type.
        if (appInfo != null) {
            eventMap.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            String engineType = "";
            if (appInfo.isApp()) {
                engineType = String.valueOf(HybridConstants.AppType.QUICK_APP.getValue());
            } else if (org.brivirel.m.a.a.CardPackageNames.isCardPackage(rpk)) {
                engineType = String.valueOf(HybridConstants.AppType.CARD_APP.getValue());
            } else {
                engineType = String.valueOf(HybridConstants.AppType.WEB_APP.getValue());
            }
            eventMap.put("engine_type", engineType);
        }
        eventMap.put("package", rpk);

        // Success sends return_result "0"; failure sends "1" plus failure_type, e.g. 200, and
        // err_msg.
        if (isSuccess) {
            eventMap.put("return_result", "0");
        } else {
            eventMap.put("return_result", "1");
            eventMap.put("failure_type", String.valueOf(result));
            eventMap.put("err_msg", err);
        }
        eventMap.put("msg_type", type);

        ReportHelper2.reportSingleDelay("00087|022", eventMap);
    }

    /**
     * getDeclaredField looks only at fields declared by the runtime class itself, not inherited
     * ones, and setAccessible lifts the access check; callers must handle the four declared
     * exceptions.
     */
    public static void setObjectField(Object target, String fieldName, Object fieldValue) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, fieldValue);
    }//setobject方法不论是否是static都可以用

    /**
     * Checks run in this order: system-wide switches, then the push blacklist for source "push",
     * then the stored per-package settings. A null source, a package with no stored settings, or a
     * missing setting key all count as allowed; only a stored value of 0 turns a switch off.
     */
    public static boolean isNotificationAllowed(Context context, String pkg, String source) {
        //判断总开关
        boolean isSysNotifyAllowed = areSystemNotificationsAllowed(context);
        if (!isSysNotifyAllowed) {
            Logger.info(TAG, "system notification settings is not allowed by user, pkg = " + pkg);
            return false;
        }
        Logger.info(TAG, "system notification settings is allowed, pkg = " + pkg);
        //读取用户数据
        Map<String, Integer> notifySettings = NotifySettingsModel.queryNotifySettings(context, pkg);
        if (source == null) {//null肯定不在黑名单，判断是否黑名单需在判断notifySettings == null之前
            Logger.info(TAG, "unkown source, pkg = " + pkg);
            return true;
        }

        // The blacklist is consulted only for source "push", and before the stored settings, so a
        // blacklisted push is refused even for packages with no settings.
        boolean limitedPush = "push".equals(source) && isInPushBlacklist(context);
        if(limitedPush){//notification和audio不限制
            return false;
        }
        if (notifySettings == null) {
            Logger.info(TAG, "don't has notification setting, pkg = " + pkg);
            return true;
        }
        Logger.info(TAG, "isNotificationEnable,pkg = " + pkg + ", source = " + source);
        // Master switch: a stored 0 refuses every source before any per-source key is read.
        if (Integer.valueOf(0).equals(notifySettings.get("notifyAllAllow"))) {//默认null 允许，用Integer 0比较
            Logger.info(TAG, "notification settings, main switch off");
            return false;
        }

        // "push" reads notifyPushAllow and "notification" reads notifyConmmonAllow, each refusing
        // on 0; any other source string is allowed.
        switch (source) {
            case "push":
                boolean pushAllow = Integer.valueOf(0).equals(notifySettings.get("notifyPushAllow"));
                if (pushAllow) {
                    return false;
                }
                Logger.info(TAG, "notification settings, push switch on");
                break;
            case "notification":
                boolean notifyAllow = Integer.valueOf(0).equals(notifySettings.get("notifyConmmonAllow"));
                if (notifyAllow) {
                    return false;
                }
                Logger.info(TAG, "notification settings, notification switch on");
                break;
        }
        return true;
    }

    /**
     * Two layers: the platform's per-app notification switch, then a flag stored under key
     * system_notify_swich in DATA_URI. A missing row, a failed query or a null value count as
     * allowed; otherwise Boolean.valueOf returns true only for "true" in any letter case.
     */
    public static boolean areSystemNotificationsAllowed(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }

        String dataString = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DATA_URI, null, "dataKey=? ", new String[]{"system_notify_swich"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                dataString = cursor.getString(cursor.getColumnIndex("data"));
            } else {
                Logger.info(TAG, "data has not be init");
            }
        } catch (Exception e) {
            Logger.error(TAG, "get SystemSettingsChecked failed" + e);
        } finally {
            // Closed in finally so the cursor is released whether the read succeeds or throws.
            if (cursor != null) {
                cursor.close();
            } else {
                Logger.info(TAG, "Cursor abnormal closure");
            }
        }
        if (dataString == null) {
            return true;
        }

        return Boolean.valueOf(dataString);

    }

    /**
     * Maps a package name to a host mipmap name by dropping dots and lower-casing, e.g.
     * com.Example.App becomes comexampleapp; getIdentifier returns 0 when no such resource exists.
     */
    public static int getIconResId(Context context, String pkg) {
        String qrPkg = pkg.replace(".", "").toLowerCase();
        return context.getResources().getIdentifier(qrPkg, "mipmap", context.getPackageName());
    }

    /**
     * Clips a bitmap to rounded corners with radius width × roundPx on both axes, e.g. width 192
     * with 0.235 gives about 45 px. A rounded rectangle is drawn as a mask, then SRC_IN keeps
     * source pixels only where the mask is opaque. Returns null for a null, zero-width or recycled
     * input.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(0, 0, bitmap.getWidth()
                , bitmap.getHeight());
        canvas.drawRoundRect(rectF, bitmap.getWidth() * roundPx
                , bitmap.getWidth() * roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap.isRecycled()) {
            return null;
        }
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The cache lookup runs on the calling thread, the decoding on AsyncTask's shared pool, where
     * the callback also runs. On API 23 and below the bundled default icon is returned; newer APIs
     * read the package's cached icon and round it with factor 0.235, falling back to the default
     * when the entry, its icon URI or the decoded bitmap is missing.
     */
    public static void loadQuickAppIcon(final Context context, final String pkg, final IconLoader.IconCallback callback) {
        final Context appContext = context.getApplicationContext();
        final org.brivirel.cache.InstalledPackage entry = PackageCache.getInstance(context).getCachedPackage(pkg);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.quick_summary_icon);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    bitmap = defaultIcon;
                } else if (entry != null && entry.readIconUri() != null) {
                    bitmap = IconLoader.readIcon(appContext, entry.readIconUri());
                    bitmap = toRoundedBitmap(bitmap, 0.235f);
                }
                callback.onIconLoaded(bitmap != null ? bitmap : defaultIcon);
            }
        });
    }

    /**
     * Returns true at once when the OS version is known and below 4.5, e.g. 4.0; an unknown
     * version (-1) goes on to the remote check. Otherwise it needs both an engine version no
     * higher than the first entry's engineVersion and, in some entry whose romList holds the OS
     * version, a modelList item equal to Build.PRODUCT.
     */
    private static boolean isInPushBlacklist(Context context) {
        boolean match = true;
        double osVersion = SystemPropertiesUtils.getOsVersion();
        if (0 < osVersion && osVersion < 4.5) {
            Logger.info(TAG, "isInPushBlacklist,os = " + osVersion + ", less than 4.5");
            return match;
        }
        boolean matchEngineVersionMin = false;
        boolean matchProduct = false;
        try {
            JSONArray pushBlacklist = ConfigManager2.getInstance(context).getJSONArray("pushBlacklist");
            if (pushBlacklist != null && pushBlacklist.length() > 0) {
                // Only the first entry's engineVersion serves as threshold; e.g. with threshold
                // 1070 an engine at 1070 matches and one at 1071 does not.
                int pushEngineMinVersion = pushBlacklist.getJSONObject(0).getInt("engineVersion");
                int engineVersionCode = HybridContext.getHybridPlatformInfo(context).getPkgVersionCode();
                if (engineVersionCode <= pushEngineMinVersion) {
                    Logger.info(TAG, "isInPushBlacklist,match pushEngineMinVersion = " + pushEngineMinVersion);
                    matchEngineVersionMin = true;
                }
                for (int i = 0; i < pushBlacklist.length(); i++) {
                    JSONObject json = pushBlacklist.getJSONObject(i);
                    // getJSONArray throws when an entry lacks modelList or romList, and the catch
                    // then returns the flags set so far.
                    JSONArray pushProductBlacklist = json.getJSONArray("modelList");
                    JSONArray pushRomBlacklist = json.getJSONArray("romList");
                    if (pushRomBlacklist != null && pushRomBlacklist.length() > 0) {
                        for (int j = 0; j < pushRomBlacklist.length(); j++) {
                            // The OS version is compared in its double text form, so version 9
                            // must be listed as "9.0" to match.
                            if (String.valueOf(osVersion).equals(pushRomBlacklist.getString(j))) {
                                Logger.info(TAG, "isInPushBlacklist,match pushRomBlacklist = " + pushRomBlacklist.getString(j));
                                if (pushProductBlacklist != null && pushProductBlacklist.length() > 0) {
                                    for (int k = 0; k < pushProductBlacklist.length(); k++) {
                                        if (android.os.Build.PRODUCT.equals(pushProductBlacklist.getString(k))) {
                                            Logger.info(TAG, "isInPushBlacklist,match pushProductBlacklist = " + pushProductBlacklist.getString(k));
                                            matchProduct = true;
                                            break;
                                        }
                                    }
                                }
                                // Scanning of this entry's romList stops after the first OS match,
                                // whether or not a product matched; later entries are still
                                // scanned.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "isInPushBlacklist,get pushProductBlacklist fail", e);
        }
        return matchEngineVersionMin && matchProduct;
    }

    /**
     * Removes reminder notifications for pkg, only on API 23 and later and only when the launch
     * source's package name equals the fixed package literal and its type is remind_notification.
     */
    public static void cancelRemindNotification(Context context, String pkg, LaunchSource source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean isBlacklistApp = context == null || source == null || !"com.vivo.hybrid".equals(source.getPackageName());
        if (isBlacklistApp) {
            return;
        }
        if ("remind_notification".equals(source.getType())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag pkg with id 77 is cancelled on every version that gets this far; on API 24 to 27
            // a second id, the hash of pkg plus "_remind_noti", is cancelled too.
            notificationManager.cancel(pkg, 77);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                notificationManager.cancel(pkg, (pkg + "_remind_noti").hashCode());
            }
        }
    }
}
