// Stand-in for the vendor ExoPlayer fork's writable BaseUrl url: setUrl writes it into the field.
// The served BaseUrl's url is final; so a parsed DASH manifest plays from the URL the caller opens.
package com.google.android.exoplayer2.source.dash.manifest;

import java.lang.reflect.Field;

public final class VendorBaseUrl {

    private VendorBaseUrl() {
    }

    public static void setUrl(BaseUrl baseUrl, String url) {
        try {
            Field field = BaseUrl.class.getDeclaredField("url");
            field.setAccessible(true);
            field.set(baseUrl, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("BaseUrl has no writable url", e);
        }
    }
}
