/*
 * Builds and posts notifications for a game package, and decides whether that package may show
 * them. The showNotice overloads may first fetch a large icon from a URL, then load the package's
 * small icon on a background executor, and finally, on the thread ThreadUtils2 posts to, build the
 * notification and post it tagged with the package name. On Android N and later a group summary
 * keyed by the package's hash code is posted before each notice. Permission checks combine the
 * system-wide switch with per-package switches from two stores, copying NotifySettingsModel values
 * into NotifySettingsMMKV as a side effect.
 */
package com.vivo.hybrid.game.jsruntime.permission.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.ThreadUtils2;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.jsruntime.push.GamePushProxy;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.logging.LogUtils;
import com.vivo.push.PushReactClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知工具类
 */
public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    /**
     * Compared with the OS version read in showNotification, so a failed read (-1) takes the same
     * branch as a ROM below 9.0.
     */
    private static final int NO_ERROR_CODE = -1;
    public static final int GET_ROM_VERSION_FAIL = -1;
    public static final double ROM9_0 = 9.0;

    /**
     * Secure-settings key read on 9.0+ ROMs; when the key is absent the read defaults to
     * SYSTEM_NOT_SUPPORT_CUSTOM_NOTI, and only a value of 1 lets the small icon be the package
     * bitmap.
     */
    public static final String SUPPORT_CUSTOM_NOTI_TINT_ICON = "support_custom_notification_tint_icon";
    public static final String ID_CHANNEL_APP = "channel.system.notification";

    public static final String EXTRA_SUBSTITUTE_NAME = "android.substName";
    public static final String PARAM_SUMMARY_ICON_RESOUCE = "vivo.summaryIconRes";
    public static final String NOTI_EXTRA_HYBRID_PKG = "vivo.hybrid.packagename";

    public static final String PARAM_PUSH_MIN_ENGINE = "engineVersion";
    public static final String PARAM_PUSH_MODEL_BLACKLIST = "modelList";
    public static final String PARAM_PUSH_ROM_BLACKLIST = "romList";

    public static final String QUICKAPP_CENTER_PKG = "com.quickapp.center";

    private static final int SYSTEM_NOT_SUPPORT_CUSTOM_NOTI = 0;
    private static final int SYSTEM_SUPPORT_CUSTOM_NOTI = 1;

    public static final String PARAM_CUSTOM_ICON = "custom_tint_icon";
    /**
     * Written by reflection into the notification's internalPriority field when a notice is shown
     * with inBox set.
     */
    private static final int SET_NOTI_IN_PUSH_BOX = -1;

    // 通知权限
    public static final String SETTINGS_NOTI_NOTIFICATION = "notification";
    public static final String SETTINGS_NOTI_PUSH = "push";

    /**
     * Queried by isSystemSettingsChecked for the system switch when the OS version is below 9.0 or
     * the SDK is below P.
     */
    private static final Uri DATA_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Corner radius as a fraction of icon width: a 192px-wide icon gets 192 * 0.235 = 45.12px
     * corners.
     */
    private static final float RADIUS_RATIO = 0.235f;

    /**
     * Action and extras used by intentToSysNotificationActivity to open the system notification
     * settings screen.
     */
    protected static final String SYS_NOTIFY_MANAGER_ACTION = "com.android.systemui.settings.NotificationSettingsActivity";
    protected static final String INTENT_EXTRA_PKG = "pkg";
    protected static final String INTENT_EXTRA_LABEL = "label";
    protected static final String INTENT_EXTRA_UID = "uid";

    public static final String SETTINGS_NOTI_PERMISSION = "permission";

    /**
     * No icon URL, not in the box and not important; the empty app name passed on makes the name
     * come from the package's game item.
     */
    public static void showNotice(Context context, final int id, Notification.Builder builder, String pkg, String type) {
        showNotice(context, id, builder, pkg, null, false, type);
    }

    public static void showNotice(final Context context, final int id, final Notification.Builder builder,
        final String pkg, String iconUrl, boolean inBox, final String type) {
        showNotice(context, id, builder, pkg, "", iconUrl, inBox, type, false);
    }

    public static void showNotice(final Context context, final int id, final Notification.Builder builder,
        final String pkg, final String appName, final String iconUrl, final boolean inBox, final String type, final boolean important) {
        // Without a context, builder or package name nothing is posted, because the package is
        // both the notification tag and the group key.
        if (context == null || builder == null || TextUtils.isEmpty(pkg)) {
            LogUtils.logWtf(TAG, "showNotice input parameter is null.");
            return;
        }

        // With no URL the download is skipped and the notice has no large icon.
        if (TextUtils.isEmpty(iconUrl)) {
            showNotification(context, id, builder, pkg, appName, null, inBox, type, important);
        } else {
            // Both callbacks repost to ThreadUtils2, so the rest of the path runs on that thread
            // whichever thread the loader calls back on; a failed download still shows the notice,
            // only without a large icon.
            IconUtils.getIconBitmapAsync(context, Uri.parse(iconUrl), new IconUtils.OnBitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    ThreadUtils2.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(context, id, builder, pkg, appName, bitmap, inBox, type, important);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    ThreadUtils2.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(context, id, builder, pkg, appName, null, inBox, type, important);
                        }
                    });
                }
            });
        }
    }

    /**
     * Second stage: loads the package's small icon, then posts the group summary and the notice
     * with it.
     */
    private static void showNotification(final Context context, final int id, final Notification.Builder builder,
        final String pkg, final String appName, final Bitmap largeIcon, final boolean inBox, final String type, final boolean important) {
        try {
            getIconBitmapAsync(context, pkg, new IconUtils.OnBitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    ThreadUtils2.post(new Runnable() {

                        @Override
                        public void run() {

                            // The summary uses a fresh builder and pkg.hashCode() as its id, so
                            // every notice of one package reuses and replaces the same summary; it
                            // is posted before the notice so the group already has a summary.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                showNotification(context, pkg.hashCode(), new Notification.Builder(context), pkg, appName, null, bitmap, true, inBox,
                                        type, important);
                            }

                            showNotification(context, id, builder, pkg, appName, largeIcon, bitmap, false, inBox, type, important);
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        } catch (Exception e) {
            // Only source type "0" reports the failure through the push client, after an
            // asynchronous id lookup; the reported message id is the notification id.
            if ("0".equals(type)) {
                GamePushProxy.queryVivoId(pkg, new GamePushProxy.VivoIdResultCallback() {
                    @Override
                    public void onResult(String openid) {
                        int messageId = id;
                        PushReactClient.getInstance(context).reportNoticePresentResult(messageId, 8,
                            "unknown exception.", openid);
                    }
                });
            }
        }
    }

    /**
     * Builds and posts one notification: iconBitmap becomes the large icon, bitmap the small icon,
     * and groupSummary marks the per-package summary.
     */
    private static void showNotification(Context context, int id, Notification.Builder builder, String pkg, String name, Bitmap iconBitmap
        , Bitmap bitmap, boolean groupSummary, boolean inBox, String type, boolean important) {
        String newName = "";
        // A given name wins; otherwise the game item's name is used, and with neither the method
        // returns before anything is posted.
        if (!TextUtils.isEmpty(name)) {
            newName = name;
        } else {
            GameItem item = GameAppManager.getInstance().getGameItem(pkg);
            if (item != null && !TextUtils.isEmpty(item.getAppName())) {
                newName = item.getAppName();
            } else {
                return;
            }
        }

        // Types "0" and "2" get a suffix appended to the name; the two listed center packages get
        // a different suffix from all other packages.
        if ("0".equals(type) || "2".equals(type)) {
            if (TextUtils.equals(pkg, "com.vivo.quickgamecenter") || TextUtils.equals(pkg, "com.vivo.minigamecenter")) {
                newName = newName + " 快应用";
            } else {
                newName = newName + " 小游戏";
            }
        }

        // Ticker is "package:name", e.g. "com.example.game:Tetris".
        builder.setTicker(pkg + ":" + newName);
        builder.setAutoCancel(true);

        // Small icon choice: a failed or pre-9.0 version uses the package bitmap above API 23 and
        // the host app icon otherwise; on 9.0+ the secure setting decides.
        double version = SystemPropertiesUtils.getOsVersion();
        Bundle bundle = new Bundle();
        if (version == NO_ERROR_CODE || version < ROM9_0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(bitmap));
            } else {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }
        } else {
            int isSupportCustomTintIcon = Settings.Secure.getInt(context.getContentResolver(), SUPPORT_CUSTOM_NOTI_TINT_ICON, SYSTEM_NOT_SUPPORT_CUSTOM_NOTI);
            // Needs both the system flag and API above 23, as Icon.createWithBitmap is only used
            // above M here.
            if (isSupportCustomTintIcon == SYSTEM_SUPPORT_CUSTOM_NOTI && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Icon icon = Icon.createWithBitmap(bitmap);
                builder.setSmallIcon(icon);
                bundle.putBoolean(PARAM_CUSTOM_ICON, false);
                LogUtils.logWarning(TAG, "notification icon suppport custom_tint_icon");
            } else {
                // Fallback: a fixed small icon, plus a summary icon resource in the extras, taken
                // from a mipmap named after the package when one exists, else a default mipmap.
                builder.setSmallIcon(R.drawable.quick_small_icon);
                int bundleIcon = getResource(context, pkg);
                if (bundleIcon > 0) {
                    bundle.putInt(PARAM_SUMMARY_ICON_RESOUCE, bundleIcon);
                } else {
                    bundle.putInt(PARAM_SUMMARY_ICON_RESOUCE, R.mipmap.push_noti_default);
                }
            }
        }

        // Above P the extras also carry the display name and the package name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            bundle.putString(EXTRA_SUBSTITUTE_NAME, newName);
            bundle.putString(NOTI_EXTRA_HYBRID_PKG, pkg);
        }

        builder.setExtras(bundle);
        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        // Grouping by package puts the summary and the notices of one package in the same group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(pkg);
            if (groupSummary) {
                builder.setGroupSummary(true);
            }
        }

        // Non-important notices get low priority, which governs display on systems without
        // channels.
        if (!important && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Important notices go to the "important" channel with high importance, others to
        // "default" with low importance; recreating an existing channel id does not change its
        // importance, so each channel keeps the level it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int ability = NotificationManager.IMPORTANCE_LOW;
            String channelid = "default";
            if (important) {
                ability = NotificationManager.IMPORTANCE_HIGH;
                channelid = "important";
            }
            NotificationChannel channel = new NotificationChannel(channelid,
                    context.getResources().getString(R.string.app_name), ability);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channelid);
        }

        Notification notification = builder.getNotification();
        if (inBox) {
            try {
                // Reflection failures are only logged; the notification is still posted.
                NotificationUtils.setObjectField(notification, "internalPriority", SET_NOTI_IN_PUSH_BOX);
            } catch (NoSuchFieldException e) {
                LogUtils.logWtf(TAG, "setObjectField NoSuchFieldException," + e);
            } catch (IllegalAccessException e) {
                LogUtils.logWtf(TAG, "setObjectField IllegalAccessException," + e);
            } catch (SecurityException e) {
                LogUtils.logWtf(TAG, "setObjectField SecurityException," + e);
            } catch (IllegalArgumentException e) {
                LogUtils.logWtf(TAG, "setObjectField IllegalArgumentException," + e);
            }
        }

        // Posting with the same package tag and id replaces the earlier notice with that tag and
        // id.
        manager.notify(pkg, id, notification);
    }

    /**
     * getDeclaredField finds only fields declared on the object's exact runtime class, not
     * inherited ones; a missing field throws NoSuchFieldException to the caller.
     */
    public static void setObjectField(Object object, String fieldName, Object fieldValue)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {

        Field file = object.getClass().getDeclaredField(fieldName);
        file.setAccessible(true);
        file.set(object, fieldValue);
    }

    /**
     * Short-circuit: the second check, and the settings copy it makes, run only when the first
     * check passes.
     */
    public static boolean isAllNotificationEnable(Context context, String pkg, String type) {
        boolean notificationEnable = isNotificationEnable(context, pkg, type);
        return notificationEnable && isHybridNotificationEnable(context, pkg, type);
    }

    /**
     * Order of checks: the system switch, then a null type allows, then no stored settings allows,
     * then the main switch, then the switch for the type.
     */
    public static boolean isNotificationEnable(Context context, String pkg, String type) {
        if (!isSystemSettingsChecked(context)) {
            LogUtils.logWarning(TAG, "system notification settings is not allowed by user, pkg = " + pkg);
            return false;
        }
        LogUtils.logWarning(TAG, "system notification settings is allowed, pkg = " + pkg);

        // Settings are queried before the type check, so the query happens even when type is null.
        Map<String, Integer> notificationSettings = NotifySettingsMMKV.querySettingsByPkg(context, pkg);
        if (type == null) {
            LogUtils.logWarning(TAG, "unkown source, pkg = " + pkg);
            return true;
        }

        if (notificationSettings == null) {
            LogUtils.logWarning(TAG, "don't has notification setting, pkg = " + pkg);
            return true;
        }

        LogUtils.logWarning(TAG, "isNotificationEnable,pkg = " + pkg + ", source = " + type);
        if (notificationSettings.get("game_notify_all_allow") == 0) {
            LogUtils.logWarning(TAG, "notification settings, main switch off");
            return false;
        }

        // "push" and "notification" consult their own switch and return false when it is 0; any
        // other type, including "permission", is allowed.
        switch (type) {
            case SETTINGS_NOTI_PUSH:
                if (notificationSettings.get("game_notify_push_allow") != 0) {
                    LogUtils.logWarning(TAG, "notification settings, push switch on");
                    return true;
                }
                break;
            case SETTINGS_NOTI_NOTIFICATION:
                if (notificationSettings.get("game_notify_common_allow") != 0) {
                    LogUtils.logWarning(TAG, "notification settings, notification switch on");
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Same decision as isNotificationEnable but on NotifySettingsModel keys, and without the
     * system switch check.
     */
    public static boolean isHybridNotificationEnable(Context context, String pkg, String type) {
        Map<String, Integer> notificationSettings = NotifySettingsModel.queryNotifySettings(context, pkg);
        if (type == null) {
            LogUtils.logWarning(TAG, "unkown source, pkg = " + pkg);
            return true;
        }

        if (notificationSettings == null) {
            LogUtils.logWarning(TAG, "don't has notification setting, pkg = " + pkg);
            return true;
        }

        LogUtils.logWarning(TAG, "isNotificationEnable,pkg = " + pkg + ", source = " + type);
        // The copy into NotifySettingsMMKV is made before any decision, so it happens whether the
        // result is true or false; a key absent from the source is copied as null.
        Map<String, Integer> settings = new HashMap<>();
        settings.put("game_notify_all_allow", notificationSettings.get("notifyAllAllow"));
        settings.put("game_notify_common_allow", notificationSettings.get("notifyConmmonAllow"));
        settings.put("game_notify_push_allow", notificationSettings.get("notifyPushAllow"));
        NotifySettingsMMKV.updateStettingByPkg(context, pkg, settings, false);

        // Comparing through Integer.valueOf(0).equals treats a missing value as on: only a stored
        // 0 turns a switch off.
        if (Integer.valueOf(0).equals(
            notificationSettings.get("notifyAllAllow"))) {
            LogUtils.logWarning(TAG, "notification settings, main switch off");
            return false;
            
        }

        switch (type) {
            case SETTINGS_NOTI_PUSH:
                if (!Integer.valueOf(0).equals(
                        notificationSettings.get("notifyPushAllow"))) {
                    LogUtils.logWarning(TAG, "notification settings, push switch on");
                    return true;
                }
                break;
            case SETTINGS_NOTI_NOTIFICATION:
                if (!Integer.valueOf(0).equals(
                        notificationSettings.get("notifyConmmonAllow"))) {
                    LogUtils.logWarning(TAG, "notification settings, notification switch on");
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * On 9.0+ with Android P or later, the platform's notification-enabled flag decides; otherwise
     * one provider row keyed "system_notify_swich" is read.
     */
    public static boolean isSystemSettingsChecked(Context context) {
        double version = SystemPropertiesUtils.getOsVersion();
        // A failed version read (-1) falls below 9.0 and takes the provider path.
        if ((float)version >= 9.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        } else {
            Cursor cursor = null;
            String value = null;
            try {
                cursor = context.getContentResolver().query(DATA_URI, null, "dataKey=? ",
                    new String[]{"system_notify_swich"}, null);
                // When the row is missing the value stays null.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex("data"));
                } else {
                    LogUtils.logWarning(TAG, "data has not be init");
                }
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "get SystemSettingsChecked failed" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                } else {
                    LogUtils.logWarning(TAG, "Cursor abnormal closure");
                }
            }

            // No row, a failed query or a null value all count as enabled; otherwise only a
            // case-insensitive "true" enables.
            if (value == null) {
                return true;
            }

            return Boolean.parseBoolean(value);
        }
    }

    /**
     * Maps a package name to a mipmap name by removing dots and lowercasing, e.g.
     * "com.Example.Game" becomes "comexamplegame"; returns 0 when the host app has no such mipmap,
     * which showNotification treats as absent.
     */
    public static int getResource(Context context, String pkg) {
        pkg = pkg.replace(".", "");
        pkg = pkg.toLowerCase();
        return context.getResources().getIdentifier(pkg, "mipmap", context.getPackageName());
    }

    /**
     * Draws a rounded-rectangle mask, then paints the bitmap with SRC_IN so only pixels inside the
     * mask remain; the radius comes from the width alone. Returns null for a null, zero-width or
     * recycled bitmap.
     */
    public static Bitmap getRoundIconBitmap(Bitmap bitmap, float iconRadius) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final float roundPx = bitmap.getWidth() * iconRadius;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Checked only after the mask is drawn; the partly drawn output is then dropped.
        if (bitmap.isRecycled()) {
            return null;
        }
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Resolves the small icon on ExecutorThread and delivers it through the callback on whichever
     * thread finishes the work, which is why callers repost to ThreadUtils2. The default bitmap is
     * decoded first so every failure branch can return it.
     */
    public static void getIconBitmapAsync(final Context context, final String pkg, final IconUtils.OnBitmapCallback callBack) {
        final Context applicationContext = context.getApplicationContext();
        final Cache cache = CacheStorage.getInstance(context).getCache(pkg);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.minigamecenter_icon);
                try {
                    GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
                    // A cached icon URI takes precedence; the server URL is used only when there
                    // is none.
                    boolean hasIcon = cache != null && (cache.getIconUri() != null);
                    if (!hasIcon && gameItem != null && !TextUtils.isEmpty(gameItem.getServerIconUrl())) {
                        IconUtils.getIconBitmapAsync(context, Uri.parse(gameItem.getServerIconUrl()), new IconUtils.OnBitmapCallback() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                // The downloaded bitmap is rounded; a null result gives null from
                                // getRoundIconBitmap and is passed on unchanged.
                                callBack.onResult(getRoundIconBitmap(bitmap, RADIUS_RATIO));
                            }

                            @Override
                            public void onError(final Throwable throwable) {
                                callBack.onResult(defaultBitmap);
                            }
                        });
                    } else {
                        Bitmap iconBitmap = defaultBitmap;
                        // The cached icon is used only above API 23; below that the default bitmap
                        // is returned.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && hasIcon) {
                            iconBitmap = getRoundIconBitmap(IconUtils.getIconBitmap(applicationContext, cache.getIconUri()), RADIUS_RATIO);
                        }

                        // A null rounding result, e.g. from an unreadable cached icon, falls back
                        // to the default bitmap.
                        callBack.onResult(iconBitmap == null ? defaultBitmap : iconBitmap);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getIconBitmapAsync failed", e);
                    // Any exception on the executor still reaches the callback with the default
                    // bitmap.
                    callBack.onResult(defaultBitmap);
                }
            }
        });
    }

    /**
     * Opens the system notification settings for the host app's own package, label and uid, not
     * for a game package; a null activity does nothing.
     */
    public static void intentToSysNotificationActivity(Activity activity, String type) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(SYS_NOTIFY_MANAGER_ACTION);
        intent.putExtra(INTENT_EXTRA_PKG, activity.getPackageName());
        intent.putExtra(INTENT_EXTRA_LABEL, activity.getString(R.string.app_name));
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        intent.putExtra(INTENT_EXTRA_UID, applicationInfo.uid);
        activity.startActivity(intent);
    }
}
