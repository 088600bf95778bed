package org.brivirel.vcard.common.utils;

import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.bridge.PageRequest;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.ResultCallback;
import org.brivirel.vcard.runtime.ApplicationDelegate;

/**
 * Opens the page a card's script asks for: a page of the card's package on the card view, a web
 * address in the system's browser.
 */
public class PageRouter {

    public static void navigate(PageManager pageManager, PageRequest request) throws ResultCallback {
        CardUrl url = new CardUrl.Builder().packageName(request.getPackageName())
                .uri(request.getUri()).build();
        if (!ModuleSpec.handleUrl(ApplicationDelegate.getInstance().getContext(), pageManager, 0, url)) {
            throw new ResultCallback("Cannot open " + request.getUri());
        }
    }
}
