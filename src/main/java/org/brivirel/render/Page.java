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
}
