/*
 * Resolves game paths for both Uri and File lookups through ApplicationContext. For example,
 * "game/a.png" that fails is tried again as "/game/a.png". If the retry throws too, that second
 * exception propagates, and a path that already starts with "/" rethrows the first failure.
 */
package com.vivo.hybrid.game.jsruntime;

import android.content.Context;
import android.net.Uri;

import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.io.File;

/**
 * Retries a failed path lookup with a leading "/" when the path is relative.
 */
public class RootPathContext extends ApplicationContext {

    public RootPathContext(Context context, String basePath) {
        super(context, basePath);
    }

    @Override
    public Uri getUnderlyingUri(String uri) {
        try {
            return super.getUnderlyingUri(uri);
        } catch (Exception e) {
            if (!uri.startsWith("/")) {
                return super.getUnderlyingUri("/" + uri);
            } else {
                throw e;
            }
        }
    }

    @Override
    public File getUnderlyingFile(String uri) {
        try {
            return super.getUnderlyingFile(uri);
        } catch (Exception e) {
            if (!uri.startsWith("/")) {
                return super.getUnderlyingFile("/" + uri);
            } else {
                throw e;
            }
        }
    }
}
