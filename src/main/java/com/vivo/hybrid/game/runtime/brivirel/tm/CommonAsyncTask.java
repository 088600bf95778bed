/*
 * Base for tasks that compute a value on whatever thread runs them, then hand that value to
 * onPostExecute on the main thread through one shared main-looper Handler.
 */
package com.vivo.hybrid.game.runtime.brivirel.tm;

import android.os.Handler;
import android.os.Looper;

public abstract class CommonAsyncTask<T> implements Runnable {

    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected abstract T doInBackground();

    protected void onPostExecute(T t) {}

    @Override
    public final void run() {
        final T t = doInBackground();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(t);
            }
        });
    }
}
