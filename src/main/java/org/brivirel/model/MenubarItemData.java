package org.brivirel.model;

/**
 * One entry of the menubar's menu: its text, its icon, its type and whether it carries a red
 * point. The key names the entry independently of its (localised) text.
 */
public class MenubarItemData {
    private String title;
    private int drawableId;
    private int type;
    private boolean showPoint;
    private String key;

    public MenubarItemData(String title, int drawableId, int type, boolean showPoint) {
        this.title = title;
        this.drawableId = drawableId;
        this.type = type;
        this.showPoint = showPoint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getType() {
        return type;
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
