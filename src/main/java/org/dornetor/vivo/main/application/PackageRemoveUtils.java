/*
 * Clears leftover exchange data for packages that are no longer installed. clearExchangeData works
 * in the background. queryExchangePackages reads every package name from the exchange database
 * into an in-memory cursor, and getInstalledAppKeys gives the installed quick-app keys.
 * forceClearPackage deletes, through the exchange content provider, each exchange package missing
 * both from those keys and from the system package manager.
 */
package org.dornetor.vivo.main.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.dornetor.features.service.exchange.common.ExchangeUriHelper;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.store.AppItemStore;

/**
 * 卸载包的清理的工具类
 */

public class PackageRemoveUtils {

    private static final String TAG = "PackageRemoveUtils";

    /**
     * 清除交换数据
     */
    public static void clearExchangeData(final Context context) {

        // Runs on the shared thread pool executor, so it can run in parallel with other
        // AsyncTasks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                try {
                    cursor = queryExchangePackages(context);
                    if (cursor == null || cursor.getCount() <= 0) {
                        SdkLogger.info(TAG, "No exchange infos.");
                        return null;
                    }
                    Set<String> installedAppSet = getInstalledAppKeys(context);
                    // With no installed quick apps recorded, the pass stops and nothing is
                    // cleared.
                    if (installedAppSet == null || installedAppSet.size() == 0) {
                        SdkLogger.info(TAG, "No rpks have been installed");
                        return null;
                    }

                    while (cursor.moveToNext()) {
                        String pkg = cursor.getString(cursor.getColumnIndex(
                                "pkg"));
                        // Empty names and the global.package entry are never cleared.
                        if (TextUtils.isEmpty(pkg)
                                || "global.package".equals(pkg)) {
                            continue;
                        }

                        // A package is cleared only when it is neither an installed quick app nor
                        // an installed Android package.
                        if (!installedAppSet.contains(pkg)
                                && !isPackageInstalled(context, pkg)) {
                            forceClearPackage(context, pkg);
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG, "Failed to clear data.", e);
                } finally {
                    // The cursor is closed on every path, including early returns and errors.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 强制清理卸载应用的交换数据
     */
    private static boolean forceClearPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // Targets the app data URI with the package as a pkg query parameter.
            Uri uri = ExchangeUriHelper.getAppDataUri(context).buildUpon()
                    .appendQueryParameter("pkg", packageName)
                    .build();
            // Any non-negative row count, including 0, counts as success; an error is logged and
            // gives false.
            if (context.getContentResolver().delete(uri, null, null) >= 0) {
                return true;
            }
        } catch (Exception e) {
            SdkLogger.warn(TAG, "force clear error", e);
        }
        return false;
    }

    /**
     * 判断包是否安装
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for basic info. An unknown package throws NameNotFoundException,
            // which is logged and yields false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error(TAG, "Faile to check app install state: " + packageName);
        }

        return packageInfo != null;
    }

    /**
     * 获取已安装的应用的key
     */
    private static Set<String> getInstalledAppKeys(Context context) {
        Map<String, AppItem> itemMap = AppItemStore.getAppItemMap(context);
        // Returns null rather than an empty set when the store has no items; the caller handles
        // both the same way.
        if (itemMap == null || itemMap.size() <= 0) {
            return null;
        }

        return itemMap.keySet();
    }

    /**
     * 查询的交换数据包列表
     */
    private static Cursor queryExchangePackages(Context context) {
        Cursor cursor = null;
        org.dornetor.features.service.exchange.provider.ExchangeDatabaseHelper databaseHelper = null;
        SQLiteDatabase database = null;
        try {
            databaseHelper = new org.dornetor.features.service.exchange.provider.ExchangeDatabaseHelper(context);
            database = databaseHelper.getReadableDatabase();
            Cursor raw = database
                    .rawQuery("SELECT pkg FROM app", null);
            // Rows are copied into a MatrixCursor so the result stays readable after the database
            // and helper are closed in finally.
            MatrixCursor copy = new MatrixCursor(new String[] {"pkg"});
            try {
                while (raw.moveToNext()) {
                    copy.addRow(new Object[] {raw.getString(0)});
                }
            } finally {
                raw.close();
            }
            cursor = copy;
        } catch (Exception e) {
            SdkLogger.error(TAG, "Faile to get exchange infos.", e);
        } finally {
            if (database != null) {
                database.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        // Null when opening or reading the database failed, which the caller treats as no exchange
        // data.
        return cursor;
    }

}
