/*
 * Looks up a numeric card id for a quick app with one blocking HTTPS GET request. The query string
 * carries the engine version read from a fixed package, a platform version constant, and the
 * caller's package name and path. The id is read from the `data.cardId` field of the JSON reply,
 * and every failure path yields 0.
 */
package com.vivo.hybrid.card;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Card Http请求工具
 */

public class CardHttpUtils {

    private static OkHttpClient client = new OkHttpClient();
    private static final String TAG = "CardHttpUtils";
    static {
        client.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Runs network I/O on the calling thread. It returns 0 on a non-2xx status, a missing or
     * malformed JSON field, or any thrown exception. The values are appended to the query string
     * as given, so the caller supplies them in URL-ready form.
     */
    public static int fetchCardId(Context context, String appId, String appPath) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://cards.example/card/id/check/v1?");
        builder.append("engineVersion=");
        // The engine version is the version code that PackageUtils2 reports for this package on
        // the device.
        builder.append(PackageUtils2.getVersionCode(context, "com.vivo.hiboard"));
        builder.append("&");
        builder.append("platformVersion=");
        builder.append(1200);
        builder.append("&");
        builder.append("packageName=");
        builder.append(appId);
        builder.append("&");
        builder.append("packagePath=");
        builder.append(appPath);

        Logger.debug(TAG, "getCardId url:" + builder.toString());
        Request request = new Request.Builder()
                .url(builder.toString())
                .build();

        // 0 stays the result unless the JSON parse below succeeds.
        int cardId = 0;
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    // A JSONException or a missing `data` or `cardId` key jumps to the catch block
                    // and leaves `cardId` at 0.
                    JSONObject json = new JSONObject(response.body().string());
                    cardId = json.getJSONObject("data").getInt("cardId");
                    Logger.debug(TAG, "getCardId isSuccessful cardId:" + cardId);
                } else {
                    Logger.warn(TAG, "getCardId fail message:" + response.message());
                }
            } else {
                Logger.error(TAG, "response is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "getCardId Exception :", e);
        } finally {
            // Closing the response releases its body and connection, and this runs on both the
            // success and failure paths.
            if (response != null) {
                response.close();
            }
        }
        return cardId;
    }
}
