/*
 * Decides whether an extension invocation named by its caller is forbidden while the app is in the
 * background. The answer comes from the remote config string array
 * "backgroundInvokeForbiddenList".
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;

import org.brivirel.bridge.InvokeControlProvider;
import org.json.JSONArray;
import org.json.JSONException;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

public class ExtensionInvokeControlProvider implements InvokeControlProvider {

    @Override
    public boolean isBackgroundInvokeForbidden(String name, Context context) {
        JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("backgroundInvokeForbiddenList");
        if (null != jsonArray && jsonArray.length() > 0) {
            // Linear scan. The first exact match returns true, and a missing or empty array means
            // nothing is forbidden.
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    if (name.equals(jsonArray.getString(index))) {
                        return true;
                    }
                } catch (JSONException e) {
                    // An unreadable entry is logged and skipped, so the scan goes on with the next
                    // index.
                    Logger.warn("ExtensionInvokeControlProviderImpl", "", e);
                }
            }
        }
        return false;
    }
}
