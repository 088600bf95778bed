/*
 * Sends one feedback submission as an asynchronous request through the injected NetDataLoader. The
 * content, contact and game identity are posted as string parameters. The caller gets a single
 * boolean back: true when the loader delivers parsed data, and false on a failure or an empty
 * result. ResultListener turns the loader's success and failure callbacks into one onResult call
 * plus error logging.
 */
package com.vivo.hybrid.game.main.feedback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.logging.LogUtils;

public class FeedbackRepository {
    NetDataLoader httpClient;

    public FeedbackRepository(NetDataLoader httpClient) {
        this.httpClient = httpClient;
    }

    private static final String SUBMIT_FEEDBACK_URL = "https://app-engine.example/rpk/feedback";

    public void submitFeedback(String content, String contact, String pn, long rpkId, String versionCode, String versionName, final ResultListener<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("rpkPackageName", pn);
        // Every parameter is a string, so the numeric id is converted here.
        params.put("rpkId", String.valueOf(rpkId));
        params.put("rpkVersionCode", versionCode);
        params.put("rpkVersionName", versionName);
        // Wraps the caller's listener so that any error becomes onResult(false). Because logError
        // is overridden without calling super, the default logging does not run on this path.
        ResultListener<Boolean> listener = new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                callback.onResult(aBoolean);
            }

            @Override
            public void logError(int code, Throwable error) {
                callback.onResult(false);
            }
        };
        httpClient.fetchAsync(SUBMIT_FEEDBACK_URL, params, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                // Returns true for any JSON body handed to the parser. Success therefore depends
                // on the loader reaching this point, not on what the response contains.
                return parseBoolean(jsonObject);
            }

            public Boolean parseBoolean(JSONObject jsonObject) throws JSONException {
                return true;
            }
        }, listener, 1);
    }


    /**
     * onSuccess sends a null result or null data to logError with code -1. onFailure passes on the
     * loader's code and error. Only non-null data ever reaches onResult.
     */
    public static abstract class ResultListener<T> implements DataLoader2.LoadCallback<T> {
        @Override
        public void onSuccess(LoadResult<T> result) {
            if (result == null || result.getData() == null) {
                logError(-1, new IllegalArgumentException("Error Result Data!"));
                return;
            }
            onResult(result.getData());
        }

        @Override
        public void onFailure(LoadResult<T> result) {
            logError(result.getCode(), result.getError());
        }

        public void logError(int code, Throwable error) {
            String message = "Request Error Code:" + code;
            // Without a throwable only the code is logged, at the wtf level; otherwise the
            // throwable is logged with it.
            if (error == null) {
                LogUtils.logWtf("QuickAppRepositroy", message);
            } else {
                LogUtils.logError("QuickAppRepositroy", message, error);
            }
        }

        public abstract void onResult(T data);
    }
}
