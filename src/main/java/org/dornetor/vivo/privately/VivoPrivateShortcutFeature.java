/*
 * Routes shortcut install, install-check and recent-history actions to ShortcutHandler after the
 * inherited permission check.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.ShortcutHandler;

/**
 * shortcut entry.
 */
public class VivoPrivateShortcutFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateShortcutFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // A null action throws from this String switch; other unknown actions return SUCCESS.
        switch (action) {
            case "shortcutHasInstalled":
                ShortcutHandler.hasInstalled(request);
                break;
            // installShortcut calls installPackage here, while VivoPrivateFeature calls
            // createShortcut for the same action, so the result depends on which feature name the
            // caller used.
            case "installShortcut":
                ShortcutHandler.installPackage(request);
                break;
            case "getRecentShortcutHistoryList":
                ShortcutHandler.getShortcutHistory(request);
                break;
            case "removeRecentShortcutHistory":
                ShortcutHandler.removeShortcutHistory(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.shortcut";
    }
}
