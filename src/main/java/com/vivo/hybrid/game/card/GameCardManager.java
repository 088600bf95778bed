/*
 * Keeps an in-memory map of game items, keyed by real package name, and mirrors it in
 * GameCardStorage. The singleton registers itself as a package listener when it is created. init
 * must run once so that checkout, on the DB worker thread, can merge the stored items with the
 * cached game cards before callers rely on the map. Install and update events, server update
 * results and explicit updates all normalise the id with getRealPackageName before they touch the
 * map, and then write the change to storage.
 */
package com.vivo.hybrid.game.card;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.PackageListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCardManager implements ResultCallback, PackageListener {
    private static final String TAG = "GameCardManager";

    /**
     * A ConcurrentHashMap, because checkout fills it from the DB worker thread while other threads
     * read it.
     */
    private final Map<String, GameItem> mGameItems;
    /**
     * Set before the background load starts. A second init call therefore returns at once, even
     * while loading is still running, and that call's callback is never invoked.
     */
    private boolean mInited = false;
    private Context mContext;
    private static GameCardManager sAppManager;

    public static synchronized GameCardManager getInstance() {
        if (sAppManager == null) {
            sAppManager = new GameCardManager();
        }
        return sAppManager;
    }

    private GameCardManager() {
        mGameItems = new ConcurrentHashMap<String, GameItem>();
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
        // Through this registration, cache install and update events reach onPackageInstalled and
        // onPackageUpdated.
        CacheStorage.getInstance(mContext).addGameCardPackageListener(this);
    }

    public void init(final InitCallback callback) {
        if (mInited) {
            return;
        }
        mInited = true;
        // checkout reads and writes the database, so it runs on the DB worker. The callback fires
        // on that thread once the map is filled.
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                checkout();
                if (callback != null) {
                    callback.initialized();
                }
            }
        });
    }

    @Override
    public List<GameItem> getAppItems() {
        List<GameItem> appItems = new ArrayList<GameItem>();
        appItems.addAll(mGameItems.values());
        return appItems;
    }

    @Override
    public GameItem getAppItem(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // Items are stored under the real package name, so the id is normalised before the lookup.
        appId = GameCardUtils.getRealPackageName(appId);
        return mGameItems.get(appId);
    }

    private void checkout() {
        Map<String, GameItem> gameItems = GameCardStorage.loadGameItems(mContext);
        // A null result from storage is treated as an empty map.
        if (gameItems == null) {
            gameItems = new HashMap<String, GameItem>();
        }

        List<GameItem> toUpdateItems = new ArrayList<GameItem>();
        List<Cache> allGameCards = CacheStorage.getInstance(mContext).availableGameCardCaches();
        if (allGameCards != null) {
            for (Cache app : allGameCards) {
                AppInfo appInfo = app.getAppInfo();
                if (appInfo == null) {
                    continue;
                }
                // Example: storage holds A and B, and the cache holds a changed A and a new C. C
                // is generated and queued, A is updated in place and queued, and B stays as
                // loaded.
                GameItem appItem = gameItems.get(appInfo.getPackage());
                if (appItem == null) {
                    GameItem item = GameItem.generateGameItem(appInfo, true);
                    if (item != null) {
                        gameItems.put(item.getPackageName(), item);
                        LogUtils.logInfo(TAG, "checkout toUpdateItems " + item.getPackageName());
                        toUpdateItems.add(item);
                    }
                } else if (appItem.update(appInfo, true)) {
                    LogUtils.logInfo(TAG, "checkout toUpdateItems " + appItem.getPackageName() + " installed " + appItem
                            .isInstalled());
                    toUpdateItems.add(appItem);
                }
            }
        }
        // Merges over any entries already in the map, so loaded copies replace items that events
        // added for the same package before init finished.
        mGameItems.putAll(gameItems);

        int toUpdateSize = toUpdateItems.size();
        LogUtils.logWarning(TAG, "checkout, toUpdateSize = " + toUpdateSize);
        if (toUpdateSize > 0) {
            // persist the items that were added or changed
            GameCardStorage.saveGameItems(mContext, new ArrayList<>(toUpdateItems));
        }
    }

    @Override
    public void updateAppItem(String appId, boolean hasUpdate) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        appId = GameCardUtils.getRealPackageName(appId);
        GameItem appItem = getAppItem(appId);
        if (appItem == null) {
            return;
        }
        // An unchanged flag returns early and avoids a database write.
        if (hasUpdate == appItem.hasUpdate()) {
            return;
        }
        appItem.setHasUpdate(hasUpdate);
        // Only the hasUpdate column is written, not the whole item.
        GameCardStorage.updateHasUpdate(mContext, appId, hasUpdate);
    }

    @Override
    public void updateAppItem(UpdateAppItem item) {
        // item must not be null, because its packageName is read here to pick the target.
        updateAppItem(item.packageName, item);
    }

    @Override
    public void updateAppItem(String appId, UpdateAppItem updateItem) {
        // A null update, an empty id or an unknown item returns quietly; otherwise the existing
        // item is written back to storage.
        if (updateItem == null || TextUtils.isEmpty(appId)) {
            return;
        }
        GameItem appItem = getAppItem(appId);
        if (appItem == null) {
            return;
        }

        GameCardStorage.saveGameItem(mContext, appItem);
    }

    /**
     * Game 游戏信息更新
     *
     * @param pkg      游戏信息Id
     * @param gameJson 游戏json信息
     */
    public GameItem updateGameItem(String pkg, JSONObject gameJson) {
        // The item is parsed anew from the JSON and stored under the normalised pkg argument, not
        // under the package name inside the JSON.
        String packageId = GameCardUtils.getRealPackageName(pkg);
        LogUtils.logInfo(TAG, "updateGameItem appId:" + packageId + ", gameJson:" + gameJson.toString());
        GameItem item = GameItem.generateGameItem(gameJson);
        if (null != item && !TextUtils.isEmpty(item.getPackageName())) {
            try {
                LogUtils.logInfo(TAG, "updateGameItem appId:" + packageId + ", item json:" + item.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Replaces the previous object, so callers that still hold the old GameItem do not see
            // later changes.
            mGameItems.put(packageId, item);
            LogUtils.logInfo(TAG, "mGameItems.size()：" + mGameItems.size());
            GameCardStorage.saveGameItem(mContext, item);
            return item;
        }
        return null;
    }

    public GameItem updateGameItem(GameItem gameItem) {
        if (null != gameItem && !TextUtils.isEmpty(gameItem.getPackageName())) {
            try {
                // The round trip through JSON stores a new object in the map, while the argument
                // itself is returned. On a JSON error the argument is still returned but nothing
                // is stored.
                updateGameItem(gameItem.getPackageName(), new JSONObject(gameItem.toJson()));
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
            return gameItem;
        }
        return null;
    }

    public void deleteAppItem(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        GameItem item = getAppItem(appId);
        if (item != null) {
            mGameItems.remove(GameCardUtils.getRealPackageName(appId));
        }
        // The storage delete runs whether or not the item was in the map, and receives null when
        // it was not.
        GameCardStorage.deleteGameItem(mContext, item);
    }

    @Override
    public void onPackageInstalled(String appId, AppInfo info) {
        if (appId == null) {
            return;
        }
        // Card packages and events without AppInfo are ignored.
        if (PackageUtils.isCardPackage(appId) || info == null) {
            return;
        }

        appId = GameCardUtils.getRealPackageName(appId);
        GameItem appItem = getAppItem(appId);
        if (appItem != null) {
            // A fresh install clears any pending update flag before the item is refreshed from the
            // new AppInfo.
            appItem.setHasUpdate(false);
            appItem.update(info, true);
        } else {
            appItem = GameItem.generateGameItem(info, true);
        }

        if (appItem != null) {
            // On install, the last-open time and the install time are set to the same instant.
            final long time = System.currentTimeMillis();
            appItem.setLastOpenTime(time);
            appItem.setInstallTime(time);
            try {
                // Routes through updateGameItem so the map and storage both get a fresh copy built
                // from the item's JSON.
                updateGameItem(appId, new JSONObject(appItem.toJson()));
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
        }
    }

    @Override
    public void onPackageUpdated(String appId, AppInfo info) {
        LogUtils.logWarning(TAG, "onPackageUpdated, appId = " + appId);
        if (appId == null) {
            return;
        }
        if (PackageUtils.isCardPackage(appId) || info == null) {
            return;
        }

        appId = GameCardUtils.getRealPackageName(appId);
        GameItem appItem = getAppItem(appId);
        if (appItem != null) {
            // Unlike install, an update keeps the existing last-open and install times.
            appItem.setHasUpdate(false);
            appItem.update(info, true);
        } else {
            appItem = GameItem.generateGameItem(info, true);
        }
        if (appItem != null) {
            try {
                updateGameItem(appId, new JSONObject(appItem.toJson()));
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
        }
    }

    @Override
    public void onPackageRemoved(String appId) {

    }

    /**
     * Invoked on the DB worker thread after checkout finishes; see init.
     */
    public interface InitCallback {
        void initialized();
    }
}
