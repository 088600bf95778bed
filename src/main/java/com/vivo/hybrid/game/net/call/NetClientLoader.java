/*
 * Sends one HTTP request for a Deferred task and hands the task either the parsed result or an
 * error code. The loader is the task's cancel listener, so Deferred.cancel() is what starts the
 * request. onCancel fills in defaults and adds common params, then execute() builds the request on
 * ExecutorThread and enqueues it on the shared OkHttp client. ResponseCallback reads, decodes and
 * parses the body on OkHttp's callback thread. On network errors it asks the loader, as
 * RetryPolicy, whether to retry; a retry polls the network on WorkerThread every 200 ms.
 */
package com.vivo.hybrid.game.net.call;

import android.content.Context;

import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.game.net.http.DefaultResponseParser;
import com.vivo.hybrid.game.net.http.GetRequestCreator;
import com.vivo.hybrid.game.net.http.RequestCreator;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.hybrid.game.net.error.ApiException;
import com.vivo.hybrid.game.net.result.Deferred;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.game.utils.net.CommonParamManager;
import com.vivo.logging.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public final class NetClientLoader<E> extends NetDataLoader<String> implements RetryPolicy, Deferred.Listener {
    private RequestCreator config;
    private ResponseParser parser;
    private Deferred task;

    NetClientLoader(Context context, RequestCreator config, ResponseParser parser, Deferred<E> task) {
        super(context);
        this.config = config;
        this.parser = parser;
        this.task = task;
    }

    @Override
    public boolean shouldRetry(int error) {
        LogUtils.logInfo("NetWork.NetClientLoader", "callRetry errCode:" + error);
        if (config.shouldRetry()) {
            LogUtils.logInfo("NetWork.NetClientLoader", "post RetryRunnable");
            WorkerThread.runDelay(new RetryRunnable(error), 200L);
            return true;
        }
        return false;
    }

    @Override
    public void onCancel() {
        ensureDefaults();
        // Only enabled creators get the general params, and they are added before createRequest
        // runs; retries call execute() directly and skip this step.
        if (config.isEnabled()) {
            CommonParamManager.appendGeneralParams(context, config.getParams());
        }
        execute();
    }

    private void execute() {
        LogUtils.logInfo("NetWork.NetClientLoader", "executeImpl");
        // This check runs on the thread that called cancel(), so this failure reaches the task
        // during cancel() itself.
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            deliverError(-1009, "未同意隐私协议");
            return;
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = config.createRequest();
                    // The level is set before enqueueing so it is in place when the callback
                    // decodes the body.
                    parser.setEncryptLevel(config.getEncryptLevel());
                    // Passing the loader as RetryPolicy lets network failures of this call loop
                    // back into shouldRetry and execute().
                    AutoRetryDataLoader.getHttpClient().newCall(request).enqueue(new ResponseCallback<>(task, parser, NetClientLoader.this));
                } catch (ApiException error) {
                    deliverError(error.getCode(), error.getMsg());
                } catch (Exception e) {
                    // An ApiException from building the request keeps its code and message; any
                    // other exception becomes -1009.
                    deliverError(-1009, e.getMessage());
                }
            }
        });
    }

    /**
     * Each run increments retryCount, then either resends when the network is up or reschedules
     * itself. Runs 1 to 10 do this; run 11 finds retryCount at 10 and fails the task with the
     * saved code and an empty message, so an offline device gives up after about 2 s.
     */
    class RetryRunnable implements Runnable {
        private int errCode;
        private int retryCount;

        public RetryRunnable(int error) {
            errCode = error;
            retryCount = 0;
        }

        @Override
        public void run() {
            if (retryCount < 10) {
                retryCount++;
                LogUtils.logInfo("NetWork.NetClientLoader", "mRetryRunable retrySubIndex:" + retryCount);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    execute();
                } else {
                    WorkerThread.runDelay(this, 200L);
                }
            } else {
                deliverError(errCode, "");
            }
        }
    }

    /**
     * Lets execute() and ResponseCallback dereference config and parser; the fallback config is a
     * GET creator with an empty URL and null headers.
     */
    private void ensureDefaults() {
        if (parser == null) {
            parser = new DefaultResponseParser<String>(null);
        }
        if (config == null) {
            config = new GetRequestCreator(context, "", null);
        }
    }

    private void deliverError(int error, String message) {
        if (task != null) {
            task.fail(error, message);
        }
    }

    static class ResponseCallback<T> implements Callback {

        private Deferred<T> task;
        private ResponseParser<T> parser;
        private RetryPolicy retryPolicy;

        ResponseCallback(Deferred<T> task, ResponseParser<T> parser, RetryPolicy retryPolicy) {
            this.task = task;
            this.parser = parser;
            this.retryPolicy = retryPolicy;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A canceled OkHttp call reports nothing, not even a failure.
            if (call != null && call.isCanceled()) {
                return;
            }
            // A transport failure maps to -1002; if a retry was scheduled, the task stays pending.
            if (retryPolicy != null && retryPolicy.shouldRetry(-1002)) {
                return;
            }
            if (task != null) {
                task.fail(-1002, "");
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                String responseContent;
                if (response.body() != null) {
                    // A missing body counts as an empty string and still goes through decode and
                    // parse.
                    responseContent = response.body().string();
                } else {
                    responseContent = "";
                }
                try {
                    responseContent = parser.decode(responseContent);
                } catch (Exception e) {
                    LogUtils.logError("NetWork.NetClientLoader", "decode failed", e);
                }
                // Parse errors land in handleError. The task and cancel checks come after parsing,
                // so a canceled call still parses but delivers nothing.
                T data = parser.parseData(responseContent);
                if (task == null) {
                    return;
                }
                if (call != null && call.isCanceled()) {
                    return;
                }
                if (data == null) {
                    task.fail(-1003, "");
                } else {
                    task.complete(data);
                }
            } catch (Throwable t) {
                LogUtils.logVerbose("NetWork.NetClientLoader", "onResponse failed. url:" + response.request().url(), t);
                handleError(t);
            }
        }

        private void handleError(Throwable t) {
            if (task == null) {
                return;
            }
            // Connection errors raised while reading the body also get a retry chance under code
            // -1005.
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof SocketTimeoutException) {
                if (retryPolicy != null && retryPolicy.shouldRetry(-1005)) {
                    return;
                }
                task.fail(-1005, t.getMessage() != null ? t.getMessage() : "");
            } else if (t instanceof JSONException || t instanceof ParseException
                    || t instanceof IllegalStateException || t instanceof EOFException) {
                // json数据解析异常
                task.fail(-1004, t.getMessage() != null ? t.getMessage() : "");
            } else if (t instanceof ApiException) {
                ApiException exception = (ApiException) t;
                task.fail(exception.getCode(), exception.getMsg());
            } else {// 其他异常
                task.fail(-1009, t.getMessage() != null ? t.getMessage() : "");
            }
        }
    }
}
