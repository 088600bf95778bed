package org.brivirel.vcard.render;

/**
 * One page of a card: its id in the script runtime, its name and its path in the package.
 */
public class Page {
    public final int pageId;
    private final String name;
    private final String path;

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

    @Override
    public String toString() {
        return "Page(" + pageId + ", " + name + ", " + path + ")";
    }
}
