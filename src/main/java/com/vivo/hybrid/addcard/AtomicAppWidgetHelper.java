/*
 * Static network helpers that keep locally stored cards in step with two server endpoints and
 * notify widgets by broadcast. fetchRecommendCards gets a recommendation list for a card size,
 * drops entries already stored, records and installs up to three new cards through CardClient, and
 * broadcasts an update when the last pending install reports success. An empty list instead
 * deletes the stored hybrid cards and broadcasts with the hybrid flag off. checkCardStatus posts
 * the stored cards, and any whose status changed are written back and broadcast after a delay.
 * queryCardInfo fetches one package's cards and passes those with status 1 to a callback.
 */
package com.vivo.hybrid.addcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.card.CardInfoHelper;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HttpUtils;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.CardClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.common.b.PlatformExecutors;

public class AtomicAppWidgetHelper {
    /**
     * One client shared by every request, so connections and dispatcher threads are reused; all
     * callbacks below run on its background threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Content type of the encrypted POST body sent by checkCardStatus.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Card size is the only query parameter, and the whole built URL is encrypted before the
     * request is made. Nothing is returned; the response arrives through the asynchronous callback
     * as a decrypted JSON envelope holding code, msg and data.
     */
    public static void fetchRecommendCards(Context context, int cardSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardSize" , cardSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = SecuritySdkManager.aesEncryptUrl(HttpUtils.buildUrl(
                "https://recommend.example/desktop-component/recommend", JsonMapUtils.jsonToMap(jsonObject.toString())));
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once; a network failure is only logged, so the caller gets no signal
        // either way.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("AtomicAppWidgetHelper", "onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // string() reads the whole body once; the text is decrypted before JSON
                        // parsing, and any decrypt or parse error is logged by the catch below.
                        String bodyBytes = body.string();
                        String decoded = SecuritySdkManager.aesDecryptResponse(bodyBytes);
                        JSONObject json = new JSONObject(decoded);
                        int result = json.getInt("code");
                        String statuMsg = json.optString("msg");
                        String data = json.optString("data");
                        Logger.debug("AtomicAppWidgetHelper", "checkRecommendCards data: " + data);
                        // Only code 0 goes on to installation; any other code is logged with the
                        // server's message.
                        if (result == 0) {
                            if (data != null) {
                                JSONObject jsonData = new JSONObject(data);
                                installRecommendCards(context, jsonData, cardSize);
                            }
                        } else {
                            Logger.warn("AtomicAppWidgetHelper", "checkRecommendCards fail code : " + result + ", msg: " + statuMsg);
                        }
                    } else {
                        Logger.warn("AtomicAppWidgetHelper", " checkRecommendCards body is null");
                    }
                } catch (Exception e) {
                    Logger.error("AtomicAppWidgetHelper", "parse response error : " + e);
                }
            }
        });
    }

    /**
     * Returns up to three card objects from the server list that are not yet stored for this size,
     * or null when the list is missing or empty. A candidate counts as stored only when both
     * package and card path match a local row, so a known package with a new path is still new.
     * Each result is the entry's instance object, given the entry's cardName when it is non-empty,
     * rpkCardPath and a widget_key. Example: five candidates where the second is stored yield the
     * first, third and fourth.
     */
    private static JSONArray filterNewCards(Context context, int cardSize, JSONArray cardList) throws JSONException {
        if (cardList == null || cardList.length() == 0) {
            return null;
        }
        JSONArray filterResult = new JSONArray();
        // Stored rows for this size are read once and rescanned for every candidate.
        JSONArray localData = AtomicCardStore.queryCpCards(context, cardSize);
        for (int i= 0; i < cardList.length(); i++) {
            JSONObject data = cardList.optJSONObject(i);
            JSONObject info = data.optJSONObject("instance");
            Logger.debug("AtomicAppWidgetHelper", "compareWithLocalCard data :" + data);
            String rpk = data.optString("rpkPackage");
            String cardPath = info.optString("cardPath");
            String cardName = data.optString("cardName");
            if (!TextUtils.isEmpty(cardName)) {
                info.put("cardName", cardName);
            }
            boolean exists = false;
            if (localData != null) {
                for (int j= 0; j < localData.length(); j++) {
                    JSONObject localObject = localData.optJSONObject(j);
                    String localPackage = localObject.optString("");
                    String localCardPath = localObject.optString("rpkCardPath");
                    if (localPackage.equals(rpk) && localCardPath.equals(cardPath)) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                info.put("", rpk);
                info.put("rpkCardPath", cardPath);
                // Key joins package, path and size with underscores; for example p, c and 2 give
                // p_c_2.
                info.put("widget_key", rpk + "_" + cardPath + "_" + cardSize);
                filterResult.put(info);
            }
            // Checked after each add, so the loop stops at three and later candidates are not
            // examined.
            if (filterResult.length() == 3) {
                break;
            }
        }
        Logger.debug("AtomicAppWidgetHelper", "compareWithLocalCard result:" + filterResult);
        return filterResult;
    }

    /**
     * With a non-empty list, each new card is written to the store before its install starts, so a
     * failed install can delete the row it added; cards are processed from last to first. With a
     * missing or empty list, the stored hybrid cards for this size are deleted and a
     * HYBRID_CARD_UPDATE broadcast carries the size and hybrid_card_type false.
     */
    private static void installRecommendCards(Context context, JSONObject data, int cardSize) {
        JSONArray cardList = data.optJSONArray("cardList");
        if (cardList != null && cardList.length() > 0) {
            try {
                JSONArray installList = filterNewCards(context, cardSize, cardList);
                Logger.debug("AtomicAppWidgetHelper", "install getRecommendCard : " + installList);
                // The latch starts at the number of cards to install and every result counts it
                // down, success or failure. Example: with three cards, two results leave a count
                // of 1; the third result takes it to 0 and sends the broadcast only if that third
                // install succeeded.
                final CountDownLatch latch = new CountDownLatch(installList.length());
                for (int i = installList.length() - 1; i >= 0 ; i--) {
                    JSONObject cardInfo = installList.getJSONObject(i);
                    if (cardInfo != null) {
                        String rpkPackage = cardInfo.optString("");
                        String cardPath = cardInfo.optString("rpkCardPath");
                        String cardName = cardInfo.optString("");
                        int versionCode = cardInfo.optInt("versionCode");
                        // widget_key is recomputed on the object with the same package_path_size
                        // form before it is stored.
                        cardInfo.put("widget_key", rpkPackage + "_" + cardPath + "_" + cardSize);
                        Logger.debug("AtomicAppWidgetHelper", "install cardInfo : " + cardInfo);
                        // CardClient is initialised before every install, with the same arguments
                        // each time.
                        CardClient.initWithDefaults(context.getApplicationContext(), "", 999);
                        // The row is stored before install starts, so it already exists when the
                        // result callback queries or deletes it.
                        AtomicCardStore.updateRecommendCard(context, CardInfoHelper.normalizeCardFields(cardInfo),
                                rpkPackage, cardPath, cardSize);
                        CardClient.getInstance().install(rpkPackage + ":" + cardPath, cardName,
                                versionCode, new InstallListener() {
                            @Override
                            public void onInstallResult(String pkg, int statusCode) {
                                latch.countDown();
                                if (statusCode == 0) {
                                    Logger.debug("AtomicAppWidgetHelper", "install success : " + pkg + " wait count : " + latch.getCount());
                                    try {
                                        // Only the result that brings the count to 0 sends the
                                        // broadcast, and only while hybrid cards are enabled; the
                                        // intent carries the size, the stored added cards for that
                                        // size when the query returns any, and hybrid_card_type
                                        // true.
                                        if (latch.getCount() == 0) {
                                            Logger.debug("AtomicAppWidgetHelper", "notify install success");
                                            boolean isHybridApp = AppPrefs.isEnableHybridCard(context);
                                            if (isHybridApp) {
                                                Intent intent = new Intent();
                                                intent.putExtra("type", cardSize);
                                                intent.setAction("android.appwidget.action.HYBRID_CARD_UPDATE");
                                                JSONObject newCard = AtomicCardStore.queryAddedCards(context, cardSize, false);
                                                if (newCard != null) {
                                                    intent.putExtra("data", newCard.toString());
                                                }
                                                intent.putExtra("hybrid_card_type", isHybridApp);
                                                context.sendBroadcast(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.warn("AtomicAppWidgetHelper", "updateRecommendCard", e);
                                    }
                                } else {
                                    // A failed install removes the row written just before it
                                    // started; the latch was already counted down above.
                                    AtomicCardStore.deleteCard(context, rpkPackage, cardPath, cardSize);
                                    Logger.warn("AtomicAppWidgetHelper", "install fail code :" + statusCode + " , data : " + pkg);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.error("AtomicAppWidgetHelper", "updateRecommendCard error : " + e);
            }
         }else {
            AtomicCardStore.deleteHybridCards(context, cardSize);
            Intent intent = new Intent();
            intent.putExtra("type", cardSize);
            intent.setAction("android.appwidget.action.HYBRID_CARD_UPDATE");
            intent.putExtra("hybrid_card_type", false);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the stored cards for this size as an items array. Unlike the two GET calls, the JSON
     * body itself is encrypted with SecurityKeyManager and the response is decrypted with it too,
     * while the URL gets the same AES step. Only code 0 goes on to updateCardStatus; failures and
     * other codes are only logged.
     */
    public static void checkCardStatus(Context context, int cardSize) {
        JSONArray idList = AtomicCardStore.queryCpCards(context, cardSize);
        JSONObject postJson = new JSONObject();
        try {
            // If the store returns null, org.json's put removes the key, so the body is an empty
            // object.
            postJson.put("items", idList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String content = SecurityKeyManager.encryptJsonUrl(context, postJson.toString());
        RequestBody body = RequestBody.create(jsonMediaType, content);
        String url = SecuritySdkManager.aesEncryptUrl("https://card-engine.example/service-card/check");
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("AtomicAppWidgetHelper", "checkCardStatus onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String bodyBytes = body.string();
                        String decoded = SecurityKeyManager.decryptResponse(bodyBytes);
                        JSONObject json = new JSONObject(decoded);
                        int result = json.getInt("code");
                        String statuMsg = json.optString("msg");
                        String data = json.optString("data");
                        Logger.info("AtomicAppWidgetHelper", "checkCardStatus code: " + result + ", msg: " + statuMsg);
                        if (result == 0) {
                            updateCardStatus(context, data, cardSize);
                        }
                    } else {
                        Logger.warn("AtomicAppWidgetHelper", " checkCardStatus body is null");
                    }
                } catch (Exception e) {
                    Logger.error("AtomicAppWidgetHelper", "checkCardStatus parse response error : " + e);
                }
            }
        });
    }

    /**
     * Looks up the cards of one package, adding serviceKey only when a cardPath is given. The
     * callback gets 0 and the entries whose status is 1, each normalised, or -1 and null on a
     * network failure, a non-zero code, a missing or empty list, or any parse error. A list whose
     * entries all have other statuses still yields 0 with an empty array.
     */
    public static void queryCardInfo(String rpk, String cardPath, AddCardDialog.CardInfoCallback callback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("rpkPackage", rpk);
            if (!TextUtils.isEmpty(cardPath)) {
                postJson.put("serviceKey", cardPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in fetchRecommendCards, the parameters go into the query string and the finished URL
        // is encrypted.
        String url = SecuritySdkManager.aesEncryptUrl(
                HttpUtils.buildUrl("https://card-engine.example/service-card/download",
                JsonMapUtils.jsonToMap(postJson.toString())));
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("AtomicAppWidgetHelper", "onFailure: " + e);
                if (callback != null) {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String bodyBytes = body.string();
                        String decoded = SecuritySdkManager.aesDecryptResponse(bodyBytes);
                        JSONObject json = new JSONObject(decoded);
                        int result = json.getInt("code");
                        String statuMsg = json.optString("msg");
                        Logger.info("AtomicAppWidgetHelper", "checkForCardInfo result: " + result + " , msg :" + statuMsg);
                        if (result == 0) {
                            String data = json.optString("data");
                            Logger.debug("AtomicAppWidgetHelper", "checkForCardInfo result: " + data);
                            if (callback != null) {
                                JSONObject jsonData = new JSONObject(data);
                                if(jsonData.has("list")) {
                                    JSONArray jsonArr = jsonData.optJSONArray("list");
                                    if (jsonArr != null && jsonArr.length() > 0) {
                                        JSONArray validCards = new JSONArray();
                                        for(int i= 0; i < jsonArr.length(); i++){
                                            JSONObject itemObject = jsonArr.optJSONObject(i);
                                            if (itemObject != null && itemObject.optInt("status") == 1) {
                                                 validCards.put(CardInfoHelper.normalizeCardFields(itemObject));
                                             }
                                         }
                                        // Returns right after delivering the list, so the -1 call
                                        // below runs only when no non-empty list was found.
                                        callback.onResult(0, validCards);
                                        return;
                                    }
                                }
                            }
                            callback.onResult(-1, null);
                        } else {
                            callback.onResult(-1, null);
                            Logger.warn("AtomicAppWidgetHelper", "checkForCardInfo fail");
                        }
                    } else {
                        callback.onResult(-1, null);
                        Logger.warn("AtomicAppWidgetHelper", " checkForCardInfo body is null");
                    }
                } catch (Exception e) {
                    callback.onResult(-1, null);
                    Logger.error("AtomicAppWidgetHelper", "checkForCardInfo response error : " + e);
                }
            }
        });
    }

    /**
     * Compares each returned card's status with the stored row for the same package, path and
     * size. Cards with no stored row are skipped; changed ones overwrite the stored info and are
     * collected for one broadcast. Empty data or a missing list does nothing. Example: stored
     * status 1 and returned status 0 updates the row and includes the card; equal statuses leave
     * both untouched.
     */
    private static void updateCardStatus(Context context, String data, int cardSize) {

        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.has("list")) {
                JSONArray cardList = jsonData.optJSONArray("list");
                JSONArray updatedCard = new JSONArray();
                for (int i= 0; i < cardList.length(); i++) {
                    JSONObject cardInfo = cardList.getJSONObject(i);
                    if (cardInfo != null) {
                        // The return value is not used; the fields below are read from cardInfo
                        // itself.
                        CardInfoHelper.normalizeCardFields(cardInfo);
                        int status = cardInfo.optInt("status");
                        String rpk = cardInfo.optString("rpkPackage");
                        String cardPath = cardInfo.optString("cardPath");
                        JSONObject oldCardInfo = AtomicCardStore.queryCardInfo(context, rpk, cardPath, cardSize);
                        if (oldCardInfo != null) {
                            int oldStatus = oldCardInfo.optInt("status");
                            Logger.debug("AtomicAppWidgetHelper", "oldStatus:" + oldStatus +", new status :" + status);
                            if (oldStatus != status) {
                                AtomicCardStore.updateCardInfo(context, rpk, cardPath, cardSize, cardInfo);
                                updatedCard.put(cardInfo);
                            }
                        }
                    }
                }
                // No broadcast is sent when no status changed.
                if (updatedCard.length() > 0) {
                   broadcastCardUpdate(context, updatedCard, cardSize);
                }
            }
        } catch (Exception e) {
            Logger.error("AtomicAppWidgetHelper", "updateCardStatus error :" + e);
        }
    }

    /**
     * Sends the changed cards as a JSON string together with the size, scheduled on the io
     * executor to run 10000 ms later instead of at once.
     */
    private static void broadcastCardUpdate(Context context , final JSONArray cards, final int cardSize) {
        PlatformExecutors.io().schedule(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("type", cardSize);
                intent.putExtra("data", cards.toString());
                intent.setAction("android.appwidget.action.ACTION_UPDATE_CARD_FROM_ATOMIC_WIDGET");
                context.sendBroadcast(intent);
           }
        }, 10000L);
    }
}
