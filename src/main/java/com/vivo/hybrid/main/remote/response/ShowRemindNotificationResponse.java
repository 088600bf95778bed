/*
 * Handles a remote request to post a reminder notification for one package. After checking the
 * context and package name, it answers the caller with success right away. It then builds a
 * custom-layout notification and loads the app icon on a background executor, and posts the result
 * on the UI thread. On API 24 to 27 a group summary keyed by the package is posted before the
 * reminder itself. Posting looks up the app title, picks a small icon by OS version and a secure
 * setting, fills extras, and creates a low-importance channel on O and later. Each outcome is sent
 * as a delayed report event.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.ThreadUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.model.BaseAppInfo;

/**
 * 显示提醒通知
 */
public class ShowRemindNotificationResponse extends Response {
    /**
     * Appended to the package name to form the notification group key; its hash is also the
     * summary id and part of the PendingIntent request code.
     */
    public static final String UNIQUE_ID_SUFFIX = "_remind_noti";
    public static final String HYBRID_PKG = "com.vivo.hybrid";
    private static final String TAG = "ShowRemindNotificationResponse";

    public ShowRemindNotificationResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Parameters are filled by name from the remote request, and only id and pkgName are required.
     * The id is the notification id under the pkgName tag, so a repeat id for the same package
     * replaces the earlier reminder.
     */
    @RemoteMethod
    public void showRemindNotification(@RemoteParam(name = "id", paramType = 2, required = true) final int id,
                                       @RemoteParam(name = "pkgName", paramType = 1, required = true) final String pkgName,
                                       @RemoteParam(name = "intentAction", paramType = 1) final String intentAction,
                                       @RemoteParam(name = "actionUri", paramType = 1) final String actionUri,
                                       @RemoteParam(name = "title", paramType = 1) final String title,
                                       @RemoteParam(name = "content", paramType = 1) final String content,
                                       @RemoteParam(name = "pictureUri", paramType = 1) final String pictureUri,
                                       @RemoteParam(name = "buttonText", paramType = 1) final String btnText) {

        // Both precondition failures answer with -500 and post nothing.
        if (getContext() == null) {
            Logger.info(TAG, "context is null");
            callback(-500, "context is null");
            return;
        }

        if (TextUtils.isEmpty(pkgName)) {
            Logger.info(TAG, "pkgName is empty");
            callback(-500, "pkgName is empty");
            return;
        }

        // Building runs off the main thread because it reads the picture through a content URI and
        // loads the icon. Only the notify calls are moved back to the UI thread.
        PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                final Notification.Builder finalBuilder = buildNotificationBuilder(getContext(), pkgName, intentAction, title, content, actionUri, pictureUri, btnText);
                final Bitmap smallIconBitmap = getIconBitmap(getContext(), pkgName);
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On API 24 to 27 a separate summary is posted under the hashed group
                            // key, and the reminder's summary flag is cleared, since
                            // buildNotificationBuilder marks it as a summary on N and later. On P
                            // and later the reminder stays its own summary.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                Notification.Builder groupSummaryBuilder = new Notification.Builder(getContext()).setGroup(pkgName + UNIQUE_ID_SUFFIX).setGroupSummary(true);
                                // The summary passes true so it sends no success report, and an
                                // empty appName so the title is looked up.
                                showNotification(getContext(), (pkgName + UNIQUE_ID_SUFFIX).hashCode(), groupSummaryBuilder, pkgName, "", smallIconBitmap, true, "3");
                                finalBuilder.setGroupSummary(false);
                            }
                            showNotification(getContext(), id, finalBuilder, pkgName, "", smallIconBitmap, false, "3");
                        } catch (Exception e) {
                            String errMsg = e.getMessage();
                            reportNotificationResult(getContext(), "3", pkgName, 200, errMsg, false);
                        }
                    }
                });
            }
        });
        // Success is sent once the work is queued, before the notification is built, so it does
        // not reflect whether posting later succeeds.
        callback(0, null);
    }

    private Notification.Builder buildNotificationBuilder(Context context, final String pkgName, String intentAction, String title, String content, String actionUri, String pictureUri, String btnText) {
        RemoteViews contentView = null;
        // API 23 and below use the layout variant with margins. Later versions wrap the view in
        // DecoratedCustomViewStyle further down.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            contentView = new RemoteViews(getContext().getPackageName(), R.layout.remind_notification_has_margin_layout);
        } else {
            contentView = new RemoteViews(getContext().getPackageName(), R.layout.remind_notification_layout);
        }

        Notification.Builder builder = new Notification.Builder(getContext());
        if (!TextUtils.isEmpty(title)) {
            contentView.setTextViewText(R.id.remind_noti_title, title);
            builder.setContentTitle(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setTextViewText(R.id.remind_noti_content, content);
            builder.setContentText(content);
        }

        if (!TextUtils.isEmpty(pictureUri)) {
            Bitmap pictureBitmap = decodeBitmap(context, Uri.parse(pictureUri));
            if (pictureBitmap != null) {
                //宽高都不能大于500
                if (pictureBitmap.getHeight() <= 500 && pictureBitmap.getWidth() <= 500) {
                    Logger.info(TAG, "picture height : " + pictureBitmap.getHeight() + ", width : " + pictureBitmap.getWidth());
                    contentView.setViewVisibility(R.id.remind_noti_picture, View.VISIBLE);
                    contentView.setImageViewBitmap(R.id.remind_noti_picture, pictureBitmap);
                }
            }
        }

        if (!TextUtils.isEmpty(btnText)) {
            contentView.setViewVisibility(R.id.remind_noti_click_btn, View.VISIBLE);
            contentView.setContentDescription(R.id.remind_noti_click_btn, context.getString(R.string.remind_noti_btn_content_desc, btnText));
            contentView.setTextViewText(R.id.remind_noti_click_btn, btnText);
            if (!TextUtils.isEmpty(actionUri)) {
                // The request code hashes package, suffix and actionUri. Each distinct URI gets
                // its own PendingIntent, while a repeat URI updates the existing one through
                // FLAG_UPDATE_CURRENT. The button and the body below use the same code, so they
                // share one intent.
                PendingIntent pendingIntent = getPendingIntent(pkgName, intentAction, actionUri, (pkgName + UNIQUE_ID_SUFFIX + actionUri).hashCode());
                if (pendingIntent != null) {
                    contentView.setOnClickPendingIntent(R.id.remind_noti_click_btn, pendingIntent);
                }
            }
        }

        if (!TextUtils.isEmpty(actionUri)) {
            PendingIntent contentIntent = getPendingIntent(pkgName, intentAction, actionUri, (pkgName + UNIQUE_ID_SUFFIX + actionUri).hashCode());
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
        }


        // setContent covers versions before N. On N and later the same view is set again as the
        // custom content view.
        builder.setContent(contentView).setShowWhen(true).setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(pkgName + UNIQUE_ID_SUFFIX).setGroupSummary(true).setCustomContentView(contentView).setStyle(new Notification.DecoratedCustomViewStyle());
        }
        return builder;
    }

    /**
     * Returns null when actionUri is empty. Otherwise it builds an immutable activity
     * PendingIntent to DispatcherActivity that carries the package, the path and a JSON launch
     * source of type remind_notification.
     */
    public PendingIntent getPendingIntent(String pkgName, String intentAction, String actionUri, int uniqueId) {
        PendingIntent pendingIntent = null;
        if (!TextUtils.isEmpty(actionUri)) {
            Intent intent = new Intent(intentAction);
            intent.setClassName(getContext(), DispatcherActivity.class.getName());
            intent.putExtra("EXTRA_APP", pkgName);
            intent.putExtra("EXTRA_PATH", actionUri);
            org.brivirel.e.LaunchSource source = new org.brivirel.e.LaunchSource();
            source.setType("remind_notification");
            source.setPackageName(HYBRID_PKG);
            intent.putExtra("EXTRA_SOURCE", source.toReportJson().toString());
            pendingIntent = PendingIntent.getActivity(getContext(),
                    uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * Starts from a bundled resource bitmap. Above API 23, if the package cache has an icon URI
     * for pkgName, that icon is read and rounded instead.
     */
    public Bitmap getIconBitmap(Context context, String pkgName) {
        Context application = context.getApplicationContext();
        PackageCache cacheManager = PackageCache.getInstance(context);
        InstalledPackage cacheEntry = cacheManager.getCachedPackage(pkgName);
        Bitmap appIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.quick_summary_icon);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && cacheEntry != null && cacheEntry.readIconUri() != null) {
            appIconBitmap = NotificationUtils2.toRoundedBitmap(IconLoader.readIcon(application, cacheEntry.readIconUri()), 0.235F);
        }
        return appIconBitmap;
    }

    /**
     * Returns null on any failure to open or decode the URI. The stream is closed in finally on
     * every path.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(inputStream, null, null);
        } catch (Exception e) {
            Logger.warn(TAG, "Can't open icon: " + uri.getPath(), e);
            return null;
        } finally {
            PlatformFileUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Fills the title-dependent fields, small icon, extras, priority and channel, then posts under
     * the pkgName tag.
     */
    private void showNotification(Context context, int notificationId,
                                  Notification.Builder builder, String pkgName, String appName, Bitmap smallIconBitmap, boolean isGroupSummary, String msgType) {
        // An empty appName triggers a lookup of the app title. With no item or no title, failure
        // type 200 is reported and nothing is posted.
        if (TextUtils.isEmpty(appName)) {
            AppItem appItem = AppManager.getInstance().getAppItem(pkgName);
            if (appItem == null || TextUtils.isEmpty(appItem.getTitle())) {
                reportNotificationResult(context, msgType, pkgName, 200, "appName is null", false);
                return;
            }
            appName = appItem.getTitle();
        }

        // Every package except com.quickapp.center gets the app_name string appended after a
        // space, so a title "Weather" becomes "Weather" plus that suffix.
        if (!"com.quickapp.center".equals(pkgName)) {
            appName += " " + context.getResources().getString(com.vivo.hybrid.main.remote.R.string.app_name);
        }
        builder.setTicker(pkgName + ":" + appName);
        builder.setAutoCancel(true);

        // An OS version of -1, or below 9.0, takes the plain path: the application icon on API 23
        // and below, otherwise the prepared bitmap.
        double osVersion = SystemPropertiesUtils.getOsVersion();
        Bundle bundle = new Bundle();
        if (osVersion == -1 || osVersion < 9.0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            } else {
                builder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));
            }
        } else {
            // On 9.0 and above, when the secure flag equals 1 and the API is above 23, the bitmap
            // icon is used with custom_tint_icon set to false. Otherwise a fixed small icon is
            // used, with a package-specific summary icon resource, or the default when the lookup
            // returns 0 or less.
            if (Settings.Secure.getInt(context.getContentResolver(), "support_custom_notification_tint_icon", 0) == 1
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));
                bundle.putBoolean("custom_tint_icon", false);
                Logger.info(TAG, "notification icon suppport custom_tint_icon");
            } else {
                builder.setSmallIcon(R.drawable.quick_small_icon);
                int fitRes = NotificationUtils2.getIconResId(context, pkgName);
                if (fitRes > 0) {
                    bundle.putInt("vivo.summaryIconRes", fitRes);
                } else {
                    bundle.putInt("vivo.summaryIconRes", R.mipmap.push_noti_default);
                }
            }
        }
        // Above API 28 the bundle also carries the display name and the package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            bundle.putString("android.substName", appName);
            bundle.putString("vivo.hybrid.packagename", pkgName);
        }
        // setExtras replaces any extras already on the builder with this bundle.
        builder.setExtras(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call. For an existing id, Android only updates the name,
        // so the low importance set on first creation stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("default", context.getResources().getString(com.vivo.hybrid.main.remote.R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("default");
        }

        // The summary and the reminder share the pkgName tag, so their ids only need to be unique
        // within that package.
        notificationManager.notify(pkgName, notificationId, builder.getNotification());
        // Success is reported only for the reminder, not the group summary.
        if (!isGroupSummary) {
            reportNotificationResult(context, msgType, pkgName, -1, null, true);
        }
    }

    /**
     * Does nothing when the context is null or the package is not installed in the package cache.
     * Version and engine type are added only when app info can be read.
     */
    public static void reportNotificationResult(Context context, String msgType, String pkgName, int failureType, String errMsg, boolean returnResult) {
        if (context == null) {
            Logger.error(TAG, "context is null");
            return;
        }

        PackageCache cacheManager = PackageCache.getInstance(context);

        if (!cacheManager.isInstalled(pkgName)) {
            Logger.warn(TAG, "manifest.json is not available, can not get app info, report failed.");
            return;
        }

        BaseAppInfo appInfo = cacheManager.getCachedPackage(pkgName).readAppInfo();
        Map<String, String> reportMap = new HashMap<>();
        if (appInfo != null) {
            reportMap.put("rpk_version", String.valueOf(appInfo.getVersionCode()));

            // Engine type is quick app first, then card if the package is a known card package,
            // otherwise web app.
            if (appInfo.isApp()) {
                reportMap.put("engine_type", String.valueOf(HybridConstants.AppType.QUICK_APP.getValue()));
            } else if (org.brivirel.m.a.a.CardPackageNames.isCardPackage(pkgName)) {
                reportMap.put("engine_type", String.valueOf(HybridConstants.AppType.CARD_APP.getValue()));
            } else {
                reportMap.put("engine_type", String.valueOf(HybridConstants.AppType.WEB_APP.getValue()));
            }
        }
        reportMap.put("package", pkgName);
        // Success is sent as return_result "0". Failure is sent as "1" together with the failure
        // type and message.
        if (returnResult) {
            reportMap.put("return_result", "0");
        } else {
            reportMap.put("return_result", "1");
            reportMap.put("failure_type", String.valueOf(failureType));
            reportMap.put("err_msg", errMsg);
        }
        reportMap.put("msg_type", msgType);
        // Every outcome is sent under this one event id with a delay, and the msg_type value tells
        // the source apart; this class always passes "3".
        ReportHelper2.reportSingleDelay("00087|022", reportMap);
    }
}
