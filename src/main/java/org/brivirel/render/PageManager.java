package org.brivirel.render;

import java.util.ArrayList;
import java.util.List;

/** The page stack of one app: pages are pushed as the app opens them, the last one is current. */
public class PageManager {

    private final List<Page> pages = new ArrayList<>();

    public synchronized void push(Page page) {
        pages.add(page);
    }

    public synchronized Page getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** The index of the current page in the stack, -1 while it is empty. */
    public synchronized int getCurrIndex() {
        return pages.size() - 1;
    }

    /** Removes the current page when one lies below it; false when there is no page to go back to. */
    public synchronized boolean back() {
        if (pages.size() < 2) {
            return false;
        }
        pages.remove(pages.size() - 1);
        return true;
    }

    /** Told of a page removed from the stack: its index there (-1 when not known) and the page. */
    public interface PageManagerListener {
        void onPageRemoved(int index, Page page);
    }

    /** Told of each page built (onPageBuilt) and each page not found (onPageNotFound), with the app's package and the page path. */
    public interface PageBuildListener {
        void onPageBuilt(String pkg, String pagePath);

        void onPageNotFound(String pkg, String pagePath);
    }

    private volatile PageBuildListener pageBuildListener;

    public void setPageBuildListener(PageBuildListener listener) {
        this.pageBuildListener = listener;
    }
}
