/*
 * Adapts the app manager and app storage to the game runtime's model interface. Reads, deletes and
 * updates of game items go through the AppManager singleton as JSON and are turned into or out of
 * GameItem objects. queryAllGamesFromDB instead reads every stored app directly. It keeps the game
 * entries, rebuilding each one from its local JSON form. The id request call only adapts the
 * runtime's callback type to the manager's callback type.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.GameModelProvider;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.storage.AppsModel;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameModeProvider implements GameModelProvider {

    @Override
    public List<GameItem> getGameItems() {
        AppManager appManager = AppManager.getInstance();
        // Conversion and null filtering happen in generateGameItems.
        List<JSONObject> gameItemsJsonList = appManager.getGameItemsJsonList();
        return generateGameItems(gameItemsJsonList);
    }

    @Override
    public GameItem getGameItem(String pkg) {
        // Stays null when the manager has no JSON for the package. Otherwise it is whatever
        // generateGameItem returns.
        GameItem gameItem = null;
        AppManager appManager = AppManager.getInstance();
        JSONObject gameItemJson = appManager.getGameItemJson(pkg);
        if (gameItemJson != null) {
            gameItem = GameItem.generateGameItem(gameItemJson);
        }
        return gameItem;
    }

    @Override
    public void deleteGameItem(String pkg) {
        AppManager appManager = AppManager.getInstance();
        // A game item is deleted by uninstalling the app through the manager.
        appManager.uninstallApp(pkg);
    }

    @Override
    public void updateGameItem(String packageName, JSONObject gameJson) {
        Logger.debug("GameModelProviderImpl", "updateGameItem gameJson " + gameJson);
        AppManager appManager = AppManager.getInstance();
        // The package name and JSON are handed straight to the manager, which builds the stored
        // item from them.
        appManager.putAppItemFromJson(packageName, gameJson);
    }

    @Override
    public Map<String, GameItem> queryAllGamesFromDB(Context context) {
        // A null result from storage gives an empty map, never null.
        Map<String, AppItem> appItemMap = AppsModel.queryAllApps(context);
        Map<String, GameItem> gameItemMap = new HashMap<>();
        if (appItemMap != null) {
            AppItem appItem;
            for (Map.Entry<String, AppItem> item : appItemMap.entrySet()) {
                appItem = item.getValue();
                // Null entries and entries that are not games are skipped.
                if (appItem == null) {
                    continue;
                }
                Logger.debug("GameModelProviderImpl", "queryAllGamesFromDB appItem " + appItem.getPackageName() + " isGame " + appItem.isGame());
                if (appItem.isGame()) {
                    JSONObject gameJson;
                    // A failure to rebuild one item is logged and skips only that item, so the
                    // rest of the map is still filled.
                    try {
                        gameJson = new JSONObject(appItem.toLocalJson());
                        GameItem gameItem = GameItem.generateGameItem(gameJson);
                        // Keyed by the storage map's own key.
                        gameItemMap.put(item.getKey(), gameItem);
                    } catch (Exception e) {
                        Logger.error("GameModelProviderImpl", "getGameItemsJson ", e);
                    }
                }
            }
        }
        return gameItemMap;
    }

    private List<GameItem> generateGameItems(List<JSONObject> gameItemsJson) {
        List<GameItem> gameItems = new ArrayList<>();
        // A null list gives an empty list. Items that convert to null are left out, so the result
        // may be shorter than the input.
        if (gameItemsJson == null) {
            return gameItems;
        }
        for (JSONObject jsonObject : gameItemsJson) {
            GameItem gameItem = GameItem.generateGameItem(jsonObject);
            if (gameItem != null) {
                gameItems.add(gameItem);
            }
        }
        return gameItems;
    }

    @Override
    public void requestVivoId(String packageName, final GameAppManager.VivoIdCallback callback) {
        AppManager appManager = AppManager.getInstance();
        // The outer callback must be final for the anonymous class. Each manager result is
        // forwarded with the same package name and id.
        appManager.requestVivoId(packageName, new AppManager.VivoIdCallback() {
            @Override
            public void onVivoIdRequested(String packageName, String vivoId) {
                callback.onVivoIdRequested(packageName, vivoId);
            }
        });
    }
}
