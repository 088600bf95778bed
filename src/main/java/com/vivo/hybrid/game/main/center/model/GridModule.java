package com.vivo.hybrid.game.main.center.model;

import com.vivo.hybrid.game.main.mygame.model.GameItem;

import java.util.List;

/**
 * One module of the game center's icon grid: its id, reported with each exposed game, and the
 * games shown on its page (GameItem.PLACEHOLDER marks an empty slot).
 */
public class GridModule {
    private int moduleId;
    private List<GameItem> items;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public List<GameItem> getItems() {
        return items;
    }

    public void setItems(List<GameItem> items) {
        this.items = items;
    }
}
