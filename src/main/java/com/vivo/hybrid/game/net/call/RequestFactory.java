/*
 * Turns a configured RequestCreator into Deferred tasks that use a chosen parser. execute attaches
 * a NetClientLoader as the task's cancel listener, or a NullContextListener when the context is
 * null, so the request starts only when the task is cancelled.
 */
package com.vivo.hybrid.game.net.call;

import android.content.Context;

import com.vivo.hybrid.game.net.http.DefaultResponseParser;
import com.vivo.hybrid.game.net.http.FastJsonResponseParser;
import com.vivo.hybrid.game.net.http.RequestCreator;
import com.vivo.hybrid.game.net.http.ResponseParser;
import com.vivo.hybrid.game.net.result.Deferred;
import com.vivo.hybrid.game.net.result.Task;

public final class RequestFactory {

    private Context context;
    private RequestCreator config;

    RequestFactory(Context context, RequestCreator config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Parses with DefaultResponseParser for the given type; asList uses FastJsonResponseParser
     * instead.
     */
    public <T> Task<T> asObject(Class<T> type) {
        return execute(new DefaultResponseParser(type));
    }

    public <T> Task<T> asList(Class<T> type) {
        return execute(new FastJsonResponseParser(type));
    }

    public <T> Task<T> execute(ResponseParser<T> parser) {
        Deferred<T> task = new Deferred<>();
        if (context != null) {
            task.setCancelListener(new NetClientLoader(context, config, parser, task));
        } else {
            task.setCancelListener(new NullContextListener(task));
        }
        return task;
    }
}
