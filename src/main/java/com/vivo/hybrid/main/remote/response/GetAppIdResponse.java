/*
 * Returns the app id registered for a package. It answers at once from AppManager's cached item
 * when both id and key are present, and otherwise asks AppManager to request them and answers from
 * that callback. The reply is a JSON object {"appId": "..."}; the key is only checked and never
 * returned.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * provide method for third party request the vivo appId
 */
public class GetAppIdResponse extends Response {

    public GetAppIdResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void getAppId(@RemoteParam(name="pkg", type= 1) String pkg) {
        AppItem item = AppManager.getInstance().getAppItem(pkg);
        // The cached path needs both id and key to be non-empty, so an item that has only an id
        // still triggers a new request.
        if (item != null && !TextUtils.isEmpty(item.getVivoId()) && !TextUtils.isEmpty(item.getVivoKey())) {
            callback(0, buildResult(item.getVivoId()));
        } else {
            // The callback arrives later, so this method returns before the caller is answered; an
            // empty id or key from the request gives -500 with no payload.
            AppManager.getInstance().requestVivoId(pkg, new AppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(String vivoId, String vivoKey) {
                    if (!TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(vivoKey)) {
                        callback(0, buildResult(vivoId));
                    } else {
                        callback(-500, null);
                    }
                }
            });
        }
    }

    /**
     * If put throws, the object stays empty and "{}" is returned.
     */
    private String buildResult(String vivoId) {
        JSONObject result = new JSONObject();
        try {
            result.put("appId", vivoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

}
