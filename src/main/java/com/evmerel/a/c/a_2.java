package com.evmerel.a.c;

import android.content.Context;
import android.os.Handler;

import com.evmerel.a.b.f_2;
import com.evmerel.a.c.c.b_2;
import com.evmerel.a.c.c.e_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app store's download SDK client (silent app downloads through the device's
 * app store service). There is no app store on this host: the service never connects, silent
 * download is not supported, a download request is refused (2, service not ready), and every query
 * is answered on the caller's handler with status -1 and no data.
 */
public class a_2 {
    /** Result of a download request: the download service is not ready. */
    private static final int CODE_NOT_READY = 2;
    private static final int STATUS_NOT_SUPPORTED = -1;

    private static final a_2 INSTANCE = new a_2();

    private final Map<String, b_2> statusCallbacks = new ConcurrentHashMap<>();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Init: binding to the app store service is not possible, so no connect callback comes. */
    public void a(Context context, String tag, com.evmerel.a.c.c.a_2 connectCallback) {
    }

    /** Registers a status listener under the tag. */
    public void a(String tag, Handler handler, b_2 callback) {
        if (tag != null && callback != null) {
            statusCallbacks.put(tag, callback);
        }
    }

    public void a(String tag, Handler handler) {
        if (tag != null) {
            statusCallbacks.remove(tag);
        }
    }

    /** Silent download support query. */
    public void a(Handler handler, e_2 callback) {
        answer(handler, callback);
    }

    /** Download progress query for the packages in the json. */
    public void a(String packageInfo, Handler handler, e_2 callback) {
        answer(handler, callback);
    }

    /** Download status query for the packages in the json. */
    public void b(String packageInfo, Handler handler, e_2 callback) {
        answer(handler, callback);
    }

    public int a(f_2 item, Handler handler) {
        return CODE_NOT_READY;
    }

    private static void answer(Handler handler, final e_2 callback) {
        if (callback == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.a(STATUS_NOT_SUPPORTED, null);
            }
        };
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
