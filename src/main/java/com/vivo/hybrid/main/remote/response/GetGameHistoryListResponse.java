/*
 * Answers a remote request for games launched from a given source, as a JSON array of app records.
 * The remote method rejects an empty source at once and puts the remaining work in a Runnable
 * handed to ScheduleWorker.post. That Runnable reads all app records and the source's list of
 * launched package names. filter then sorts the records by last-use time, keeps those in the
 * launch list, skips the excluded package, caps the count and sends the reply. Each path that
 * finishes normally makes one callback with code 0, with null data when nothing applies.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGameHistoryListResponse extends Response {
    private static final String TAG = "GetRecentHybridListResponse";

    public GetGameHistoryListResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void getGameHistoryList(@RemoteParam(key = "game_count", paramType = 2) final int count,
                                   @RemoteParam(key = "launchSource", paramType = 1) final String launchSource,
                                   @RemoteParam(key = GetRecentGameListResponse.PARAM_EXCLUDE_PACKAGE, paramType = 1) final String excludePackage,
                                   @RemoteParam(key = GetRecentGameListResponse.PARAM_ASC, paramType = 3) final boolean asc) {
        Logger.info(TAG, "getGameHistoryList, count = " + count + ", asc = " + asc + ", launchSource = " + launchSource);

        // An empty source replies with null data instead of listing every game.
        if (TextUtils.isEmpty(launchSource)) {
            callback(0, null);
            return;
        }

        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
               final List<AppItem> appItems = AppManager.getInstance().getAppItemList();
                List<String> launchers;
                // Two fixed source strings have dedicated lists; any other source is looked up
                // through getGamesLaunchBySource.
                if ("com.vivo.browser".equals(launchSource)) {
                    launchers = GameAppManager.getInstance().getGamesLaunchByBrowser();
                } else if ("com.vivo.hybrid".equals(launchSource)) {
                    launchers = GameAppManager.getInstance().getGamesLaunchByHybrid();
                } else {
                    launchers = GameAppManager.getInstance().getGamesLaunchBySource(launchSource);
                }

                // filter returns true only after it has already sent the reply. False means the
                // launch list was null or empty, or the app list was null, and the fallback below
                // answers with null.
                if (filter(launchers, appItems, count, asc, excludePackage)) {
                    return;
                }

                callback(0, null);
            }
        });
    }

    /**
     * A count of zero or less means no cap. Example: launch list {a,b,c}, sorted items a,x,b,c,
     * count 2 gives a,b, because x is not in the launch list.
     */
    private boolean filter(List<String> launchers, List<AppItem> items, int count, boolean asc, String excludePackage) {
        if (null != launchers && launchers.size() > 0) {
            // sortByTime gets count 0, so it sorts the whole list and returns a full copy. The cap
            // is applied only after filtering, so skipped items do not use up slots.
            List<AppItem> itemList = sortByTime(items, 0, asc);

            if (null == itemList) {
                return false;
            }

            List<AppItem> result = new ArrayList<>();

            for (AppItem item : itemList) {
                String packageName = item.getPackageName();
                // The excluded package is compared exactly; an empty value excludes nothing.
                if (!TextUtils.isEmpty(excludePackage) && excludePackage.equals(packageName)) {
                    continue;
                }

                if (!launchers.contains(packageName)) {
                    continue;
                }
                result.add(item);
                // The loop stops as soon as the result reaches count, so later matches are never
                // examined.
                if (count > 0 && result.size() >= count) {
                    break;
                }
            }

            // appListToJson drops entries that fail isDataInvalidate, so the array can hold fewer
            // than count items.
            JSONArray jsonArray = appListToJson(result);
            String dataStr = (null == jsonArray ? null : jsonArray.toString());
            callback(0, dataStr);
            return true;
        }

        return false;
    }

    /**
     * Sorts the passed list itself, then returns a new list holding the first count items, or all
     * of them when count is zero or less. Returns null for a null input.
     */
    private List<AppItem> sortByTime(List<AppItem> items, final int count, final boolean asc) {
        List<AppItem> sortedItems = null;
        if (null != items) {
            Collections.sort(items, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem lhs, AppItem rhs) {
                    // asc compares lhs to rhs, which puts the oldest first. Otherwise the operands
                    // swap, so the newest comes first. Comparing with < and == avoids the overflow
                    // that subtracting two longs could cause.
                    long l = asc ? lhs.getLastUseTime() : rhs.getLastUseTime();
                    long r = asc ? rhs.getLastUseTime() : lhs.getLastUseTime();
                    if (l < r) {
                        return -1;
                    } else if (l == r) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            if (count <= 0) {
                sortedItems = new ArrayList<>(items);
            } else {
                int countReal = count;
                if (countReal > items.size()) {
                    countReal = items.size();
                }

                // countReal is min(count, size); for example count 5 on 3 items copies all 3.
                sortedItems = new ArrayList<>(items.subList(0, countReal));
            }
        }
        return sortedItems;
    }

    /**
     * Returns null only for a null input; an empty input gives an empty array.
     */
    private JSONArray appListToJson(List<AppItem> items) {
        JSONArray jsonArray = null;
        if (items != null) {
            jsonArray = new JSONArray();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                AppItem item = items.get(i);
                if (isDataInvalidate(item)) {
                    Logger.warning(TAG, "skip invalidate info:" + item);
                    continue;
                }
                try {
                    String json = item.toJson();
                    // An item whose toJson is empty is skipped silently, and a JSONException on
                    // one item is logged without stopping the loop.
                    if (!TextUtils.isEmpty(json)) {
                        jsonArray.put(new JSONObject(json));
                    }
                } catch (JSONException e) {
                    Logger.warning(TAG, "getHistoryHybridList exception: ", e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * An item is usable only when it is non-null, has a positive last-use time, a non-empty
     * package name, title and icon URL, and is installed.
     */
    private boolean isDataInvalidate(AppItem mAppInfo) {
        if (mAppInfo == null
                || mAppInfo.getLastUseTime() <= 0
                || TextUtils.isEmpty(mAppInfo.getPackageName())
                || TextUtils.isEmpty(mAppInfo.getTitle())
                || TextUtils.isEmpty(mAppInfo.getIconUrl())
                || !mAppInfo.isInstalled()
                ) {
            return true;
        }
        return false;
    }

}
