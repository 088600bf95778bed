/*
 * Shows a short toast with the held application context, skipping empty messages and a missing
 * context.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
    public static void showToast(String msg) {
        if (AppContextHolder.getAppContext() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(AppContextHolder.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
