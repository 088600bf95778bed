// Stand-in for com.evmerel.a.c.a_2 of the vendor app store download SDK (obfuscated older build),
// the client of the app store's download service. No app store runs here: the connection listener is
// told at once that it is disconnected, queries answer status STATUS_NOT_CONNECTED with no data,
// downloads are refused (STATUS_NOT_CONNECTED) and listeners are never told.
package com.evmerel.a.c;

import android.content.Context;
import android.os.Handler;

import com.evmerel.a.b.f_2;
import com.evmerel.a.c.c.b_2;
import com.evmerel.a.c.c.e_2;

public class a_2 {

    public static final int STATUS_NOT_CONNECTED = 2;

    private static final a_2 sInstance = new a_2();

    public static a_2 a() {
        return sInstance;
    }

    private static void post(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /** init(context, tag, connection listener) */
    public void a(Context context, String tag, com.evmerel.a.c.c.a_2 listener) {
        if (listener != null) {
            listener.b();
        }
    }

    /** registerPackageListener(tag, handler, listener) */
    public void a(String tag, Handler handler, b_2 listener) {
    }

    /** unregisterPackageListener(tag, handler) */
    public void a(String tag, Handler handler) {
    }

    /** querySupport(handler, callback) */
    public void a(Handler handler, e_2 callback) {
        if (callback != null) {
            post(handler, () -> callback.a(STATUS_NOT_CONNECTED, null));
        }
    }

    /** download(item, handler) */
    public int a(f_2 item, Handler handler) {
        return STATUS_NOT_CONNECTED;
    }

    /** queryProgress(packages, handler, callback) */
    public void a(String packages, Handler handler, e_2 callback) {
        if (callback != null) {
            post(handler, () -> callback.a(STATUS_NOT_CONNECTED, null));
        }
    }

    /** queryStatus(packages, handler, callback) */
    public void b(String packages, Handler handler, e_2 callback) {
        if (callback != null) {
            post(handler, () -> callback.a(STATUS_NOT_CONNECTED, null));
        }
    }
}
