/*
 * Maps four "vivo.appwidget" actions onto AppWidgetHandler static calls after the inherited
 * signature check has passed. Each handler receives the whole Request, and the method itself
 * returns a success Response whatever the action.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.AppWidgetHandler;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;

public class VivoPrivateAppWidgetFeature extends VivoPrivateAbstractFeature {

    @Override
    public String featureName() {
        return "vivo.appwidget";
    }

    @Override
    public Response dispatch(Request request) throws Exception {
        switch (request.action()) {
            case "addAppWidget":
                AppWidgetHandler.addAppWidget(request);
                break;
            case "hasAppWidget":
                AppWidgetHandler.queryAppWidget(request);
                break;
            case "notifyAppWidgetUpdate":
                AppWidgetHandler.updateRecentHistoryWidget(request);
                break;
            case "syncPrivacyStatusForAppWidget":
                AppWidgetHandler.updatePrivacyStatus(request);
                break;
            // Unmatched actions call nothing and fall through to the success return.
            default:
                break;
        }
        return new Response(Response.SUCCESS);
    }
}
