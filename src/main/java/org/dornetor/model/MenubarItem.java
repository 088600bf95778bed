package org.dornetor.model;

/** An entry of the menu bar's menu: its title, its icon's drawable id and its kind. */
public class MenubarItem {

    private final String title;
    private final int iconId;
    private final int type;

    public MenubarItem(String title, int iconId, int type) {
        this.title = title;
        this.iconId = iconId;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public int getType() {
        return type;
    }
}
