/*
 * Runs three remote requests through one shared NetDataLoader: fetching the recommended topic,
 * searching quick apps by keyword and sending feedback on a quick app. Each request supplies a
 * JsonResultParser that turns the response into a model object. Delivery goes through
 * ResultCallback, which sends non-null data to handleResult and null data or a failure to
 * logError.
 */
package org.dornetor.vivo.main.company.remote;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.company.recommend.topic.QuickAppTopic;
import org.dornetor.vivo.main.company.search.model.QuickAppList;

/**
 * 快应用仓库类
 */
public class QuickAppRepository {
    NetDataLoader requestClient;
    public static int pageSize = 6;

    public QuickAppRepository(NetDataLoader requestClient) {
        this.requestClient = requestClient;
    }

    /**
     * No parameters are sent; the response object goes straight to QuickAppTopic.fromJson, so a
     * missing value or apps key makes parse throw JSONException.
     */
    public void getRecommendTopic(ResultCallback<QuickAppTopic> callback) {
        requestClient.load("https://store.example/interfaces/hot/recommend",
                null,
                new JsonResultParser<QuickAppTopic>() {
                    @Override
                    public QuickAppTopic parse(JSONObject jsonObject) throws JSONException {
                        return QuickAppTopic.fromJson(jsonObject);
                    }
                }, callback);
    }

    /**
     * The request type, business, resource and device values are fixed for every search; keyword
     * and num come from the caller, with num sent as its decimal string.
     */
    public void searchApps(String keyword, int num, final ResultCallback<QuickAppList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_TYPE", "GLOBAL_SEARCH");
        params.put("keyword", keyword);
        params.put("bizType", "2");
        params.put("resourceType", "2.4");
        params.put("device", "1");
        params.put("num", String.valueOf(num));
        requestClient.load("https://search.example/search",
                params,
                new JsonResultParser<QuickAppList>() {
                    @Override
                    public QuickAppList parseData(String data) throws CryptoException, JSONException {
                        JSONObject jsonObject = new JSONObject(data).optJSONObject("data");
                        if (jsonObject == null) {
                            throw new CryptoException("quick app search fail : " + data);
                        }
                        return parse(jsonObject);
                    }

                    @Override
                    public QuickAppList parse(JSONObject jsonObject) throws JSONException {
                        return QuickAppList.fromJson(jsonObject);
                    }
                }, callback);
    }

    /**
     * 发送反馈
     *
     * @param content           内容
     * @param contact           联系方式
     * @param rpkPackageName    包名
     * @param rpkId             ID
     * @param rpkVersionCode    版本号
     * @param rpkVersionName    版本名称
     * @param callback          结果回调
     */
    public void sendFeedback(String content, String contact, String rpkPackageName, long rpkId,
                             String rpkVersionCode, String rpkVersionName,
                             final ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("rpkPackageName", rpkPackageName);
        params.put("rpkId", String.valueOf(rpkId));
        params.put("rpkVersionCode", rpkVersionCode);
        params.put("rpkVersionName", rpkVersionName);

        // Wraps the caller's callback so that it always receives a Boolean: null data and load
        // failures both reach this logError, which reports false instead of logging.
        DataLoader2.LoadCallback<Boolean> innerCallback = new ResultCallback<Boolean>() {
            @Override
            public void handleResult(Boolean data) {
                callback.handleResult(data);
            }

            @Override
            public void logError(int code, Throwable error) {
                callback.handleResult(false);
            }
        };
        requestClient.loadWithRetry("https://engine.example/rpk/feedback",
                params,
                new JsonResultParser<Boolean>() {
                    // Whatever the JSON holds, a parsed response is reported as true.
                    @Override
                    public Boolean parse(JSONObject jsonObject) throws JSONException {
                        return true;
                    }
                }, innerCallback, 1);
    }



    /**
     * Base callback that turns a LoadResult into either handleResult with non-null data or
     * logError with a code. Subclasses must implement handleResult and may override logError to
     * change how failures are handled.
     */
    public static abstract class ResultCallback<T> implements DataLoader2.LoadCallback<T> {

        @Override
        public void onSuccess(LoadResult<T> result) {
            // A missing result or null data is treated as an error with code -1 instead of being
            // passed on.
            if (result == null || result.getData() == null) {
                logError(-1, new IllegalArgumentException("Error Result Data!"));
                return;
            }
            handleResult(result.getData());
        }

        public abstract void handleResult(T data);

        @Override
        public void onFailure(LoadResult<T> result) {
            logError(result.getCode(), result.getError());
        }

        /**
         * The default only writes to SdkLogger, so on error a subclass that does not override this
         * gets no call at all.
         */
        public void logError(int code, Throwable error) {
            String msg = "Request Error Code:" + code;
            if (error == null) {
                SdkLogger.error("QuickAppRepositroy", msg);
            } else {
                SdkLogger.error("QuickAppRepositroy", msg, error);
            }
        }
    }
}
