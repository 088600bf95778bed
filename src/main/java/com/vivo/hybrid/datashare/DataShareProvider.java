/*
 * Exposes the shared-data table to other apps as a content provider, and adds a call() entry point
 * that answers lookups about hybrid apps. query and call first pass a caller check, and query also
 * refuses long selections and reports them. insert, update and delete write to the table through
 * the helper and notify observers of contentUri when rows changed. call dispatches on the method
 * string: icons and names come from the package cache, intercept URLs from ConfigManager2 with
 * fixed fallbacks, and running apps from RunningAppUtils.
 */
package com.vivo.hybrid.datashare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.application.RunningAppUtils;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.CallerPermissionCheck;

/**
 * 数据共享的provider<br>
 * 提供基本的增删改查功能，query和call需要先通过权限校验
 */
public class DataShareProvider extends ContentProvider {
    /**
     * Created in onCreate and shared by every CRUD method; each call asks it for a readable or
     * writable database.
     */
    private DataShareHelper dbHelper;

    /**
     * Selections longer than this many characters are refused by query: a 101-character selection
     * returns null and is reported, while a 100-character one passes.
     */
    private static final int MAX_QUERY_STRING_LENGTH = 100;
    @Override
    public boolean onCreate() {
        dbHelper = new DataShareHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            // The check runs first, so a denied caller gets null before the database is opened.
            boolean ret = CallerPermissionCheck.isCallerAllowed(getContext()); // 权限校验
            if (!ret) {
                Logger.info("ContentProvider", "query failed, permission denied.");
                return null;
            }
            // Only the selection string is measured, not selectionArgs, and a null selection skips
            // the limit and matches all rows.
            if (selection != null && selection.length() > MAX_QUERY_STRING_LENGTH) {
                Logger.debug("ContentProvider", "query failed, selection length = " + selection.length() + " greater than default.");
                reportOversizedQuery(projection, selection, selectionArgs);
                return null;
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(DataShareHelper.TABLE_NAME);
            // Maps the five table columns to themselves; with strict mode set, a requested column
            // outside this map makes the builder throw, and the catch below turns that into a null
            // cursor.
            Map<String, String> projectionMap = new HashMap<String, String>();
            projectionMap.put("_id", "_id");
            projectionMap.put(DataShareHelper.DATA_KEY, DataShareHelper.DATA_KEY);
            projectionMap.put(DataShareHelper.DATA, DataShareHelper.DATA);
            projectionMap.put(DataShareHelper.DATA_EXTRA, DataShareHelper.DATA_EXTRA);
            projectionMap.put(DataShareHelper.DATA_TIME, DataShareHelper.DATA_TIME);
            qb.setProjectionMap(projectionMap);
            qb.setStrict(true);
            // groupBy and having are null, and sortOrder is passed through unchanged.
            return qb.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (Exception e) {
            Logger.error("ContentProvider", "query failed.", e);
            return null;
        }
    }

    /**
     * Sends the refused query's parts as one delayed report event. Arrays are stored in their
     * Arrays.toString form, so {"a","b"} becomes "[a, b]" and a null array becomes "null".
     */
    private void reportOversizedQuery(String[] projection, String selection, String[] selectionArgs){
        Map<String, String> params = new HashMap<>();
        params.put("selectionArgs", Arrays.toString(selectionArgs));
        params.put("projection", Arrays.toString(projection));
        params.put("selection", selection);
        
        ReportHelper2.reportSingleDelay("00086|022", params);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null in every case, so no row URI reaches the caller. Observers are still
        // notified when db.insert gives a non-negative row ID, since it returns -1 on failure.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert(DataShareHelper.TABLE_NAME, null, values);
            if (rowId >= 0) {
                getContext().getContentResolver().notifyChange(DataShareHelper.contentUri, null);
            }
        } catch (Exception e) {
            Logger.error("ContentProvider", "insert failed.", e);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starts at 0, so an exception reports no rows deleted. notifyChange runs only when at
        // least one row was removed, and a null selection deletes every row.
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = db.delete(DataShareHelper.TABLE_NAME, selection, selectionArgs);
            if (ret > 0) {
                getContext().getContentResolver().notifyChange(DataShareHelper.contentUri, null);
            }
        } catch (Exception e) {
            Logger.error("ContentProvider", "delete failed.", e);
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // DataShareModel relies on this count: a result of 0, including after a caught exception,
        // makes it insert a new row instead.
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = db.update(DataShareHelper.TABLE_NAME, values, selection, selectionArgs);
            if (ret > 0) {
                getContext().getContentResolver().notifyChange(DataShareHelper.contentUri, null);
            }
        } catch (Exception e) {
            Logger.error("ContentProvider", "update failed.", e);
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.debug("ContentProvider", "Cursor call :" + method + " arg:" + arg);
        // Uses the same caller check as query. A denied caller gets null, while an allowed caller
        // with an unknown method gets an empty Bundle.
        if (!CallerPermissionCheck.isCallerAllowed(getContext())) {
            Logger.info("ContentProvider", "query failed, permission denied.");
            return null;
        }
        // Each branch fills this single Bundle; the result keys are named by the helpers or by the
        // method string itself.
        Bundle response = new Bundle();
        if ("get_hybrid_icon".equals(method)) {
            putIcons(arg, extras, response, null);
        } else if ("get_hybrid_name".equals(method)) {
            putNames(arg, extras, response, null);
        }else if (TextUtils.equals("get_web_intercept_url", method)) {
            String url = ConfigManager2.getInstance(getContext()).getString("webInterceptUrl");
            response.putString("get_web_intercept_url", TextUtils.isEmpty(url) ? "intercept-host.example" : url);
            response.putLong("version", ConfigManager2.getInstance(getContext()).getLocalVersion());
        }else if (TextUtils.equals("get_web_intercept_url_ip_v1", method)) {
            String url = ConfigManager2.getInstance(getContext()).getString("webInterceptUrlIP");
            response.putString("get_web_intercept_url_ip_v1", TextUtils.isEmpty(url) ? "intercept-host.example|127.168.123.234" : url);
            response.putLong("version", ConfigManager2.getInstance(getContext()).getLocalVersion());
        }else if (TextUtils.equals("get_web_intercept_url_v2", method)) {
            String url = ConfigManager2.getInstance(getContext()).getString("urlRedirectionDomain");
            response.putString("get_web_intercept_url_v2", TextUtils.isEmpty(url) ? "v2.intercept-host.example|203.0.113.7" : url);
            response.putLong("version", ConfigManager2.getInstance(getContext()).getLocalVersion());
        }else if ("get_hybrid_running_app".equals(method)) {
            Logger.info("ContentProvider", "get_hybrid_running_app");
            // Running-app details are written by RunningAppUtils straight into the response.
            RunningAppUtils.fillRunningApps(response);
        }
        return response;
    }

    /**
     * Stores a bitmap under "icon_" plus the name the caller asked by, which can be an activity
     * name rather than an app ID. The game center ID is served from a bundled drawable. Other IDs
     * need a cached package with an icon URI whose path includes the installed-resource directory.
     * Any missing step or exception just leaves the key out.
     */
    private void loadIcon(Bundle result, String appId, String activityNames) {

        Logger.info("ContentProvider", "get icon  :" + appId+"  IDs:" + activityNames);
        if ("com.vivo.hybrid.game".equals(appId)){
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.game_center_icon);
            if (null != bitmap){
                result.putParcelable("icon_" + activityNames, bitmap);
            }
            return;
        }

        try {
            InstalledPackage entry = PackageCache.getInstance(getContext()).getCachedPackage(appId);
            if (null == entry){
                return;
            }
            Uri iconUri = entry.readIconUri();
            if (null == iconUri) {
                return;
            }
            File app = InstalledPackage.getResourceDir(getContext());
            // Icons whose path lacks the installed-resource directory are skipped rather than
            // read.
            if (!iconUri.getPath().contains(app.getAbsolutePath())){
                Logger.debug("ContentProvider", "getIcon,file does not exist");
                return;
            }

            Bitmap bitmap = IconLoader.readIcon(getContext(),iconUri);
            if (null != bitmap){
                result.putParcelable("icon_" + activityNames, bitmap);
            }
        } catch (Exception e) {
            Logger.info("ContentProvider", "get icon error :" + e);

        }

    }

    /**
     * Uses exactly one input source, in this order: a non-null appId, then the extras list
     * "activityName", then the extras list "appId". Once a list is found the later one is ignored,
     * even if the found list is empty. For example, with appId null and extras holding both lists,
     * only the activity names are used.
     */
    private void putIcons(String appId, Bundle extras, Bundle response, List<String> appIds) {

        if (null != appId) {
            loadIcon(response, appId, appId);
            return;
        }

        if (null != extras) {
            List<String> activityNames = extras.getStringArrayList("activityName");
            if (null != activityNames) {

                for (String activityName : activityNames) {
                    // Any activity name containing the game center ID is treated as that app;
                    // other names are mapped to an app ID by RunningAppUtils.
                    if (activityName.contains("com.vivo.hybrid.game")) {
                        appId = "com.vivo.hybrid.game";
                    } else {
                        appId = RunningAppUtils.getAppIdFromActivity(activityName);
                    }
                    loadIcon(response, appId, activityName);
                }
                return;
            }
        }

        if (null != extras) {
            List<String> requestedAppIds = extras.getStringArrayList("appId");
            if (null != requestedAppIds) {
                for (String requestedAppId : requestedAppIds) {
                    loadIcon(response, requestedAppId, requestedAppId);
                }
            }
        }

    }

    /**
     * Follows the same source order as putIcons and writes "name_" keys. For activity names it
     * also writes "appId_" plus the activity name with the resolved ID, but only when a name was
     * found. The game center always gets one.
     */
    private void putNames(String appId, Bundle extras, Bundle response, List<String> appIds) {
        if (null != appId) {
            // 游戏中心需要特殊处理，所以单独进行判断
            if ("com.vivo.hybrid.game".equals(appId)){
                // The game center's name comes from a string resource instead of the package
                // cache.
                response.putString("name_" + appId, getContext().getString(R.string.game_name));
            } else {
                BaseAppInfo appInfo = PackageCache.getInstance(getContext()).getCachedPackage(appId).readAppInfo();
                if (null != appInfo){
                    response.putString("name_" + appId, appInfo.getName());
                }
            }
            return;
        }
        if (null == extras) {
            return;
        }

        if (null != extras) {
            List<String> activityNames = extras.getStringArrayList("activityName");
            if (null != activityNames) {
                if (null != appId) {
                    // 游戏中心需要特殊处理，所以单独进行判断
                    if ("com.vivo.hybrid.game".equals(appId)){
                        response.putString("name_" + appId, getContext().getString(R.string.game_name));
                    } else {
                        BaseAppInfo appInfo = PackageCache.getInstance(getContext()).getCachedPackage(appId).readAppInfo();
                        if (null != appInfo){
                            response.putString("name_" + appId, appInfo.getName());
                        }
                    }
                    return;
                }

                // Example: activity name X, not containing the game ID, maps to app ID A; if A's
                // cached info exists, the response gets name_X set to that app's name and appId_X
                // set to A.
                for (String activityName : activityNames) {
                    if (activityName.contains("com.vivo.hybrid.game")) {
                        response.putString("name_" + activityName, getContext().getString(R.string.game_name));
                        response.putString("appId_" + activityName, "com.vivo.hybrid.game");
                    } else {
                        appId = RunningAppUtils.getAppIdFromActivity(activityName);
                        BaseAppInfo appInfo = PackageCache.getInstance(getContext()).getCachedPackage(appId).readAppInfo();
                        if (null != appInfo){
                            response.putString("name_" + activityName, appInfo.getName());
                            response.putString("appId_" + activityName, appId);
                        }
                    }
                }
                return;
            }
        }
        if (null != extras) {
            List<String> requestedAppIds = extras.getStringArrayList("appId");
            if (null != requestedAppIds) {
                for (String requestedAppId : requestedAppIds) {
                    // Here keys use the requested ID itself, and an ID with no cached app info
                    // produces no entry.
                    if ("com.vivo.hybrid.game".equals(requestedAppId)){
                        response.putString("name_" + requestedAppId, getContext().getString(R.string.game_name));
                    } else {
                        BaseAppInfo appInfo = PackageCache.getInstance(getContext()).getCachedPackage(requestedAppId).readAppInfo();
                        if (null != appInfo){
                            response.putString("name_" + requestedAppId, appInfo.getName());
                        }
                    }
                }
            }
        }
    }

}
