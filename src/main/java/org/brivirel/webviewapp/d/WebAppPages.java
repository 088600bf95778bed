package org.brivirel.webviewapp.d;

import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.PageView;

/** A web app's WebPageManager as the web-app activity manager reads it. */
public class WebAppPages {

    private final WebPageManager pageManager;

    public WebAppPages(WebPageManager pageManager) {
        this.pageManager = pageManager;
    }

    public PageView getTopPageView() {
        return pageManager.getTopPageView();
    }

    public int getTopPageId() {
        return pageManager.getTopPageId();
    }

    public WebPage getTopPage() {
        return pageManager.getTopPage();
    }

    public String getOpenPagePath() {
        return pageManager.getOpenPagePath();
    }

    public WebPage getCurrentPage() {
        return pageManager.getCurrentPage();
    }
}
