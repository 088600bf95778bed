package org.brivirel.render;

/**
 * One page of a running app: its id, its name and path in the app's router, and the screen
 * orientation it asked for (an ActivityInfo.SCREEN_ORIENTATION_* value; -1 while it asked none).
 */
public class Page {

    public final int pageId;
    private final String name;
    private final String path;
    private int orientation = -1;

    public Page(int pageId, String name, String path) {
        this.pageId = pageId;
        this.name = name;
        this.path = path;
    }

    public int getPageId() {
        return pageId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean hasSetOrientation() {
        return orientation != -1;
    }

    /** The menu bar status of the page (0 shown); the app sets none here. */
    private int menuBarStatus;
    /** The font levels the page allows; -1 while the app sets none. */
    private float minFontLevel = -1;
    private float maxFontLevel = -1;

    public int getMenuBarStatus() {
        return menuBarStatus;
    }

    public float getMinFontLevel() {
        return minFontLevel;
    }

    public float getMaxFontLevel() {
        return maxFontLevel;
    }
}
