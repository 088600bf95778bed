/*
 * Forwards page-removed events from the notifier to a page-manager listener, posting each call
 * through ThreadUtils2 rather than making it inline.
 */
package org.brivirel.render;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.event.Notifier;

public class PageRemovedNotifier extends Notifier {

    private PageManager.PageManagerListener listener;

    public PageRemovedNotifier(PageManager.PageManagerListener listener) {
        this.listener = listener;
    }

    public void notifyPageRemoved(final String params, final Page page) {
        if (page != null && listener != null) {
            ThreadUtils2.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The listener always receives -1 as its first argument here.
                            listener.onPageRemoved(-1, page);
                        }
                    });
        }
    }

    @Override
    public void onNotify(Object param, Object value) {
        notifyPageRemoved((String) param, (Page) value);
    }
}
