/*
 * Declares a service, registered under NAME, that reads and changes game items keyed by package
 * name, updates them from JSON, and answers id requests asynchronously through a GameAppManager
 * callback.
 */
package com.vivo.hybrid.game.runtime.provider;

import android.content.Context;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface GameModelProvider {
    String NAME = "GameModelProvider";
    List<GameItem> getGameItems();
    GameItem getGameItem(String pkg);
    Map<String, GameItem> queryAllGamesFromDB(Context context);
    void deleteGameItem(String pkg);
    void updateGameItem(String pkg, JSONObject json);
    void requestVivoId(String pkg, GameAppManager.VivoIdCallback callback);
}
