package com.vivo.hybrid.game.main.titlebar;

/**
 * One entry of the game menu: an id (R.id.menu_xxx, or -1 for an entry the server sends), its
 * title, and either a local icon resource or an icon address, with the link an entry opens.
 */
public class MenuItem2 {
    private final int id;
    private final String title;
    private final int iconRes;
    private final String iconUri;
    private String link;

    public MenuItem2(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.iconUri = null;
    }

    /** An entry whose icon is loaded from iconUri; its icon resource is -1. */
    public MenuItem2(int id, String title, String iconUri, String link) {
        this.id = id;
        this.title = title;
        this.iconRes = -1;
        this.iconUri = iconUri;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
