/*
 * Exposes a bridge feature named "service.stats" whose invoke dispatches on the request action.
 * The two record actions work the same way. Each parses the raw JSON parameters into a Params
 * holder, checks the fields that action needs, and hands a hybrid SDK Request to Hybrid.execute on
 * the main thread. "getProvider" answers with Brand.getBrand(), and "reportEvent" passes an event
 * id and data object, together with the host's root view, to the "statistics" provider. Any other
 * action does nothing and returns success.
 */
package com.brivirel.features.service.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.RootView;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsReporter;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistic extends FeatureExtension {

    /**
     * Bound to the main looper, so every Params.send runs Hybrid.execute on the UI thread whatever
     * thread invoke was called on.
     */
    private Handler handler;

    public Statistic() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns Response2.SUCCESS for every action but getProvider; a failed validation is reported
     * separately through the request's callback, not through this return value.
     */
    @Override
    protected Response2 invoke(Request2 request) throws Exception {
        String action = request.getAction();
        if ("recordCountEvent".equals(action)) {
            this.handleCountEvent(request);

        } else if ("recordCalculateEvent".equals(action)) {
            this.handleCalculateEvent(request);
        } else if ("getProvider".equals(action)) {
            return new Response2(Brand.getBrand());
        }
        else if ("reportEvent".equals(action)) {
            this.handleReportEvent(request);
        }
        return Response2.SUCCESS;
    }

    @Override
    public String getName() {
        return "service.stats";
    }

    private void handleCountEvent(Request2 request) {
        String json = request.getRawParams();
        Statistic.Params params = Statistic.Params.fromJson(json);
        Logger.info("Statistic", " params:" + params);
        // Count events need only category and key; value and map are optional here.
        if (!params.isCountValid()) {
            Logger.error("Statistic", "invokeRecordCountEvent error");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        // Only the event is queued here; on success nothing is sent through the request's
        // callback.
        params.send(handler, request.getApplicationContext().getContext(),
                request.getApplicationContext().getPackage(), "recordCountEvent");
    }

    private void handleCalculateEvent(Request2 request) {
        String json = request.getRawParams();
        Statistic.Params params = Statistic.Params.fromJson(json);
        Logger.info("Statistic", " params:" + params);
        // Calculate events also need a non-empty value, though send still leaves it out unless it
        // is all digits.
        if (!params.isCalculateValid()) {
            Logger.error("Statistic", "invokeRecordCalculateEvent error");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        params.send(handler, request.getApplicationContext().getContext(),
                request.getApplicationContext().getPackage(), "recordCalculateEvent");
    }

    /**
     * A parse failure, an empty eventId, an absent data object, no root view or no statistics
     * provider each end the action silently.
     */
    private void handleReportEvent(Request2 request) {
        JSONObject params;
        try {
            params = request.getJSONParams();
        } catch (JSONException e) {
            Logger.error("Statistic", "reportEvent error: " + e.getMessage());
            return;
        }

        String eventId = params.optString("eventId");
        JSONObject data = params.optJSONObject("data");
        RootView rootView = (RootView) request.getHybridManager().getWebView();
        if (!TextUtils.isEmpty(eventId) && data != null && rootView != null) {
            StatisticsReporter statisticsReporter = (StatisticsReporter) ProviderManager.getDefault().getProvider("statistics");
            if (statisticsReporter != null) {
                statisticsReporter.reportRootView(rootView, eventId, data);
            }
        }
    }

    /**
     * A field stays null when its JSON key is absent or unreadable; the callers check validity
     * after parsing, not during it.
     */
    static class Params {
        String category;
        String key;
        String value;
        String map;

        static Statistic.Params fromJson(String text) {
            Statistic.Params params = new Statistic.Params();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(text);
                // category and key share one try block, so if the text is not a JSON object or
                // either key is missing, parsing stops there and value and map stay null too.
                params.category = jsonObject.getString("category");
                params.key = jsonObject.getString("key");
            } catch (Exception e) {
                e.printStackTrace();
                return params;
            }

            // value and map are read in separate blocks, so a missing value does not stop map from
            // being read.
            try {
                params.value = jsonObject.getString("value");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                params.map = jsonObject.getString("map");
                // A map longer than 204800 characters is discarded, not truncated: a
                // 300000-character map becomes null, and send then omits it.
                if (params.map != null && params.map.length() > 204800) {
                    params.map = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

        boolean isCountValid() {
            return !TextUtils.isEmpty(this.category) && !TextUtils.isEmpty(this.key);
        }

        boolean isCalculateValid() {
            return !TextUtils.isEmpty(this.category) && !TextUtils.isEmpty(this.key) && !TextUtils.isEmpty(this.value);
        }

        /**
         * baseEventId becomes the SDK request name; pkg, category and key are added
         * unconditionally, which relies on the caller having validated them.
         */
        void send(Handler handler, final Context context,
                  String packageName, String baseEventId) {
            final Request request = new Request(baseEventId);
            request.addParam("pkg", packageName);
            request.addParam("category", this.category);
            request.addParam("key", this.key);
            // Only non-negative integer text is sent: "42" passes, while "12.5" or "-3" fails
            // isDigitsOnly and the value is dropped.
            if (!TextUtils.isEmpty(this.value) && TextUtils.isDigitsOnly(this.value)) {
                request.addParam("value", this.value);
            }

            if (!TextUtils.isEmpty(this.map)) {
                request.addParam("map", this.map);
            }

            // Hybrid.execute runs later on the main thread with a null callback, so its result is
            // not observed here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Hybrid.execute(context, request, null);
                }
            });
        }

        /**
         * Used by the info log in both record handlers, and prints the full map text.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(20);
            sb.append("[Params ");
            sb.append("category").append(" = ").append(this.category);
            sb.append(", ");
            sb.append("key").append(" = ").append(this.key);
            sb.append(", ");
            sb.append("value").append(" = ").append(this.value);
            sb.append(", ");
            sb.append("map").append(" = ").append(this.map).append(" ]");
            return sb.toString();
        }
    }
}
