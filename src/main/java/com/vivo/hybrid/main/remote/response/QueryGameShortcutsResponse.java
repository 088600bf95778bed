/*
 * Answers a remote query on whether shortcuts are installed for a list of game packages, and
 * replies with a JSON array of objects holding pkgName and isExist.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Binder;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.utils.view.SignatureUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGameShortcutsResponse extends Response {

    public QueryGameShortcutsResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void queryGameShortcuts(@RemoteParam(key = "pkgNames", paramType = 6) String[] pkgNames) {

        // Only one fixed client package, or a caller whose IPC uid has the same signature as this
        // app, may query; any other caller gets -500 before any lookup.
        if (!"com.vivo.minigamecenter".equals(getRequest().getClientPkg()) && !SignatureUtils.isSameSignature(getContext(), Binder.getCallingUid())) {
            callback(-500, "no permission");
            return;
        }

        // A null or empty list is answered with -501 and no data.
        if (pkgNames != null && pkgNames.length > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < pkgNames.length; i++) {
                    String pkgName = pkgNames[i];
                    // Entries for which z.a returns true are left out, so the array can be shorter
                    // than the input; for example, two names with one skipped give a one-element
                    // array.
                    if (!z.a(pkgName)) {
                        JSONObject jsonObject = new JSONObject();
                        boolean shortcutInstalled = ShortcutManager.hasShortcutInstalled(getContext(), pkgName);
                        jsonObject.put("pkgName", pkgName);
                        jsonObject.put("isExist", shortcutInstalled);
                        jsonArray.put(jsonObject);
                    }
                }

                callback(0, jsonArray.toString());
            } catch (Exception e) {
                LogUtils.e("QueryGameShortcutsResponse", "queryGameShortcuts error", e);
                callback(-500, "queryGameShortcuts error");
            }

        } else {
            callbacks(-501, null);
        }

    }

}
