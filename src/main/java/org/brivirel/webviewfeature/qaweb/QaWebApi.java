package org.brivirel.webviewfeature.qaweb;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONArray;

/**
 * The qa feature of a web-view app: setTrustedUrls keeps the urls the app trusts (its
 * "trustedUrls" list, replacing the ones set before) in the app's preferences, under
 * {@link #KEY_TRUSTED_URLS}.
 */
public class QaWebApi extends WebFeatureExtension {
    public static final String KEY_TRUSTED_URLS = "qa_trusted_urls";
    private static final String ACTION_SET_TRUSTED_URLS = "setTrustedUrls";

    @Override
    public String getFeatureName() {
        return "qa";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (!ACTION_SET_TRUSTED_URLS.equals(request.getAction())) {
            return Response2.NO_ACTION;
        }
        JSONArray urls = request.getParams().optJSONArray("trustedUrls");
        if (urls == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "trustedUrls not define");
        }
        Set<String> trusted = new HashSet<>();
        for (int i = 0; i < urls.length(); i++) {
            trusted.add(urls.optString(i));
        }
        SharedPreferences preferences = request.getApplicationContext().getSharedPreferences();
        preferences.edit().putStringSet(KEY_TRUSTED_URLS, trusted).apply();
        return Response2.SUCCESS;
    }
}
