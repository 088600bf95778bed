package com.vivo.pointsdk.utils;

import android.text.TextUtils;

public final class ModuleSpec {
    private ModuleSpec() {
    }

    /**
     * Whether two user ids name the same, non-empty user.
     */
    public static boolean isSameUser(String first, String second) {
        return !TextUtils.isEmpty(first) && TextUtils.equals(first, second);
    }
}
