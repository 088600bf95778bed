/*
 * Answers a remote request for recently opened games as a JSON array of game records. The remote
 * method waits on the game item map, then passes the local game items through removePackage,
 * filterHybrid, sortByTime and appListToJson. Unlike the app-list responses, it orders by
 * last-open time and judges validity by app name and server icon URL. The reply always uses code
 * 0, with null data for a null list.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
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

public class GetRecentGameListResponse extends Response{

    private static final String TAG = "GetRecentHybridListResponse";

    public GetRecentGameListResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * GetGameHistoryListResponse reads PARAM_ASC and PARAM_EXCLUDE_PACKAGE from here as its own
     * keys, so renaming them changes that request too.
     */
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_ASC = "asc";
    public static final String PARAM_EXCLUDE_PACKAGE = "excludePackage";

    @RemoteMethod
    public void getRecentGameList(@RemoteParam(key = PARAM_COUNT, paramType = 2) final int count,
                                  @RemoteParam(key = PARAM_ASC, paramType = 3) final boolean asc,
                                  @RemoteParam(key = PARAM_EXCLUDE_PACKAGE, paramType = 1) final String excludePackage) {

        Logger.info(TAG, "getHistoryHybridList, count = " + count + ", asc = " + asc + " excludePackage = " + excludePackage);
        GameAppManager manager = GameAppManager.getInstance();
        // The local items are read only after waitAppItemMapInit returns.
        manager.waitAppItemMapInit();
        List<GameItem> itemList = manager.getLocalGameItems();
        itemList = removePackage(itemList, excludePackage);
        itemList = filterHybrid(itemList);
        itemList = sortByTime(itemList, count, asc);
        JSONArray jsonArray = appListToJson(itemList);
        String dataStr = (null == jsonArray ? null : jsonArray.toString());
        callback(0, dataStr);
    }

    /**
     * Drops invalid records and games missing from the hybrid-launched list; non-game records that
     * pass the validity check stay. Removal goes through the iterator so the list can shrink
     * mid-loop.
     */
    private List<GameItem> filterHybrid(List<GameItem> items) {
        if (null != items && items.size() > 0) {
            List<String> games = GameAppManager.getInstance().getGamesLaunchByHybrid();
            Iterator<GameItem> iterator = items.iterator();

            while (iterator.hasNext()) {
                GameItem appItem = iterator.next();
                // The validity check runs first, so an invalid record is removed whether or not it
                // is a game.
                if (isDataInvalidate(appItem)) {
                    iterator.remove();
                    continue;
                }
                if (appItem.isGame()) {
                    // A null launched list removes every game.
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
     * Only the first record with the package name is removed; an empty name leaves the list
     * unchanged.
     */
    private List<GameItem> removePackage(List<GameItem> items, String packageName) {
        if (null == items || TextUtils.isEmpty(packageName)) {
            return items;
        }

        GameItem removeItem = null;
        for (int index = 0; index < items.size(); index++) {
            if (packageName.equals(items.get(index).getPackageName())) {
                removeItem = items.get(index);
                break;
            }
        }

        if (null != removeItem) {
            items.remove(removeItem);
        }
        return items;
    }

    private List<GameItem> sortByTime(List<GameItem> items, final int count, final boolean asc) {
        List<GameItem> sortedItems = null;
        if (null != items) {
            Collections.sort(items, new Comparator<GameItem>() {
                @Override
                public int compare(GameItem lhs, GameItem rhs) {
                    // Uses last-open time: asc orders open times 30,10,20 as 10,20,30, otherwise
                    // as 30,20,10.
                    long l = asc ? lhs.getLastOpenTime() : rhs.getLastOpenTime();
                    long r = asc ? rhs.getLastOpenTime() : lhs.getLastOpenTime();
                    if (l < r) {
                        return -1;
                    } else if (l == r) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // A count of zero or less keeps every item; otherwise the first min(count, size) are
            // copied.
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

    private JSONArray appListToJson(List<GameItem> items) {
        JSONArray jsonArray = null;
        if (items != null) {
            jsonArray = new JSONArray();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                GameItem item = items.get(i);
                // For a non-empty list, every item left here already passed this check in
                // filterHybrid.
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
     * A record is usable only when it is non-null, has a positive last-open time, non-empty
     * package, app name and server icon URL, and is installed.
     */
    public boolean isDataInvalidate(GameItem mAppInfo) {
        if ( mAppInfo == null
                || mAppInfo.getLastOpenTime() <= 0
                || TextUtils.isEmpty(mAppInfo.getPackageName())
                || TextUtils.isEmpty(mAppInfo.getAppName())
                || TextUtils.isEmpty(mAppInfo.getServerIconUrl())
                || !mAppInfo.isInstalled()
                ) {
            return true;
        }
        return false;
    }
}
