/*
 * Routes shortcut actions to ShortcutHandler, which answers the page itself. dispatch always
 * returns a new success response, and unrecognised actions are ignored.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.ShortcutHandler;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class VivoPrivateShortcutFeature extends VivoPrivateAbstractFeature{

    private static String TAG = "VivoPrivateShortcutFeature";

    @Override
    public String getName() {
        return "vivo.shortcut";
    }

    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        // Public action names differ from handler names: shortcutHasInstalled calls
        // checkInstalled, installShortcut calls createShortcut, and the two history actions call
        // getShortcutHistory and removeShortcutHistory.
        switch (request.getAction()){
            case "shortcutHasInstalled":
                ShortcutHandler.checkInstalled(request);
                break;
            case "installShortcut":
                ShortcutHandler.createShortcut(request);
                break;
            case "getRecentShortcutHistoryList":
                ShortcutHandler.getShortcutHistory(request);
                break;
            case "removeRecentShortcutHistory":
                ShortcutHandler.removeShortcutHistory(request);
                break;
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }
}
