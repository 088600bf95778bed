package org.brivirel.vcard.render;

import org.brivirel.vcard.model.AppInfoParser;

/**
 * The page a card shows, in the package the card comes from. A card shows one page at a time, and
 * a new or reloaded page replaces it.
 */
public class PageManager {
    private final AppInfoParser appInfo;
    private Page currPage;

    public PageManager(AppInfoParser appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfoParser getAppInfo() {
        return appInfo;
    }

    /**
     * Null until a page is shown.
     */
    public Page getCurrPage() {
        return currPage;
    }

    public void replace(Page page) {
        currPage = page;
    }
}
