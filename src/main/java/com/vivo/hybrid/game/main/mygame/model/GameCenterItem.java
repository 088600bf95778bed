package com.vivo.hybrid.game.main.mygame.model;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.GameApplicationProxy;

public class GameCenterItem {
    /**
     * This is computed at class load from GameApplicationProxy, so the application must be
     * available before this class is first touched.
     */
    private static final String resPrefix =
            "res://" + GameApplicationProxy.getInstance().getApplication().getPackageName() + "/";

    private String title;
    private String description;
    private String id;
    private String icon;

    public static GameCenterItem create(String id, String title, String description, int resId) {
        GameCenterItem item = new GameCenterItem();
        item.setTitle(title);
        item.setDescription(description);
        item.setId(id);
        item.setIcon(resPrefix + resId);
        return item;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Title and description are both read from the same string resource.
     */
    public static final GameCenterItem more = create("game.center.more",
        GameApplicationProxy.getInstance().getApplication().getResources().getString(R.string.game_center_more),
        GameApplicationProxy.getInstance().getApplication().getResources().getString(R.string.game_center_more),
            R.drawable.game_center_more);
}
