package org.brivirel.webviewapp.d;

import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.PageView;

/** A web app's WebPageManager under the names the web-app activity manager calls. */
public class b_2 {

    private final WebPageManager pageManager;

    public b_2(WebPageManager pageManager) {
        this.pageManager = pageManager;
    }

    public PageView d() {
        return pageManager.getTopPageView();
    }

    public int e() {
        return pageManager.getTopPageId();
    }

    public WebPage f() {
        return pageManager.getTopPage();
    }

    public String g() {
        return pageManager.getOpenPagePath();
    }

    public WebPage h() {
        return pageManager.getCurrentPage();
    }
}
