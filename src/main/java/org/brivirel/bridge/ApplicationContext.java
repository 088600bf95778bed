package org.brivirel.bridge;

import android.content.Context;

/** ApplicationContext2 under the name the requests and hybrid managers hand out. */
public class ApplicationContext extends ApplicationContext2 {

    public ApplicationContext(Context context, String pkg) {
        super(context, pkg);
    }

    /** The uri of the app's icon as its manifest names it, null when the app info is unknown. */
    public android.net.Uri getIcon() {
        org.brivirel.model.AppInfo appInfo = getAppInfo();
        return appInfo == null ? null : getResourceUri(appInfo.getIcon());
    }

    /** Told of the app's pages: shown, hidden under another, closed. */
    public interface PageListener {
        void onPageShown(org.brivirel.render.AppPage page);

        void onPageHidden(org.brivirel.render.AppPage page);

        void onPageClosed(org.brivirel.render.AppPage page);
    }

    private final java.util.List<PageListener> pageListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private Object topPage;

    public void addPageListener(PageListener listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void removePageListener(PageListener listener) {
        pageListeners.remove(listener);
    }

    @Override
    public void onPageShown(Object page) {
        super.onPageShown(page);
        if (page == null) {
            return;
        }
        Object hidden = topPage;
        topPage = page;
        for (PageListener listener : pageListeners) {
            if (hidden != null && hidden != page) {
                listener.onPageHidden(new org.brivirel.render.AppPage(hidden));
            }
            listener.onPageShown(new org.brivirel.render.AppPage(page));
        }
    }

    @Override
    public void onPageClosed(Object page) {
        super.onPageClosed(page);
        if (page == topPage) {
            topPage = null;
        }
        for (PageListener listener : pageListeners) {
            listener.onPageClosed(new org.brivirel.render.AppPage(page));
        }
    }
}
