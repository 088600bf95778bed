/*
 * Removes records from the exchange data store for packages that no longer exist, running on a
 * pool thread. queryExchangeInfos copies the stored package names into memory, getRpkPackageNames
 * collects the ids of known apps, and each stored name that is not "global.package", not a known
 * app and not installed on the device is deleted through the content provider by
 * forceClearPackage. If no apps are known at all, nothing is removed.
 */
package com.vivo.hybrid.main.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.storage.AppsModel;

import org.brivirel.features.service.exchange.common.ExchangeUris;
import org.brivirel.features.service.exchange.provider.ExchangeDatabaseHelper;

import java.util.Map;
import java.util.Set;

public class PackageCleanupUtils {
    /**
     * Returns at once; the work and all its failures stay on the background task, and the caller
     * gets no result.
     */
    public static void clearExchangedPackages(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                try {
                    cursor = queryExchangeInfos(context);
                    // A null cursor means the query threw; a zero count means there are no
                    // records.
                    if (cursor == null || cursor.getCount() <= 0) {
                        Logger.info("PackageRemoveUtils", "No exchange infos.");
                        return null;
                    }
                    Set<String> ignoreSet = getRpkPackageNames(context);
                    // An empty or null set stops the whole pass, so uninstalled packages are also
                    // kept in that case.
                    if (ignoreSet == null || ignoreSet.size() == 0) {
                        Logger.info("PackageRemoveUtils",
                                "No rpks have been installed");
                        return null;
                    }
                    while (cursor.moveToNext()) {
                        String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                        // Each row must pass all four tests before it is cleared;
                        // forceClearPackage's result is not checked, so one failed delete does not
                        // stop the loop.
                        if (!TextUtils.isEmpty(pkg) && !"global.package".equals(pkg)
                                && !ignoreSet.contains(pkg) && !isPackageInstalled(context, pkg)) {
                            forceClearPackage(context, pkg);
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("PackageRemoveUtils", "Failed to clear data.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes through the URI from ExchangeUris.getAppUri with the package name as the "pkg"
     * query parameter. It returns false for an empty name or a thrown error. The caller ignores
     * the result.
     */
    private static boolean forceClearPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Uri uri = ExchangeUris.getAppUri(context);
            uri = uri.buildUpon().appendQueryParameter("pkg", packageName).build();
            int num = context.getContentResolver().delete(uri, null, null);
            return num >= 0;
        } catch (Exception e) {
            Logger.info("PackageRemoveUtils", "force clear error", e);
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that is
     * logged and reported as false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("PackageRemoveUtils", "Faile to check app install state: " + packageName);
        }
        return info != null;
    }

    /**
     * 获取rpk包名列表
     */
    private static Set<String> getRpkPackageNames(Context context) {
        // Returns the key set of the queried map, or null when the map is null or empty so the
        // caller stops.
        Map<String, AppItem> map = AppsModel.queryAllApps(context);
        if (map != null && map.size() > 0) {
            return map.keySet();
        }
        return null;
    }

    /**
     * Copying the rows into a MatrixCursor lets the database and helper be closed in the finally
     * block while the caller still reads the data; any exception yields null.
     */
    private static Cursor queryExchangeInfos(Context context) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        ExchangeDatabaseHelper helper = null;
        try {
            helper = new ExchangeDatabaseHelper(context);
            database = helper.getReadableDatabase();
            // Only the pkg column is selected, which is the only column the caller reads.
            Cursor raw = database.rawQuery("SELECT pkg FROM app", null);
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
            Logger.warn("PackageRemoveUtils", "Faile to get exchange infos.", e);
            return null;
        } finally {
            if (database != null) {
                database.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return cursor;
    }
}
