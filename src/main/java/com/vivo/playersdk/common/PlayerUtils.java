package com.vivo.playersdk.common;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.playersdk.model.PlayerParams;

/**
 * Helpers of the player SDK.
 */
public class PlayerUtils {

    /**
     * A file descriptor, a bare path, or a file, content, asset or raw resource URI is local.
     */
    public static boolean isLocalSource(PlayerParams params) {
        if (params == null) {
            return false;
        }
        if (params.getFileDescriptor() != null) {
            return true;
        }
        String url = params.getPlayUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme) || "content".equals(scheme)
                || "asset".equals(scheme) || "android.resource".equals(scheme) || "rawresource".equals(scheme);
    }
}
