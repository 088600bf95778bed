package org.brivirel.vcard.common.utils;

import org.brivirel.vcard.bridge.BridgeRequest;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RenderException;

/**
 * Starts a card's app on its view: the requested page is shown; a restored page (after the script
 * engine restarted) takes the place of the one shown.
 */
public class ApplicationUtils {

    public static void launch(PageManager pageManager, BridgeRequest request) throws RenderException {
        Page page = pageManager.buildPage(request);
        if (request.isRestore()) {
            pageManager.replace(page);
        } else {
            pageManager.push(page);
        }
    }
}
