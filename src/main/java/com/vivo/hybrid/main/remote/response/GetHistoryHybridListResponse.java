/*
 * Answers a remote request for recently used apps as a JSON array, newest or oldest first. The
 * remote method waits on AppManager's init, then runs the app list through fixed steps.
 * removePackage drops one excluded package, and filterHybrid drops games that are missing from the
 * hybrid-launched list. sortByTime orders by last-use time and caps to count, and appListToJson
 * keeps only valid entries. removePackage and filterHybrid edit the list they are given, and
 * sortByTime reorders it before returning a new list. The reply always uses code 0; a null app
 * list gives null data.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryHybridListResponse extends Response {

    private static final String TAG = "GetRecentHybridListResponse";

    public GetHistoryHybridListResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Request keys for this call.
     */
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_ASC = "asc";
    public static final String PARAM_EXCLUDE_PACKAGE = "excludePackage";
    @RemoteMethod
    public void getHistoryHybridList(@RemoteParam(key = PARAM_COUNT, paramType = 2) final int count,
                                     @RemoteParam(key = PARAM_ASC, paramType = 3) final boolean asc,
                                     @RemoteParam(key = PARAM_EXCLUDE_PACKAGE, paramType = 1) final String excludePackage) {

        Logger.info(TAG, "getHistoryHybridList, count = " + count + ", asc = " + asc + " excludePackage = " + excludePackage);

        AppManager manager = AppManager.getInstance();
        // The list is read only after waitForInit returns.
        manager.waitForInit();
        List<AppItem> itemList = manager.getAppItemList();
        itemList = removePackage(itemList, excludePackage);
        // Non-game apps always pass; a game passes only when its package is in the hybrid-launched
        // list.
        itemList = filterHybrid(itemList);
        // A count of zero or less keeps every item.
        itemList = sortByTime(itemList, count, asc);
        JSONArray jsonArray = appListToJson(itemList);
        String dataStr = (null == jsonArray ? null : jsonArray.toString());
        callback(0, dataStr);
    }

    /**
     * Removes in place through the iterator, which avoids the ConcurrentModificationException that
     * list removal inside a for-each would raise. Example: [app A, launched game G1, unlaunched
     * game G2] becomes [A, G1].
     */
    private List<AppItem> filterHybrid(List<AppItem> items) {
        if (null != items && items.size() > 0) {
            List<String> games = GameAppManager.getInstance().getGamesLaunchByHybrid();
            Iterator<AppItem> iterator = items.iterator();

            while (iterator.hasNext()) {
                AppItem appItem = iterator.next();
                if (appItem.isGame()) {
                    // When the launched list is null, every game is removed.
                    if (null != games) {
                        if (games.contains(appItem.getPackageName())) {
                            continue;
                        }
                    }
                    iterator.remove();
                }
            }
        }
        return items;
    }

    /**
     * Removes only the first item with a matching package name; later duplicates stay in the list.
     * An empty or null name leaves the list unchanged.
     */
    private List<AppItem> removePackage(List<AppItem> items, String packageName) {
        if (null == items || TextUtils.isEmpty(packageName)) {
            return items;
        }

        AppItem removeItem = null;
        for (int index = 0; index < items.size(); index++) {
            if (packageName.equals(items.get(index).getPackageName())) {
                removeItem = items.get(index);
                break;
            }
        }

        if (null != removeItem) {
            // Removal is by object after the search loop, so the list is never changed while it is
            // being indexed.
            items.remove(removeItem);
        }
        return items;
    }

    private List<AppItem> sortByTime(List<AppItem> items, final int count, final boolean asc) {
        List<AppItem> sortedItems = null;
        if (null != items) {
            Collections.sort(items, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem lhs, AppItem rhs) {
                    // asc puts the oldest last-use time first, otherwise the newest. For example,
                    // times 30,10,20 sort to 10,20,30 with asc and to 30,20,10 without it.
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

            // The result holds min(count, size) items, for example the first 3 of 3 when count is
            // 5.
            if (count <= 0) {
                sortedItems = new ArrayList<>(items);
            } else {
                int countReal = count;
                if (countReal > items.size()) {
                    countReal = items.size();
                }

                sortedItems = new ArrayList<>(items.subList(0, countReal));
            }
        }
        return sortedItems;
    }

    /**
     * Null input gives null and empty input gives []. Invalid or empty-JSON items are skipped, and
     * a JSONException is logged per item.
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
     * An item is usable only when it is non-null, has a positive last-use time, non-empty package,
     * title and icon URL, and is installed.
     */
    public boolean isDataInvalidate(AppItem mAppInfo) {
        if ( mAppInfo == null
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
