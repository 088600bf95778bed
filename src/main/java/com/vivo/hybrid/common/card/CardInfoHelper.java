/*
 * Normalizes a card's JSON description and asks a remote service whether a package has cards.
 * normalizeCardFields changes the given object in place and returns it. It copies path and URL
 * fields between their alternate names, splits cardKey into package and service key, and then
 * derives widget_key from those results, so the steps must run in that order. checkCardInfo builds
 * a query from the package name, encrypts the URL and sends an asynchronous GET through one shared
 * OkHttp client. It then decrypts the reply and tells CardCheckCallback whether data.list holds
 * any entries.
 */
package com.vivo.hybrid.common.card;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务/流卡片信息获取
 */
public class CardInfoHelper {

    public static JSONObject normalizeCardFields(JSONObject item) {
        try {
            //同步卡片rpk相关字段
            if (item.has("cardPath")) {
                item.put("rpkCardPath", item.optString("cardPath"));
            } else if (item.has("rpkCardPath")) {
                item.put("cardPath", item.optString("rpkCardPath"));
            }
            if (item.has("rpkUrl")){
                item.put("cardUrl",item.optString("rpkUrl"));
            }
            if (item.has("cardKey")) {
                String cardKey = item.optString("cardKey");
                // Limit -1 keeps trailing empty parts. "com.a.b@svc" gives package "com.a.b" and
                // service key "svc", "com.a.b@" gives an empty service key, and "a@b@c" keeps only
                // "b". A key without "@" sets no serviceKey.
                String[] cardKeyParts = cardKey.split("@", -1);
                String rpkName = cardKeyParts[0];
                item.put("rpkPackage", rpkName);
                item.put("rpkName", rpkName);
                if (cardKeyParts.length > 1) {
                    item.put("serviceKey", cardKeyParts[1]);
                }
            }
            // Runs after the cardKey step so a package taken from cardKey is used. Missing fields
            // become "" and 0: package "pkg", path "/c" and size 2 give "pkg_/c_2", and none of
            // them gives "__0". An existing widget_key is never replaced.
            if (!item.has("widget_key")) {
                // 服务卡片id组成规则是rpkPackage_rpkCardPath_cardSize
                String widgetKey =
                        item.optString("rpkPackage") + "_" + item.optString("rpkCardPath") + "_"
                                + item.optInt("cardSize");
                item.put("widget_key", widgetKey);
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining steps, and the partly updated object is still
            // returned.
            e.printStackTrace();
        }
        return item;
    }

    /**
     * One client is reused by every checkCardInfo call, so the requests share its connection pool.
     */
    private final static OkHttpClient client = new OkHttpClient();

    public interface CardCheckCallback{
        void onResult(boolean hasCard);
        void onError(Exception e);
    }

    public static void checkCardInfo(String queryKey, CardCheckCallback callback){
        JSONObject item = new JSONObject();
        try {
            item.put("rpkPackage",queryKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String,String> queryParams = JsonMapUtils.jsonToMap(item.toString());

        String baseUrl = "https://qappengine.vivo.com.cn/service-card/download";
        String url = HttpUtils.appendParams(baseUrl,queryParams);
        url = SecuritySdkManager.aesEncryptUrl(url);

        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
                Logger.info("AtomicCardConstants","onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String originResult = SecuritySdkManager.aesDecryptResponse(body.string());
                        JSONObject result = new JSONObject(originResult);
                        JSONObject nestedData = result.optJSONObject("data");

                        JSONArray cardArray = nestedData != null ? nestedData.optJSONArray("list") : null;
                        // Reports true only for a non-empty data.list. A null body, a missing data
                        // or list, or an empty list falls through to onResult(false).
                        if (cardArray != null && cardArray.length() > 0) {
                            callback.onResult(true);
                            Logger.warn("AtomicCardConstants", "checkForCardInfo success :" + cardArray.length());
                            return;
                        } else {
                            Logger.warn("AtomicCardConstants", "checkForCardInfo null");
                        }
                    } else {
                        Logger.warn("AtomicCardConstants", " checkForCardInfo body is null");
                    }
                } catch (Exception e) {
                    Logger.error("AtomicCardConstants", "checkForCardInfo response error : " + e);
                    callback.onError(e);
                    return;
                }
                callback.onResult(false);
            }
        });
    }
}
