package org.brivirel.vcard.render;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.vcard.bridge.BridgeRequest;
import org.brivirel.vcard.bridge.CardHost;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.model.RouterInfo;

/**
 * The pages of a card view, a stack in the package the card comes from. A pushed or replacing
 * page is told to the view, which shows it on its main thread.
 */
public class PageManager {
    private static final AtomicInteger NEXT_PAGE_ID = new AtomicInteger(1);

    private final RootView rootView;
    private final AppInfoParser appInfo;
    private final List<Page> pages = new ArrayList<>();
    private CardHost hybridManager;

    public PageManager(AppInfoParser appInfo) {
        this(null, appInfo);
    }

    public PageManager(RootView rootView, AppInfoParser appInfo) {
        this.rootView = rootView;
        this.appInfo = appInfo;
    }

    public AppInfoParser getAppInfo() {
        return appInfo;
    }

    public CardHost getHybridManager() {
        return hybridManager;
    }

    public void setHybridManager(CardHost hybridManager) {
        this.hybridManager = hybridManager;
    }

    /**
     * A page of the card the request's path names in the manifest's router.
     *
     * @throws RenderException when the package has no such card
     */
    public Page buildPage(BridgeRequest request) throws RenderException {
        String path = request.getPath();
        RouterInfo routerInfo = appInfo == null ? null : appInfo.getRouterInfo();
        CardInfo cardInfo = routerInfo == null || path == null ? null : routerInfo.getCardInfo(path);
        if (cardInfo == null) {
            throw new RenderException("No card at " + path + " in " + request.getPackage());
        }
        return new Page(NEXT_PAGE_ID.getAndIncrement(), cardInfo, request, getCurrPage());
    }

    /**
     * Null until a page is shown.
     */
    public synchronized Page getCurrPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public synchronized int getCurrIndex() {
        return pages.size() - 1;
    }

    public synchronized int getPageCount() {
        return pages.size();
    }

    public synchronized Page getPageById(int pageId) {
        for (Page page : pages) {
            if (page.pageId == pageId) {
                return page;
            }
        }
        return null;
    }

    public synchronized Page getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public void push(Page page) {
        Page oldPage;
        int oldIndex;
        synchronized (this) {
            oldPage = getCurrPage();
            oldIndex = getCurrIndex();
            pages.add(page);
        }
        notifyPageChanged(oldIndex, getCurrIndex(), oldPage, page);
    }

    /** The page takes the place of the current one (the first page when there is none). */
    public void replace(Page page) {
        Page oldPage;
        int oldIndex;
        synchronized (this) {
            oldPage = getCurrPage();
            oldIndex = getCurrIndex();
            if (oldPage != null) {
                pages.remove(pages.size() - 1);
            }
            pages.add(page);
        }
        notifyPageChanged(oldIndex, getCurrIndex(), oldPage, page);
    }

    public synchronized void clear() {
        pages.clear();
    }

    /** Drops every page under the current one. */
    public synchronized void clearHistory() {
        Page current = getCurrPage();
        pages.clear();
        if (current != null) {
            pages.add(current);
        }
    }

    /**
     * Leaves the current page for the one under it.
     *
     * @return false when there is no page under it
     */
    public boolean back() {
        Page oldPage;
        Page newPage;
        int oldIndex;
        synchronized (this) {
            if (pages.size() < 2) {
                return false;
            }
            oldIndex = getCurrIndex();
            oldPage = pages.remove(pages.size() - 1);
            newPage = getCurrPage();
        }
        notifyPageChanged(oldIndex, getCurrIndex(), oldPage, newPage);
        return true;
    }

    private void notifyPageChanged(int oldIndex, int newIndex, Page oldPage, Page newPage) {
        if (rootView != null) {
            rootView.onPageChanged(oldIndex, newIndex, oldPage, newPage);
        }
    }
}
