package com.vivo.hybrid.game.main.mygame.model;

/**
 * A game shown in the game center's grids. PLACEHOLDER fills a slot that shows nothing and is
 * never reported.
 */
public class GameItem {
    public static final GameItem PLACEHOLDER = new GameItem();

    private String packageName;
    private String name;
    private String icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
