/*
 * Replies with the screen adaption type stored on an app record, as a JSON object with the single
 * key type.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryScreenAdaptionTypeResponse extends Response {
    private static final String TAG = "QueryScreenAdaptionTypeResponse";

    public QueryScreenAdaptionTypeResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void queryScreenAdaptionType(@RemoteParam(key = "pkg", paramType = 1, required = true) String pkg) {
        Logger.info(TAG, "queryScreenAdaptionType, packageName = " + pkg);

        AppItem appItem = AppManager.getInstance().getAppItem(pkg);
        // No record for the package gives -500 with an empty message.
        if (appItem == null) {
            Logger.error(TAG, "queryScreenAdaptionType, " + pkg);
            callback(-500, "");
            return;
        }

        int screenAdaptionType = appItem.getScreenAdapter();
        Logger.info(TAG, "queryScreenAdaptionType, type = " + screenAdaptionType);
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed; the reply still goes out with code 0 and whatever
        // the object holds.
        try {
            jsonObject.put("type", screenAdaptionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback(0, jsonObject.toString());
    }
}
