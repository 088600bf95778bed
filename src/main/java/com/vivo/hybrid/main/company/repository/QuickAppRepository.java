/*
 * Wraps a NetDataLoader for three requests: recommended apps, app search and feedback submission.
 * Each method builds its parameters, supplies an anonymous JsonResultParser that turns the
 * response into a model object, and passes a QuickAppCallback that routes the loader's outcome.
 * QuickAppCallback turns a success with missing data into an error with code -1, so subclasses
 * implement only onData and may override logError.
 */
package com.vivo.hybrid.main.company.repository;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.company.search.model.QuickAppList;
import com.vivo.hybrid.main.company.recommend.model.TopicInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickAppRepository {

    public static int DEFAULT_COUNT = 6;

    NetDataLoader httpClient;

    public QuickAppRepository(NetDataLoader httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * 获取推荐应用
     */
    public void getRecommendList(QuickAppCallback<TopicInfo> callback) {
        // No query parameters are sent; the parser maps the response object straight to TopicInfo.
        httpClient.load("https://market.example/interfaces/hot/recommend", null, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseTopicInfo(jsonObject);
            }

            public TopicInfo parseTopicInfo(JSONObject jsonObject) throws JSONException {
                return TopicInfo.fromJson(jsonObject);
            }
        }, callback);
    }

    /**
     * 应用搜索请求
     */

    public void searchApps(String keyword, int count, final QuickAppCallback<QuickAppList> callback) {
        Map<String, String> params = new HashMap<>();

        params.put("REQUEST_TYPE", "GLOBAL_SEARCH");
        params.put("keyword", keyword);
        params.put("bizType", "2");
        params.put("resourceType", "2.4");
        params.put("device", "1");
        // count is sent as text, so a count of 6 goes out as "6".
        params.put("num", String.valueOf(count));

        httpClient.load("https://query.example/search", params, new JsonResultParser() {
            @Override
            public Object parseData(String data) throws CryptoException, JSONException {
                JSONObject ret = new JSONObject(data);
                JSONObject dataJson = ret.optJSONObject("data");
                if (dataJson == null) {
                    throw new CryptoException("quick app search fail : " + data);
                }

                return parse(dataJson);
            }

            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return QuickAppList.fromJson(jsonObject);
            }

        }, callback);
    }

    /**
     * 提交应用反馈
     */
    public void submitFeedback(String content, String contact, String rpkPackageName, long rpkId,
                               String rpkVersionCode, String rpkVersionName,
                               final QuickAppCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("rpkPackageName", rpkPackageName);
        // The numeric id is sent as its decimal text.
        params.put("rpkId", String.valueOf(rpkId));
        params.put("rpkVersionCode", rpkVersionCode);
        params.put("rpkVersionName", rpkVersionName);
        httpClient.loadWithRetry("https://platform.example/rpk/feedback", params, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return parseBoolean(jsonObject);
            }

            // Any response that gets this far counts as accepted; nothing in the body is read.
            public Boolean parseBoolean(JSONObject jsonObject) throws JSONException {
                return true;
            }
        }, new QuickAppCallback<Boolean>() {

            @Override
            public void onData(Boolean result) {
                callback.onData(result);
            }

            // Failure and missing data are reported to the caller as false instead of being
            // logged, so each outcome reaches the caller as a single onData call.
            @Override
            public void logError(int code, Throwable error) {
                callback.onData(false);
            }

        }, 1);
    }
    /**
     * 应用加载回调
     *
     * @param <T>
     */
    public static abstract class QuickAppCallback<T> implements DataLoader2.LoadCallback<T> {

        @Override
        public void onSuccess(LoadResult<T> result) {
            // Both a null result and a result without data count as errors, reported with code -1
            // and an IllegalArgumentException.
            if (result != null && result.getData() != null) {
                onData(result.getData());
            } else {
                logError(-1,
                        new IllegalArgumentException("Error Result Data!"));
            }
        }

        @Override
        public void onFailure(LoadResult<T> result) {
            logError(result.getCode(), result.getError());
        }

        public abstract void onData(T result);

        /**
         * The default only logs: at error level when there is no throwable, at debug level with
         * the throwable when there is one.
         */
        public void logError(int code, Throwable throwable) {
            String errMsg = "Request Error Code:" + code;
            if (throwable == null) {
                Logger.e("QuickAppRepositroy", errMsg);
            } else {
                Logger.d("QuickAppRepositroy", errMsg, throwable);
            }
        }
    }

}
