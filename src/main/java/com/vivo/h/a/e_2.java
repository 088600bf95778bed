package com.vivo.h.a;

import java.io.IOException;

import okhttp3.Call;

/**
 * A prepared call of this obfuscated OkHttp build (Call); it hands on to okhttp3.
 */
public class e_2 {
    final Call call;

    e_2(Call call) {
        this.call = call;
    }

    /** request */
    public y a() {
        return new y(call.request());
    }

    /** execute */
    public aa b() throws IOException {
        return new aa(call.execute());
    }

    /**
     * execute; report asks for the timing report to the call's report callback, and calls made
     * with a(y) carry none, so they just execute.
     */
    public aa a(boolean report) throws IOException {
        return b();
    }

    /** cancel */
    public void c() {
        call.cancel();
    }
}
