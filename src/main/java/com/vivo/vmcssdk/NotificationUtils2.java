/*
 * Posts notifications for hybrid packages, choosing small and large icons and system extras along
 * the way. showNoticeWithIcon checks its input, may load a large icon from iconUri, and then hands
 * off to buildAndNotify. buildAndNotify loads a rounded per-package icon on a background pool,
 * then, through ThreadUtils2.post, calls postNotification up to twice: once for a group summary
 * (API 24 and up) and once for the message itself. postNotification sets the icon, extras, group,
 * priority and channel, and notifies with the package name as tag. A failed icon load still posts
 * the notification, just without a large icon.
 */
package com.vivo.vmcssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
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
import android.util.Log;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.ThreadUtils2;
import com.vivo.hybrid.log.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.features.vivo.adapter.R;

public class NotificationUtils2 {
    private static final String TAG = "NotificationUtils";

    private static final Uri uri = Uri
            .parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Delegates to showNoticeWithIcon with an empty title, so callers without a title share the
     * same path.
     */
    public static void showNotice(final Context context, final int id,
            final Notification.Builder builder, final String packageName,
            final String iconUri, final boolean lowPriority, final String pkgName,
            final String uid) {
        showNoticeWithIcon(context, id, builder, packageName, "", iconUri, lowPriority, pkgName, uid);
    }

    public static void showNoticeWithIcon(final Context context, final int id,
            final Notification.Builder builder, final String packageName,
            final String title, final String iconUri, final boolean lowPriority,
            final String pkgName, final String uid) {
        // A null context, a null builder or an empty packageName stops here. The failure goes to
        // reportNotice with failure type 200 and resub false; if context itself is null,
        // reportNotice returns at its own null check.
        if (context == null || builder == null || TextUtils.isEmpty(packageName)) {
            Logger.error(TAG, "showNotice input parameter is null.");
            reportNotice(context, pkgName, packageName, 200, "showNotice input parameter is null", false);
            return;
        } else {
            // With no icon URI there is no async load, so the notification is built at once with
            // no large icon.
            if (TextUtils.isEmpty(iconUri)) {
                buildAndNotify(context, id, builder, packageName, title, null, lowPriority, pkgName, uid);
                return;
            }
            try {
                // Both callback outcomes are re-posted through ThreadUtils2 before buildAndNotify
                // runs. A failed load still builds the notice, only with a null large icon.
                IconLoader.loadIcon(context, Uri.parse(iconUri), new IconLoader.IconCallback() {

                    @Override
                    public void onIconLoaded(final Bitmap bitmap) {
                        ThreadUtils2.post(new Runnable() {
                            @Override
                            public void run() {
                                buildAndNotify(context, id, builder, packageName, title, bitmap, lowPriority, pkgName, uid);
                            }
                        });
                    }

                    @Override
                    public void onIconFailed(final Throwable e) {
                        ThreadUtils2.post(new Runnable() {
                            @Override
                            public void run() {
                                buildAndNotify(context, id, builder, packageName, title, null, lowPriority, pkgName, uid);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // If parsing or starting the load throws synchronously, the notice is still built,
                // without a large icon.
                Log.d(TAG, "showNotice get largeIcon happen exception");
                buildAndNotify(context, id, builder, packageName, title, null, lowPriority, pkgName, uid);
            }
        }
    }

    /**
     * singleBitmap becomes the message's large icon. The bitmap from loadLargeIcon becomes the
     * small icon wherever postNotification picks a bitmap icon.
     */
    private static void buildAndNotify(final Context context, final int id, final Notification.Builder builder, final String packageName,
            final String title, final Bitmap singleBitmap, final boolean lowPriority, final String pkgName, final String uid) {
        try {
            loadLargeIcon(context, packageName, new IconLoader.IconCallback() {
                @Override
                public void onIconLoaded(final Bitmap bitmap) {
                    ThreadUtils2.post(new Runnable() {
                        @Override
                        public void run() {
                            // From API 24 a fresh builder first posts a group summary with id
                            // packageName.hashCode() and the package as group key, so the message
                            // posted next groups under it. The summary gets no large icon, and
                            // because isBundle is true it is not reported.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // bundle notification
                                Notification.Builder bundleBuilder = new Notification.Builder(context);
                                postNotification(context, packageName.hashCode(), bundleBuilder, packageName, title,
                                        null, bitmap, true, lowPriority, pkgName, uid);
                            }

                            postNotification(context, id, builder, packageName, title, singleBitmap, bitmap,
                                    false, lowPriority, pkgName, uid);
                        }
                    });
                }

                // loadLargeIcon as shown only ever calls onIconLoaded, so this branch does nothing.
                @Override
                public void onIconFailed(final Throwable e) {}
            });
        } catch (Exception e) {
        }
    }

    /**
     * Assembles report fields for one notice outcome. It needs a non-null context and a package
     * that PackageCache reports as installed; otherwise it logs and returns before building
     * anything.
     */
    public static void reportNotice(final Context context, final String msgType, final String packageName, final int failure_type, final String floatType, final boolean resub) {
        if (context == null) {
            Logger.error(TAG, "context is null");
            return;
        }
        PackageCache cacheManager = PackageCache.getInstance(context);
        if (!cacheManager.isInstalled(packageName)) {
            Logger.warn(TAG, "manifest.json is not available, can not get app info, report failed.");
            return;
        }
        org.brivirel.cache.InstalledPackage cacheEntry = cacheManager.getCachedPackage(packageName);
        org.brivirel.model.BaseAppInfo appInfo = cacheEntry.readAppInfo();
        Map<String, String> map = new HashMap<String, String>();

        // extra params
        if (appInfo != null) {
            // rpk_version and engine_type are added only when readAppInfo returned info. package,
            // return_result and msg_type are added either way.
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            String engine_type;
            // Engine type is picked in this order: appInfo.isApp(), then the card check, then web.
            if (appInfo.isApp()) {
                engine_type = String.valueOf(HybridConstants.AppType.QUICK_APP.getValue());
            } else if (org.brivirel.m.a.a.CardPackageNames.isCardPackage(packageName)) {
                engine_type = String.valueOf(HybridConstants.AppType.CARD_APP.getValue());
            } else {
                engine_type = String.valueOf(HybridConstants.AppType.WEB_APP.getValue());
            }
            map.put("engine_type", engine_type);
        }

        map.put("package", packageName);
        // Example: the post in postNotification passes resub true with -1 and null, giving
        // return_result 0 and no failure fields. The input check in showNoticeWithIcon passes
        // false with 200, giving return_result 1, failure_type 200 and its message as err_msg.
        if (resub) {
            map.put("return_result", "0");
        } else {
            map.put("return_result", "1");
            map.put("failure_type", String.valueOf(failure_type));
            map.put("err_msg", floatType);
        }
        map.put("msg_type", msgType);
    }

    /**
     * Fills in the builder and posts it. roundBitmap is the small icon source when a bitmap icon
     * is chosen, singleBitmap is the optional large icon, and isBundle marks the group summary
     * post.
     */
    private static void postNotification(final Context context, final int id,
            final Notification.Builder builder, final String packageNames, final String title,
            final Bitmap singleBitmap, final Bitmap roundBitmap, final boolean isBundle,
            final boolean lowPriority, final String pkgName, final String uid) {
        // The ticker reads packageNames, a colon, then a fixed prefix and the app name resource
        // joined by a space.
        String titles = context.getResources().getString(R.string.hybrid_app_name);
        String title1 = "消息中心".concat(" ").concat(titles);
        builder.setTicker(packageNames + ":" + title1);
        builder.setAutoCancel(true);
        // There are three icon paths. If the OS version is known and at least 9.0, the secure
        // setting decides. Otherwise API 23 and below uses the app's icon resource and newer APIs
        // use the round bitmap. Example: version 8.5 on API 28 fails the first test and takes the
        // last branch.
        double romVersion = SystemPropertiesUtils.getOsVersion();
        Bundle bundle = new Bundle();
        if (romVersion != -1.0 && !(romVersion < 9.0)) {
            // The bitmap small icon needs the secure setting to read 1 and the API to be above 23.
            // An absent setting reads as the default 0.
            if (Settings.Secure.getInt(context.getContentResolver(), "support_custom_notification_tint_icon", 0) == 1
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(roundBitmap));
                bundle.putBoolean("custom_tint_icon", false);
                Logger.info(TAG, "notification icon suppport custom_tint_icon");
            } else {
                builder.setSmallIcon(R.drawable.quick_small_icon);
                // getIdentifier returns 0 when no mipmap matches the package-derived name, so the
                // default summary icon is stored instead.
                int iconResId = getIconResId(context, packageNames);
                if (iconResId > 0) {
                    bundle.putInt("vivo.summaryIconRes", iconResId);
                } else {
                    bundle.putInt("vivo.summaryIconRes", R.mipmap.push_noti_default);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        } else {
            builder.setSmallIcon(Icon.createWithBitmap(roundBitmap));
        }
        // The package and substituted name extras are added only above API 28. The bundle is still
        // set on every path, even when left empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            bundle.putString("android.substName", title1);
            bundle.putString("vivo.hybrid.packagename", packageNames);
        }
        builder.setExtras(bundle);

        if (singleBitmap != null) {
            builder.setLargeIcon(singleBitmap);
        }
        // The summary and the message share the group key packageNames; only the summary is
        // flagged as the group summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(packageNames);
            if (isBundle) {
                builder.setGroupSummary(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        // VISIBILITY_PRIVATE lets a secure lock screen show the notification while hiding its
        // content.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the uid string is parsed into both the channel id suffix and the channel
        // importance. A non-numeric uid throws NumberFormatException here. Calling
        // createNotificationChannel again for an existing id does not change that channel's
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = Integer.parseInt(uid);
            NotificationChannel mNotificationChannel = new NotificationChannel(
                    "vmcs_channel" + importance,
                    context.getResources().getString(R.string.app_name),
                    importance);
            notificationManager.createNotificationChannel(mNotificationChannel);
            builder.setChannelId("vmcs_channel" + importance);
        }

        Notification notification = builder.getNotification();
        // lowPriority writes -1 into a private internalPriority field by reflection. Each
        // reflection failure is only logged, and the notification is still posted.
        if (lowPriority) {
            try {
                setObjectField(notification, "internalPriority", Integer.valueOf(-1));
            } catch (NoSuchFieldException e) {
                Logger.error(TAG, "setObjectField NoSuchFieldException," + e);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "setObjectField IllegalAccessException," + e);
            } catch (SecurityException e) {
                Logger.error(TAG, "setObjectField SecurityException," + e);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "setObjectField IllegalArgumentException," + e);
            }
        }
        // The tag and id pair identifies the post, so a later post with the same pair replaces
        // this one.
        notificationManager.notify(packageNames, id, notification);
        // Only the message post is reported, as a success with resub true.
        if (!isBundle) {
            reportNotice(context, pkgName, packageNames, -1, null, true);
        }
    }

    /**
     * Looks the field up on the object's runtime class only, not its superclasses, and bypasses
     * access checks before writing. getDeclaredField throws NoSuchFieldException when that class
     * does not declare it.
     */
    public static void setObjectField(final Object o, final String name, final Object value)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> cls = o.getClass();
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(o, value);
    }

    /**
     * Removes dots and lowercases the package to form a mipmap name, e.g. com.Example.app gives
     * comexampleapp. It resolves that name in the host app's resources and returns 0 when none
     * exists.
     */
    public static int getIconResId(final Context context, final String packageName) {
        String appName = packageName.replace(".", "").toLowerCase();
        return context.getResources().getIdentifier(appName, "mipmap", context.getPackageName());
    }

    /**
     * Clips the bitmap to a rounded rectangle whose corner radius is its width times ceofvar.
     *
     * @param bitmap  source bitmap
     * @param ceofvar corner radius factor
     * @return the rounded bitmap, or null if the source is missing, empty or recycled
     */
    public static Bitmap toRoundBitmap(final Bitmap bitmap, final float ceofvar) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left = 0;
        float top = 0;
        float right = bitmap.getWidth();
        float bottom = bitmap.getHeight();
        int dst_left = 0;
        int dst_top = 0;
        int dst_right = width;
        int dst_bottom = height;
        if (width <= height) {
            roundPx = bitmap.getWidth() * ceofvar;
        } else {
            roundPx = bitmap.getWidth() * ceofvar;
        }

        // The output is ARGB_8888, so the area outside the rounded rect stays transparent. The
        // rect is painted first and the source is then drawn with SRC_IN, which keeps source
        // pixels only where the rect was painted. Example: width 100 with factor 0.235 gives a
        // 23.5 px corner radius.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect src = new Rect(dst_left, dst_top, dst_right, dst_bottom);
        Rect dst = new Rect(dst_left, dst_top, dst_right, dst_bottom);
        RectF rectF = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A recycled source cannot be drawn, so null is returned even though the output was
        // already allocated.
        if (bitmap.isRecycled()) {
            return null;
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Resolves the package's cached icon on AsyncTask.THREAD_POOL_EXECUTOR and calls back on that
     * pool thread, which is why callers re-post through ThreadUtils2. The bundled default icon is
     * used below API 24, when there is no cache entry or icon URI, or when reading or rounding
     * fails.
     */
    public static void loadLargeIcon(final Context context, final String packageName, final IconLoader.IconCallback callback) {
        Context appContext = context.getApplicationContext();
        PackageCache cacheManager = PackageCache.getInstance(context);
        org.brivirel.cache.InstalledPackage cacheEntry = cacheManager.getCachedPackage(packageName);

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap iconForNull = BitmapFactory.decodeResource(context.getResources(), R.mipmap.comquickappmsg);
                Bitmap orginbitmap = iconForNull;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && cacheEntry != null && cacheEntry.readIconUri() != null) {
                    orginbitmap = IconLoader.readIcon(appContext, cacheEntry.readIconUri());
                    // The corner radius is 0.235 times the width, e.g. a 192 px icon gets corners
                    // of about 45 px. A null read makes toRoundBitmap return null, which falls
                    // back to the default icon.
                    Bitmap roundBitmap = toRoundBitmap(orginbitmap, 0.235F);
                    if (roundBitmap != null) {
                        orginbitmap = roundBitmap;
                    } else {
                        orginbitmap = iconForNull;
                    }
                }
                callback.onIconLoaded(orginbitmap != null ? orginbitmap : iconForNull);
            }
        });
    }
}
