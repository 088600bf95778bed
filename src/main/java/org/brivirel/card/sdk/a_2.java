package org.brivirel.card.sdk;

import android.content.Context;

import org.brivirel.card.api.CardListener;

/**
 * CardClient under its short name, as the platform's own card widgets call it: a(context, host,
 * version) inits the card SDK, a() is the client, b() resumes it, e() pauses it and
 * a(source, params, appId, listener) requests a card.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static void a(Context context, String hostAppId, int hostVersion) {
        CardClient.initWithDefaults(context, hostAppId, hostVersion);
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void b() {
        CardClient.getInstance().resume();
    }

    public void e() {
        CardClient.getInstance().pause();
    }

    public void a(String source, String path, String appId, CardListener listener) {
        CardClient.getInstance().createCard(source, path, appId, listener);
    }
}
