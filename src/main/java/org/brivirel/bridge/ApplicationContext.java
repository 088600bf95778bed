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

    /** Told of the app's pages: a shown, b hidden under another, c closed. */
    public interface b_2 {
        void a(org.brivirel.render.AppPage page);

        void b(org.brivirel.render.AppPage page);

        void c(org.brivirel.render.AppPage page);
    }

    private final java.util.List<b_2> pageListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private Object topPage;

    public void a(b_2 listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void b(b_2 listener) {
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
        for (b_2 listener : pageListeners) {
            if (hidden != null && hidden != page) {
                listener.b(new org.brivirel.render.AppPage(hidden));
            }
            listener.a(new org.brivirel.render.AppPage(page));
        }
    }

    @Override
    public void onPageClosed(Object page) {
        super.onPageClosed(page);
        if (page == topPage) {
            topPage = null;
        }
        for (b_2 listener : pageListeners) {
            listener.c(new org.brivirel.render.AppPage(page));
        }
    }
}
