/*
 * Asks a remote service over HTTP for the card id of a package, blocking the calling thread until
 * the call returns. The query carries the version code of another installed package as
 * engineVersion, a fixed platform version, the package name and the package path. Every failure is
 * logged and yields 0, whether it is an unsuccessful status, malformed JSON or a network
 * exception.
 */
package org.dornetor.vivo.card;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;

public class CardIdFetcher {
    /**
     * A single client is shared by every call and is created once, when the class loads.
     */
    private static OkHttpClient httpClient;
    static {
        httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        builder.build();
    }
    public static int fetchCardId(Context context, String packageName, String packagePath) {
        // Stays 0 whenever no id can be read from the response.
        int cardId = 0;
        StringBuilder builder = new StringBuilder();
        builder.append("https://cards.example/card/id/check/v1?");
        builder.append("engineVersion=").append(PackageUtils2.getVersionCode(context, "com.vivo.hiboard")).append("&");
        builder.append("platformVersion=").append(1074).append("&");
        // The name and path are appended as given, with no explicit URL encoding.
        builder.append("packageName=").append(packageName).append("&");
        builder.append("packagePath=").append(packagePath);
        SdkLogger.debug("CardHttpUtils","getCardId url:" + builder.toString());
        Request request = new Request.Builder().url(builder.toString()).build();

        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if(response != null) {
                if (response.isSuccessful()) {
                    JSONObject object = new JSONObject(response.body().string());
                    // Expects a body such as {"data":{"cardId":5}}; a missing key throws, the
                    // catch below handles it, and the result stays 0.
                    cardId = object.getJSONObject("data").getInt("cardId");
                    SdkLogger.debug("CardHttpUtils","getCardId isSuccessful cardId:" + cardId);
                } else {
                    SdkLogger.error("CardHttpUtils","getCardId fail message:" + response.message());
                }
            } else {
                SdkLogger.warn("CardHttpUtils","response is null");
            }
        } catch (Exception e) {
            SdkLogger.error("CardHttpUtils","getCardId Exception :", e);
        } finally {
            if (response != null) {
                // Closing the response releases its connection whether or not the body was read.
                response.close();
            }
        }
        return cardId;
    }
}
