/*
 * Builds and caches the app lists shown by a history home-screen widget. One list is built from
 * recently used apps taken from the app manager or local storage. Two more lists, recommended and
 * favorite, are fetched from a remote service and cached as JSON in a data-share provider.
 * loadRecommendApps and loadFavoriteApps read that cache first. They request again only when the
 * network state, a one-day timestamp in AppPrefs, missing icon URLs or a force flag call for it,
 * then save the result, prune old icon files and answer through AppListCallback. Icons then go
 * through filterAppsNeedingIcon, downloadAllAppIcons (which blocks for up to 10 seconds on a
 * latch) and attachIcons, which rounds the corners. The dataShare keys, the icon path scheme under
 * the cache directory and a one-element timeout flag are shared between these steps.
 */
package com.vivo.hybrid.main.appwidget;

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
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.FlaggedNetDataLoader;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.appwidget.history.HistoryWidgetAppInfo;
import com.vivo.hybrid.main.shortcut.ShortcutUpdateUtils;
import com.vivo.hybrid.main.storage.AppsModel;
import com.vivo.identifier.IdentifierManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so all state between calls lives in dataShare rows, AppPrefs timestamps and
 * icon files under the cache directory.
 */
public class AppWidgetUtils {

    /**
     * Reports one load outcome. Success may come with a null or empty list. Error codes set in
     * this class are -2 for no network and -4 for a missing list node; any other code is the
     * loader's own code from a failed request.
     */
    interface AppListCallback {
        void onAppListLoaded(Context context, boolean success, int errorCode, String errorMsg, List<HistoryWidgetAppInfo> apps);
    }

    /**
     * iconPath is null when downloadIcon rejects the URL or the request fails at the network
     * level. Every response handled in onResponse reports true with the target path, whether or
     * not a file was written.
     */
    interface IconDownloadCallback {
        void onIconDownloaded(boolean success, String iconPath);
    }

    /**
     * 从APP历史列表中根据某种规则选择最近range个打开的APPInfo的集合
     *
     * @param range
     */
    public static List<HistoryWidgetAppInfo> buildWidgetAppList(Context context, int range) {
        // The stored apps from AppsModel are used only when the manager's list is empty. Their
        // values are added into the list returned by getAppItemList, and that same list is later
        // filtered and sorted in place.
        List<AppItem> allApps = AppManager.getInstance().getAppItemList();
        if (allApps.size() == 0) {
            Map<String, AppItem> appItemMap = AppsModel.queryAllApps(context);
            if (appItemMap != null && appItemMap.size() > 0) {
                allApps.addAll(appItemMap.values());
            }
        }

        // Returns null rather than an empty list when neither source knows any app.
        if (allApps.size() == 0) {
            return null;
        }

        // Games and the two center packages are removed before ranking, so they never take one of
        // the range slots.
        removeExcludedApps(allApps);

        // Sorted newest-first by last use time. A range of 0 or less keeps every app, and a range
        // larger than the list is clamped: range 5 with 3 apps gives 3.
        List<AppItem> topApps = selectTopApps(allApps, range, false);

        if (topApps == null || topApps.size() <= 0) { // 还是没有历史应用
            return null;
        }

        List<HistoryWidgetAppInfo> widgetAppInfos = new ArrayList<>();
        int order = 1;  // 从1开始，HistoryWidgetAppInfo使用该值表示排序
        for (AppItem app : topApps) {
            // A null from fromAppInfo still uses up an order number, because order++ runs before
            // the null check. With apps A, B and C where B gives null, A gets order 1 and C gets
            // order 3.
            HistoryWidgetAppInfo info = HistoryWidgetAppInfo.fromAppInfo(app, order++);
            if (info != null) {
                // An app is kept only when the package cache has an icon URI for it. The result
                // can therefore be shorter than range, and it is an empty list, not null, when no
                // app has an icon.
                Uri uri = PackageCache.getInstance(context).getCachedPackage(info.getPkgName()).readIconUri();
                if (uri != null) {
                    info.setLocalIconUri(uri.toString());
                    widgetAppInfos.add(info);
                }
            }
        }
        return widgetAppInfos;
    }

    /**
     * 根据最近使用时间排序，enableReversedOrder为false时倒序
     *
     * @param appItems appList
     * @param count    截取前几位app item
     */
    private static List<AppItem> selectTopApps(List<AppItem> appItems, int count, final boolean enableReversedOrder) {
        // A null input gives null. Any other input, even an empty list, gives a new list.
        List<AppItem> realTopApps = null;
        if (appItems != null) {
            // Sorts the caller's list in place, so the caller sees the new order after this method
            // returns.
            Collections.sort(appItems, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem item1, AppItem item2) {
                    long left, right;
                    // When enableReversedOrder is false, the operands are swapped, which sorts by
                    // descending last use time. Times 100, 300 and 200 come out as 300, 200, 100.
                    // When the flag is true, they come out ascending.
                    if (!enableReversedOrder) {
                        left = item2.getLastUseTime();
                        right = item1.getLastUseTime();
                    } else {
                        left = item1.getLastUseTime();
                        right = item2.getLastUseTime();
                    }
                    // A three-way comparison on longs, because a long difference can't be returned
                    // as an int without losing its sign or size.
                    return (left < right) ? -1 : ((left == right) ? 0 : 1);
                }
            });
            if (count <= 0) {
                realTopApps = new ArrayList<>(appItems);
            } else {
                if (count > appItems.size()) {
                    count = appItems.size();
                }
                // Copying the sublist keeps the result separate from the sorted input, so later
                // changes to either list don't show in the other.
                realTopApps = new ArrayList<>(appItems.subList(0, count));
            }

        }
        return realTopApps;
    }

    /**
     * 过滤游戏，并根据包名过滤快应用中心和快游戏中心
     *
     * @param allApps
     */
    public static void removeExcludedApps(List<AppItem> allApps) {
        // The iterator's remove deletes entries during the loop without a
        // ConcurrentModificationException. The list passed in must support removal.
        for (Iterator<AppItem> iterator = allApps.iterator(); iterator.hasNext(); ) {
            AppItem item = iterator.next();
            if (item.isGame()
                    || "com.quickapp.center".equals(item.getPackageName())
                    || "com.vivo.quickgamecenter".equals(item.getPackageName())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true only if some cached entry has a non-empty icon URL. A null or empty map gives
     * false. Values must be non-null, which the reader guarantees.
     */
    private static boolean containsIconUrl(Map<String, HistoryWidgetAppInfo> localCacheList) {
        if (localCacheList == null) {
            return false;
        }
        // Stops at the first non-empty URL. Entries whose URLs are empty, empty, then set give
        // true on the third entry.
        for (Map.Entry<String, HistoryWidgetAppInfo> entry : localCacheList.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue().getIconUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除需要重新获取的icon缓存数据
     * 由于能够请求到icon数据时已经将Uri写入到对应的localCacheList中了，所以遍历localCacheList来处理
     */
    private static void removeStaleIcons(Context context, List<HistoryWidgetAppInfo> requestApps, Map<String, HistoryWidgetAppInfo> localCacheList) {
        // A null request list returns without touching the map or any file. Otherwise
        // localCacheList must be non-null; both callers reach here only with a non-empty cache
        // map.
        if (requestApps == null) {
            return;
        }
        // 过滤已经下载的icon
        for (HistoryWidgetAppInfo requestApp : requestApps) {
            HistoryWidgetAppInfo cachedApp = localCacheList.get(requestApp.getPkgName());
            if (cachedApp != null) {
                // A requested app with no recorded local URI is dropped from the map, so the
                // second pass won't delete the file at its rebuilt path.
                if (TextUtils.isEmpty(cachedApp.getLocalIconUri())) {
                    localCacheList.remove(requestApp.getPkgName());
                } else {
                    // 若缓存的icon地址和请求到的一致，说明没有变更，不需要重新下载
                    if (TextUtils.equals(requestApp.getIconUrl(), cachedApp.getIconUrl())) {
                        // The URI's path gives the file location. A file URI for /data/cache/x.png
                        // yields /data/cache/x.png.
                        String iconPath = Uri.parse(cachedApp.getLocalIconUri()).getPath();
                        if (!TextUtils.isEmpty(iconPath)) {
                            File file = new File(iconPath);
                            if (file.exists()) {
                                requestApp.setLocalIconUri(cachedApp.getLocalIconUri());
                            }
                        }
                        // The entry is dropped even when the file is gone. In that case the
                        // requested app gets no copied URI, and filterAppsNeedingIcon will select
                        // it for download later.
                        localCacheList.remove(requestApp.getPkgName());
                    }
                }
            }
        }

        // 将APP列表中不再需要的APP缓存icon清除，那些没有文件的笔在后续下载还会清除的
        for (Map.Entry<String, HistoryWidgetAppInfo> entry : localCacheList.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue().getLocalIconUri())) {
                String iconPath = Uri.parse(entry.getValue().getLocalIconUri()).getPath();
                File icon = null;
                if (!TextUtils.isEmpty(iconPath)) {
                    icon = new File(iconPath);
                }
                if (icon != null && icon.exists()) {
                    icon.delete();
                }
            } else {
                // For an entry with no recorded URI, the path is rebuilt the same way
                // downloadAllAppIcons writes it. Type 1 uses the prefix "rcmd" and every other
                // type uses "favorate". For type 1, com.Example.App becomes
                // history_widget_icon/rcmdcomexampleapp.png under the cache directory.
                String icon = entry.getValue().getType() == 1 ? "rcmd" : "favorate";
                String localPath = context.getCacheDir() + "/history_widget_icon/" + icon + entry.getValue().getPkgName().replace(".", "").toLowerCase() + ".png";
                File tmpIcon = new File(localPath);
                if (tmpIcon.exists()) {
                    tmpIcon.delete();
                }
            }
        }
    }

    /**
     * Groups entries by type: type 1 goes to the recommended key and type 3 to the favorite key,
     * and any other type is not saved. A key is written only when its group is non-empty, so an
     * empty group leaves the earlier stored value in place. The recommended key is written first,
     * so it stays saved even if the favorite write then throws.
     */
    public static void saveAllAppInfo(Context context, List<HistoryWidgetAppInfo> allApps) {
        if (allApps == null || allApps.size() == 0) {
            return;
        }
        JSONArray rcmdAppList = new JSONArray();
        JSONArray favoriteAppList = new JSONArray();

        int index;
        try {
            for (index = 0; index < allApps.size(); index++) {
                HistoryWidgetAppInfo app = allApps.get(index);
                if (app.getType() == 1) {
                    JSONObject appObject = app.toJson();
                    if (appObject != null) {
                        rcmdAppList.put(appObject);
                    }
                } else if (app.getType() == 3) {
                    JSONObject appObject = app.toJson();
                    if (appObject != null) {
                        favoriteAppList.put(appObject);
                    }
                }
            }

            if (rcmdAppList.length() > 0) {
                JSONObject rcmdObject = new JSONObject();
                rcmdObject.put("rcmd_app_list", rcmdAppList);
                DataShareModel.saveData(context, "rcmd_app_data", rcmdObject.toString());
            }

            if (favoriteAppList.length() > 0) {
                JSONObject favoriteObject = new JSONObject();
                favoriteObject.put("favorite_app_list", favoriteAppList);
                DataShareModel.saveData(context, "favorite_app_data", favoriteObject.toString());
            }
        } catch (Exception e) {
            Logger.error("AppWidgetUtils", "saveRcmdAndFavoriteAppInfo failed", e);
        }
    }

    /**
     * Unlike saveAllAppInfo, this ignores each entry's type and writes the whole list under one
     * key. It writes even an empty list, which replaces the stored data with an empty array. A
     * null list writes nothing.
     */
    public static void saveAppInfo(Context context, boolean isRcmd, List<HistoryWidgetAppInfo> result) {
        if (result == null) {
            return;
        }

        JSONArray appList = new JSONArray();
        try {
            for (int i = 0; i < result.size(); i++) {
                HistoryWidgetAppInfo app = result.get(i);
                JSONObject appObject = app.toJson();
                if (appObject != null) {
                    appList.put(appObject);
                }
            }

            // These keys and object names must match the ones readAppInfoFromDataShare uses, or
            // the saved data will never be read back as cache.
            String key = isRcmd ? "rcmd_app_data" : "favorite_app_data";
            String objectName = isRcmd ? "rcmd_app_list" : "favorite_app_list";
            JSONObject object = new JSONObject();
            object.put(objectName, appList);
            DataShareModel.saveData(context, key, object.toString());
        } catch (Exception e) {
            Logger.error("AppWidgetUtils", "saveRcmdOrFavoriteAppInfo failed", e);
        }

    }

    /**
     * rcmd means isRcmd = true
     */
    private static Map<String, HistoryWidgetAppInfo> readAppInfoFromDataShare(Context context, boolean isRcmd) {
        // Returns null when there is no row, no data, an empty or missing array, or any exception.
        // Callers treat null as "no cache".
        Map<String, HistoryWidgetAppInfo> localCacheList = null;
        Cursor cursor = null;
        try {
            String key= isRcmd ? "rcmd_app_data" : "favorite_app_data";
            // Filters the provider on the dataKey column and reads only the first matching row.
            cursor = context.getContentResolver().query(WidgetCarouselManager.CONTENT_URI, null, "dataKey=? ", new String[]{key}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String data = cursor.getString(cursor.getColumnIndex("data"));
                if (data != null) {
                    JSONObject object = new JSONObject(data);
                    JSONArray appList = object.optJSONArray(isRcmd ? "rcmd_app_list" : "favorite_app_list");
                    if (appList != null && appList.length() > 0) {
                        localCacheList = new HashMap<>();
                        for (int i = 0; i < appList.length(); i++) {
                            JSONObject appObject = appList.getJSONObject(i);
                            HistoryWidgetAppInfo app = HistoryWidgetAppInfo.fromJson(appObject);
                            if (app != null) {
                                // The map is keyed by package name, so when a package appears
                                // twice the later entry wins. Lists built from values() come out
                                // in hash order, not stored order; only the order field keeps the
                                // ranking.
                                localCacheList.put(app.getPkgName(), app);
                            }
                        }
                    }
                }
            } else {
                Logger.info("AppWidgetUtils", "data has not be init, isGetRcmdAppInfo: " + isRcmd);
            }
        } catch (Exception e) {
            // Any parse error throws away the partly built map, so the caller never gets a
            // half-read cache.
            localCacheList = null;
            Logger.error("AppWidgetUtils", "get rcmd Or favorite app info failed", e);
        } finally {
            // The cursor is closed in finally, so it is released on the exception path too.
            if (cursor != null) {
                cursor.close();
            } else {
                Logger.info("AppWidgetUtils", "Cursor abnormal closure");
            }
        }
        return localCacheList;
    }

    /**
     * 上次请求时间超过一天或强制刷新时，重新请求推荐应用
     *
     * @param forceRefresh 强制刷新
     */
    public static void loadRecommendApps(Context context, boolean forceRefresh, AppListCallback callback) {
        // The cached recommended list is read before anything else. With a non-empty cache, the
        // caller always gets some list, even when offline or when the request fails.
        final Map<String, HistoryWidgetAppInfo> localCacheList = readAppInfoFromDataShare(context, true);
        if (localCacheList != null && localCacheList.size() > 0) { // dataShare中已经存放有数据，当作本地缓存数据
            final List<HistoryWidgetAppInfo> localResult = new ArrayList<>(localCacheList.values());
            // 判断当前是否有网络
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger.info("AppWidgetUtils", "getRcmdAppInfo network unavailable");
                callback.onAppListLoaded(context, true, 0, null, localResult);
                return;
            }
            // 判断时间是否间隔超过一天
            boolean timeOut = System.currentTimeMillis() - AppPrefs.getLastRequestRcmdAppTime(context) > 1 * 24 * 3600 * 1000;
            // containsIconUrl checks for a non-empty icon URL in any cached entry. Cached data
            // where every icon URL is empty forces a refresh.
            if (!containsIconUrl(localCacheList) || forceRefresh || timeOut) {
                // 本地缓存没有数据icon的Url，是老版本存下来的数据，需要重新请求数据，刷新缓存中icon的Url
                requestRecommendApps(context, new AppListCallback() {
                    @Override
                    public void onAppListLoaded(Context context, boolean success, int errorCode, String errorMsg, List<HistoryWidgetAppInfo> result) {
                        // A successful but empty result is treated like a failure, and the cache
                        // is kept. This differs from the favorite path, which accepts empty
                        // results.
                        if (success && result != null && result.size()>0) {
                            // Runs before saving, so any local icon URI reused from the cache is
                            // already set on the result entries when they are saved and returned.
                            removeStaleIcons(context, result, localCacheList);
                            // 保存请求到的数据到dataShare
                            saveAppInfo(context, true, result);
                            // The timestamp moves only on a non-empty success, so a failed or
                            // empty request is retried on the next call.
                            AppPrefs.setLastRequestRcmdAppTime(context, System.currentTimeMillis());
                            callback.onAppListLoaded(context, success, 0, null, result);
                        } else {
                            // 请求结果为空，有缓存数据，则使用缓存数据
                            callback.onAppListLoaded(context, true, 0, null, localResult);
                        }
                    }
                });
            } else {
                // 不需要重新请求更新，直接走去缓存中的数据
                callback.onAppListLoaded(context, true, 0, null, localResult);
            }
            return;
        }
        // With no cache and no network, nothing can be shown, so this is the only offline case in
        // this method that reports failure (-2).
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("AppWidgetUtils", "getRcmdAppInfo network unavailable");
            callback.onAppListLoaded(context, false, -2, "getRcmdAppInfo network unavailable", null);
            return;
        }
        // With no cache, a request is always made, whatever the timestamp says.
        requestRecommendApps(context, new AppListCallback() {
            @Override
            public void onAppListLoaded(Context context, boolean success, int errorCode, String errorMsg, List<HistoryWidgetAppInfo> result) {
                // A successful empty list is saved as an empty array and the timestamp is updated.
                // An empty array reads back as no cache, so the next call requests again.
                if (success) {
                    // 保存请求到的数据到dataShare
                    saveAppInfo(context, true, result);
                    AppPrefs.setLastRequestRcmdAppTime(context, System.currentTimeMillis());
                    callback.onAppListLoaded(context, success, errorCode, errorMsg, result);
                } else {
                    callback.onAppListLoaded(context, false, errorCode, errorMsg, null);
                }
            }
        });
    }

    public static void loadFavoriteApps(Context context, boolean forceRefresh, AppListCallback callback) {
        final Map<String, HistoryWidgetAppInfo> localCacheList = readAppInfoFromDataShare(context, false);
        // Computed before the cache check, because the no-cache branch below also uses it.
        boolean timeOut = System.currentTimeMillis() - AppPrefs.getLastRequestFavoriteAppTime(context) > 1 * 24 * 3600 * 1000;

        // dataShare中已经存放有数据，当作本地缓存数据
        if (localCacheList != null && localCacheList.size() > 0) {
            final List<HistoryWidgetAppInfo> localResult = new ArrayList<>(localCacheList.values());
            // 判断当前是否有网络
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger.info("AppWidgetUtils", "getFavoriteAppInfo network unavailable");
                callback.onAppListLoaded(context, true, 0, null, localResult);
                return;
            }
            // 缓存中有icon的Url且未超时，直接使用缓存数据
            if (!forceRefresh && containsIconUrl(localCacheList) && !timeOut) {
                callback.onAppListLoaded(context, true, 0, null, localResult);
                return;
            }
            requestFavoriteApps(context, new AppListCallback() {
                @Override
                public void onAppListLoaded(Context context, boolean success, int errorCode, String errorMsg, List<HistoryWidgetAppInfo> result) {
                    if (success) {
                        // An empty successful result is accepted here. With an empty list, the
                        // first pass of removeStaleIcons keeps nothing, so every cached favorite
                        // icon file is deleted, and an empty array is then saved.
                        removeStaleIcons(context, result, localCacheList);
                        saveAppInfo(context, false, result);
                        AppPrefs.setLastRequestFavoriteAppTime(context, System.currentTimeMillis());
                        callback.onAppListLoaded(context, success, errorCode, errorMsg, result);
                    } else {
                        // 请求失败，有缓存数据，则使用缓存数据
                        callback.onAppListLoaded(context, true, errorCode, errorMsg, localResult);
                    }
                }
            });
            return;
        }

        // 判断当前是否有网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("AppWidgetUtils", "getFavoriteAppInfo network unavailable");
            callback.onAppListLoaded(context, false, -2, "getFavoriteAppInfo network unavailable", null);
            return;
        }

        // dataShare没有缓存数据，forceRefresh == false且未超时
        if (!forceRefresh && !timeOut) {
            Logger.info("AppWidgetUtils", "request favorite data time interval not exceeded");
            callback.onAppListLoaded(context, true, 0, null, null);
            return;
        }

        // 直接请求数据
        requestFavoriteApps(context, new AppListCallback() {
            @Override
            public void onAppListLoaded(Context context, boolean success, int errorCode, String errorMsg, List<HistoryWidgetAppInfo> result) {
                // 保存请求到的数据到dataShare
                if (success) {
                    saveAppInfo(context, false, result);
                    AppPrefs.setLastRequestFavoriteAppTime(context, System.currentTimeMillis());
                    callback.onAppListLoaded(context, success, errorCode, errorMsg, result);
                }else{
                    callback.onAppListLoaded(context, false, errorCode, errorMsg, null);
                }

            }
        });
    }

    private static void requestRecommendApps(final Context context, final AppListCallback callback) {
        FlaggedNetDataLoader<Void> rcmdLoader = new FlaggedNetDataLoader<>(context);
        final Map<String, String> urlParamsMap = new HashMap<>();
        // The service is asked for five apps, and the parser below also caps the list at five.
        urlParamsMap.put("num", "5");
        rcmdLoader.fetchAsyncWithRetry("https://widget-api.example/widget/rpk-recommend",
                urlParamsMap, new JsonResultParser<Void>() {
                    // Delivers the result through callback itself and returns null, because the
                    // loader's Void result carries nothing. Both parse and parseData end here.
                    Void parseRecommendObject(JSONObject responseObject) throws JSONException {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        if (dataObject == null) {
                            Logger.error("AppWidgetUtils", "null of recommended app");
                            callback.onAppListLoaded(context, false, -4, "null of recommended app", null);
                            return null;
                        }

                        JSONArray appListArray = dataObject.optJSONArray("list");
                        List<HistoryWidgetAppInfo> result = new ArrayList<>();
                        if (appListArray != null && appListArray.length() > 0) {
                            // Caps the list at five entries: 8 entries give the first 5, and 3
                            // entries give all 3. Orders 1 to 5 are handed out in list order, and
                            // an entry that parses to null still uses up its number.
                            int toCount = 5;
                            int order = 1; // 从1开始，HistoryRecommendApp使用该值表示排序
                            int len = appListArray.length();
                            if (len <= toCount) {
                                toCount = appListArray.length();
                            }
                            for (int i = 0; i < toCount; i++) {
                                JSONObject appObject = appListArray.getJSONObject(i);
                                HistoryWidgetAppInfo app = HistoryWidgetAppInfo.fromSearchJson(appObject, order++);
                                if (app != null) {
                                    result.add(app);
                                }
                            }
                        } else {
                            Logger.info("AppWidgetUtils", "rcmd apps is empty");
                        }
                        // Reports success even when the list is empty or the "list" array is
                        // missing.
                        callback.onAppListLoaded(context, true, 0, null, result);
                        return null;
                    }

                    Void parseRecommendString(String response) throws CryptoException, JSONException {
                        JSONObject responseObject = new JSONObject(response);
                        // A missing code reads as -1. Any code other than 2000 is thrown as a
                        // CryptoException to the loader, and parsing stops there.
                        int requestCode = responseObject.optInt("code", -1);
                        if (requestCode != 2000) {
                            throw new CryptoException("code =  " + requestCode);
                        }
                        return parseRecommendObject(responseObject);
                    }

                    @Override
                    public Void parse(JSONObject result) throws JSONException {
                        return parseRecommendObject(result);
                    }

                    @Override
                    public Void parseData(String result) throws CryptoException, JSONException {
                        return parseRecommendString(result);
                    }
                }, new DataLoader2.LoadCallback<Void>() {
                    @Override
                    public void onSuccess(LoadResult<Void> result) {
                        Logger.info("AppWidgetUtils", "requestRcmdApps success");

                    }

                    @Override
                    public void onFailure(LoadResult<Void> result) {
                        Logger.error("AppWidgetUtils", "requestRcmdApps failed", result.getError());
                        String msg = "requestRcmdApps failed";
                        if (result.getError() != null) {
                            msg = msg + ", " + result.getError().getMessage();
                        }
                        callback.onAppListLoaded(context, false, result.getCode(), msg, null);
                    }
                }, 0);
    }

    private static void requestFavoriteApps(final Context context, final AppListCallback callback) {
        final Map<String, String> urlParamsMap = new HashMap<>();
        // The "imei" parameter carries getDeviceIdentifier's value: the IMEI up to API 28, and the
        // OAID above it.
        urlParamsMap.put("imei", getDeviceIdentifier(context));
        // The VAID is added only above API 28, the same limit getVaid checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            urlParamsMap.put("vaid", getVaid(context));
        }
        urlParamsMap.put("romVersion", String.valueOf(SystemPropertiesUtils.getOsVersion()));
        // Asks the service for four favorite apps. The parser below takes every entry it gets and
        // applies no cap.
        urlParamsMap.put("size", "4");

        FlaggedNetDataLoader<Void> loader = new FlaggedNetDataLoader<>(context);
        loader.fetchAsyncWithRetry("https://widget-api.example/widget/list-collection", urlParamsMap,
                new JsonResultParser<Void>() {
                    Void parseFavoriteObject(JSONObject wrapperObj) throws JSONException {
                        // optJSONArray returns null when "data" is absent or is not an array, and
                        // that is reported as failure -4.
                        JSONArray appList = wrapperObj.optJSONArray("data");
                        if (appList == null) {
                            Logger.error("AppWidgetUtils", "null of favorite app");
                            callback.onAppListLoaded(context, false, -4, "null of favorite app", null);
                            return null;
                        }
                        List<HistoryWidgetAppInfo> favoriteApps = new ArrayList<>();
                        if (appList != null && appList.length() > 0) {
                            // Three favorites get orders 6, 7 and 8, so they sort after the five
                            // recommended slots 1 to 5.
                            int order = 6; // 距离rcmd应用6开始，HistoryWidget使用该值表示排序
                            for (int i = 0; i < appList.length(); i++) {
                                JSONObject appObj = appList.getJSONObject(i);
                                HistoryWidgetAppInfo app = HistoryWidgetAppInfo.fromWidgetJson(appObj, order++);
                                if (app != null) {
                                    favoriteApps.add(app);
                                }
                            }
                        } else {
                            Logger.info("AppWidgetUtils", "favorite apps is empty");
                        }
                        callback.onAppListLoaded(context, true, 0, null, favoriteApps);
                        return null;

                    }

                    Void parseFavoriteString(String response) throws CryptoException, JSONException {
                        JSONObject wrapperObj = new JSONObject(response);
                        int requestCode = wrapperObj.optInt("code", -1);

                        // The same code gate as the recommended request: anything other than 2000
                        // is thrown as a CryptoException.
                        if (requestCode != 2000) {
                            throw new CryptoException("code =  " + requestCode);
                        }
                        return parseFavoriteObject(wrapperObj);
                    }

                    @Override
                    public Void parse(JSONObject result) throws JSONException {
                        return parseFavoriteObject(result);
                    }

                    @Override
                    public Void parseData(String result) throws CryptoException, JSONException {
                        return parseFavoriteString(result);
                    }
                }, new DataLoader2.LoadCallback<Void>() {
                    @Override
                    public void onSuccess(LoadResult<Void> result) {// success在callback中有用到listener调用

                        Logger.info("AppWidgetUtils", "requestFavoriteApps success");
                    }

                    @Override
                    public void onFailure(LoadResult<Void> result) {
                        Logger.error("AppWidgetUtils", "requestFavoriteApps failed", result.getError());
                        String msg = "requestFavoriteApps failed";
                        if (result.getError() != null) {
                            msg = msg + ", " + result.getError().getMessage();
                        }
                        callback.onAppListLoaded(context, false, result.getCode(), msg, null);
                    }
                }, 0);
    }

    /**
     * 筛选出需要下载icon的应用：类型不为2，且本地icon文件不存在
     */
    public static List<HistoryWidgetAppInfo> filterAppsNeedingIcon(List<HistoryWidgetAppInfo> widgetAppList) {
        // Never returns null. A null or empty input gives an empty list.
        List<HistoryWidgetAppInfo> needIconApps = new ArrayList<>();
        if (widgetAppList != null && widgetAppList.size() > 0) {
            for (int index = 0; index < widgetAppList.size(); index++) {
                HistoryWidgetAppInfo app = widgetAppList.get(index);
                if (app.getType() != 2) {
                    // An app is skipped only when its local URI resolves to a file that exists. A
                    // missing URI, an empty path or a missing file all put the app in the download
                    // list.
                    if (!TextUtils.isEmpty(app.getLocalIconUri())) {
                        String iconPath = Uri.parse(app.getLocalIconUri()).getPath();
                        if (!TextUtils.isEmpty(iconPath) && new File(iconPath).exists()) {
                            continue;
                        }
                    }
                    needIconApps.add(app);
                }
            }
        }
        return needIconApps;
    }

    public static boolean downloadAllAppIcons(final Context context, final List<HistoryWidgetAppInfo> requestApps) {
        // Nothing to fetch counts as success.
        if (requestApps == null || requestApps.size() == 0) {
            return true;
        }

        // 判断当前是否有网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("AppWidgetUtils", "requestAllAppIcon network unavailable");
            return false;
        }
        // One count per app. Each app counts down exactly once: right away if it has no URL,
        // otherwise in its download callback, unless the wait has already ended.
        final CountDownLatch signal = new CountDownLatch(requestApps.size());
        // CountDownLatch.await的超时判断会有timeout事件，从而可能会出现没使用的icon文件，使用标志为判断下载模块是否还在使用
        final boolean[] isTimeOut = new boolean[1];
        for (final HistoryWidgetAppInfo app : requestApps) {
            String iconUrl = app.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                if (signal.getCount() > 0) {
                    signal.countDown();
                }
                continue;
            }
            // The same path scheme removeStaleIcons rebuilds: type 1 gets the prefix "rcmd" and
            // every other type "favorate", followed by the package name with dots removed and in
            // lower case, then ".png".
            String icon = app.getType() == 1 ? "rcmd" : "favorate";
            String localPath = context.getCacheDir() + "/history_widget_icon/" + icon + app.getPkgName().replace(".", "").toLowerCase() + ".png";
            // For a URL rejected in downloadIcon, the callback runs synchronously, before
            // downloadIcon returns.
            downloadIcon(iconUrl, localPath, isTimeOut, new IconDownloadCallback() {
                @Override
                public void onIconDownloaded(boolean success, String iconPath) {
                    // A callback that arrives after the wait ended deletes its file and leaves the
                    // latch alone, so the app gets no URI. This keeps orphan icon files from
                    // piling up.
                    if (isTimeOut[0]) {
                        File file = null;
                        if (!TextUtils.isEmpty(iconPath)) {
                            file = new File(iconPath);
                        }
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        return;
                    }
                    // Success alone is not enough, since onResponse reports true for any status.
                    // The file URI is set on the app object only when a file exists at the path.
                    if (success) {
                        File file = null;
                        if (!TextUtils.isEmpty(iconPath)) {
                            file = new File(iconPath);
                        }
                        if (file != null && file.exists()) {
                            Uri iconUri = Uri.fromFile(file);
                            app.setLocalIconUri(iconUri.toString());
                        }
                    }
                    // Failures count down too, so the latch reaches zero once every app has
                    // reported.
                    if (signal.getCount() > 0) {
                        signal.countDown();
                    }
                }
            });
        }

        boolean await = false;
        try {
            // Blocks the calling thread for up to 10 seconds.
            await = signal.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interruption is handled like a timeout.
            await = false;
            Logger.warn("AppWidgetUtils", "requestAllAppIcon await timeout : " + e);
        }
        // Set after the wait, so downloads that finish later discard their files instead of
        // writing URIs into apps.
        if (!await) {
            isTimeOut[0] = true;
        }
        // False means some icons may be missing. Apps whose downloads finished in time keep the
        // URIs already set on them.
        return await;
    }

    private static void downloadIcon(String url, final String iconPath, final boolean[] isTimeOut, final IconDownloadCallback callback) {
        // Both early rejections call the callback synchronously with a null path.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(iconPath)) {
            callback.onIconDownloaded(false, null);
            Logger.warn("AppWidgetUtils", "url or iconPath is empty");
            return;
        }
        // 只支持http和https的icon地址
        if (!url.startsWith("https") && !url.startsWith("http")) {
            callback.onIconDownloaded(false, null);
            return;
        }

        Request.Builder builder = new Request.Builder().url(url);
        Request request = builder.get().build();
        // Uses the shared OkHttp client. enqueue runs the request asynchronously and calls back on
        // OkHttp's threads.
        ShortcutUpdateUtils.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("AppWidgetUtils", "download icon error : " + e);
                callback.onIconDownloaded(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // If the wait has already ended, the body is closed and the callback is never
                // called, so nothing is written.
                if (isTimeOut[0]) {
                    Logger.info("AppWidgetUtils", "download icon timeout interrupt");
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    return;
                }
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                Bitmap bitmap = null;
                try {
                    // Only a 200 response with a body writes a file. Other statuses skip to
                    // finally, which still reports true.
                    if (response != null && response.code() == 200 && response.body() != null) {
                        // Only ".png" paths get a format. Paths built by downloadAllAppIcons
                        // always end in ".png".
                        final Bitmap.CompressFormat format;
                        if (iconPath.endsWith(".png")) {
                            format = Bitmap.CompressFormat.PNG;
                        } else {
                            format = null;
                        }
                        inputStream = response.body().byteStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        File iconFile = new File(iconPath);
                        // The parent directory is created on the first download into the icon
                        // folder.
                        if (!iconFile.exists()) {
                            File iconDir = iconFile.getParentFile();
                            if (!iconDir.exists()) {
                                iconDir.mkdirs();
                            }
                        }
                        // Opening the stream truncates any older icon at the same path before the
                        // new one is written.
                        outputStream = new FileOutputStream(iconFile);
                        if (bitmap != null && format != null) {
                            // Decodes the body into a bitmap and re-encodes it as PNG at quality
                            // 100.
                            bitmap.compress(format, 100, outputStream);
                        }
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    Logger.warn("AppWidgetUtils", "download icon error : " + e);
                } finally {
                    PlatformFileUtils.copy(inputStream, outputStream);
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    // The bitmap was used only for encoding, so its pixel memory is freed here.
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                    // Reports true with the path whether or not the write worked.
                    // downloadAllAppIcons checks that the file exists before using it.
                    if (callback != null) {
                        callback.onIconDownloaded(true, iconPath);
                    }
                }
            }
        });
    }

    /**
     * Sets a rounded bitmap on each app that has a local icon URI. Apps with no URI or an
     * unreadable icon keep whatever icon they had.
     */
    public static void attachIcons(Context context, List<HistoryWidgetAppInfo> widgetAppList) {
        if (widgetAppList == null || widgetAppList.size() == 0) {
            return;
        }

        for (int index = 0; index < widgetAppList.size(); index++) {
            HistoryWidgetAppInfo app = widgetAppList.get(index);
            if (!TextUtils.isEmpty(app.getLocalIconUri())) {
                Bitmap icon = loadIconBitmap(context, Uri.parse(app.getLocalIconUri()));
                if (icon != null) {
                    app.setIcon(icon);
                }
            }
        }
    }

    private static Bitmap loadIconBitmap(Context context, Uri iconUri) {
        Bitmap bitmap = IconLoader.readIcon(context, iconUri, false);
        if (bitmap == null) {
            return null;
        }
        // The output has the same size as the source, so rounding masks the corners without
        // scaling the image.
        return makeRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    private static Bitmap makeRoundedBitmap(Bitmap bitmap, int width, int height) {
        if (null == bitmap) {
            return null;
        }

        // ARGB_8888 has an alpha channel, so the corners outside the rounded rectangle stay
        // transparent.
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        // 先画圆角矩形
        RectF rf = new RectF(0, 0, width, height);
        // The corner radius is 23% of the width. A 192-pixel-wide icon gets a radius of about 44
        // pixels.
        float radius = 0.23f * width;
        canvas.drawRoundRect(rf, radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which cuts the
        // corners off the icon.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draws the whole source into the output rectangle. With the sizes passed by
        // loadIconBitmap, this is a one-to-one copy.
        canvas.drawBitmap(bitmap, rect, rf, paint);

        return output;
    }

    /**
     * 从历史组件进入快应用中心时提示
     */
    public static void showEnterToast(Context context, String pkgName, LaunchSource source) {
        if (context == null || source == null) {
            return;
        }
        // The toast shows only when all three match: the target is the quick app center, and the
        // launch came from this package's desktop history widget.
        if ("com.quickapp.center".equals(pkgName)
                && "com.vivo.hybrid".equals(source.getPackageName())
                && "desktop_history_widget".equals(source.getType())) {
            Toast.makeText(context, R.string.toast_enter_quickapp_center, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按优先级对AppWidgetInfo进行排序
     * @param widgetAppList 需要排序的list
     * @param enableReversedOrder 为true时：优先级小的在前面，为false时：优先级大的在前面
     */
    public static void sortAppsByPriority(List<HistoryWidgetAppInfo> widgetAppList, final boolean enableReversedOrder) {
        // Sorts the caller's list in place. A null or empty list is left alone.
        if (null == widgetAppList || widgetAppList.size() <= 0) {
            return;
        }

        Collections.sort(widgetAppList, new Comparator<HistoryWidgetAppInfo>() {
            @Override
            public int compare(HistoryWidgetAppInfo app1, HistoryWidgetAppInfo app2) {
                int left, right;
                // When the flag is false, the operands are swapped, so orders 6, 1, 3 become 6, 3,
                // 1. When it is true, they become 1, 3, 6.
                if (!enableReversedOrder) {
                    left = app2.getOrder();
                    right = app1.getOrder();
                } else {
                    left = app1.getOrder();
                    right = app2.getOrder();
                }
                return (left < right) ? -1 : ((left == right) ? 0 : 1);
            }

        });
    }


    /**
     * 获取当前设备的唯一标识
     * 当前系统版本<=28，返回IMEI
     * 当前系统版本>28,返回OAID
     */
    private static String getDeviceIdentifier(Context context) {
        // A null context gives an empty string, so the request parameter is still set.
        if (context == null) {
            Logger.warn("AppWidgetUtils", "getCurrentDeviceId context is null.");
            return "";
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return getImei(context);
        } else {
            return getOaid(context);
        }
    }

    /**
     * 获取当前设备的VAID，当前系统版本>28时，才有VAID
     */
    private static String getVaid(Context context) {
        if (context == null) {
            Logger.warn("AppWidgetUtils", "getCurrentVaid context is null.");
            return "";
        }
        // The caller already checks the same API level, so below API 29 this returns an empty
        // string and is never reached there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return DeviceInfo.getVaid(context);
        }
        return "";
    }

    /**
     * 获取系统OAID
     */
    private static String getOaid(Context context) {
        String oaid = "";
        // The application context is passed in both calls. Unsupported devices yield an empty
        // OAID.
        if (IdentifierManager.isSupported(context.getApplicationContext())) {
            oaid = IdentifierManager.getOAID(context.getApplicationContext());
        } else {
            Logger.warn("AppWidgetUtils", "this device has not support get oaid yet");
        }
        return oaid;
    }

    /**
     * 获取设备的 IMEI
     */
    private static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This needs the phone-state permission; without it an empty string is returned.
        try {
            // A missing permission throws SecurityException, which is caught here and turned into
            // an empty string.
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Logger.warn("AppWidgetUtils", "get imei failed : " + e);
            return "";
        }
    }

}
