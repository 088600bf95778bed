package com.vivo.hybrid.game.card;

import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;

import java.util.List;

/** Where GameCardUpdateManager reads the known game cards and writes the update checks' results. */
public interface ResultCallback {

    List<GameItem> getAppItems();

    GameItem getAppItem(String appId);

    void updateAppItem(String appId, boolean hasUpdate);

    void updateAppItem(UpdateAppItem item);

    void updateAppItem(String appId, UpdateAppItem updateItem);
}
