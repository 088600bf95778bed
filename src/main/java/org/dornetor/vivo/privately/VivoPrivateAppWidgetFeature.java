/*
 * Sends the add and has-widget actions to AppWidgetHandler after the inherited permission check
 * passes.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.AppWidgetHandler;

/**
 * app widget feature entry.
 */
public class VivoPrivateAppWidgetFeature extends VivoPrivateAbstractFeature {
    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // As in the other entries, a null action throws from the String switch, and an unlisted
        // one is ignored with SUCCESS regardless of what the handler reports.
        switch(action) {
            case "addAppWidget":
                AppWidgetHandler.addWidget(request);
                break;
            case "hasAppWidget":
                AppWidgetHandler.checkWidgetAdded(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.appwidget";
    }
}
