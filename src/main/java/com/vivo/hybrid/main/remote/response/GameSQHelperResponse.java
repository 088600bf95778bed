/*
 * Handles a remote "SQAction" call that either stores an app's channel info or reads it back. It
 * parses SQParams as a JSON object and then dispatches on the action string, calling GamesModel
 * with the response's context for both actions. Every path ends in exactly one callback: 0 on
 * success, -500 for a missing field or an empty lookup, and -501 for missing arguments, an unknown
 * action or unparsable JSON.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.apps.GamesModel;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSQHelperResponse extends Response{

    private static final String TAG = "GameSQHelperResponse";

    public GameSQHelperResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void gameSQHelper(@RemoteParam(name = "SQAction", type = 1) String actionKey,
                             @RemoteParam(name = "SQParams", type = 1) String params) {
        // Both arguments are checked before parsing, so an empty params string never reaches the
        // JSONObject constructor and gets -501 here instead of the JSON error message.
        if(TextUtils.isEmpty(actionKey) || TextUtils.isEmpty(params)) {
            callback(-501,"SQAction or SQParams cannot be null");
            return;
        }

        try {
            JSONObject paramsJson = new JSONObject(params);
            if("updateGameADChannelInfo".equals(actionKey)) {
                // optString returns an empty string for an absent key, so the isEmpty check below
                // catches a missing key and an empty value alike.
                String appId = paramsJson.optString("appId");
                String channelInfo = paramsJson.optString("channelInfo");
                if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelInfo)) {
                    callback(-500, "appId or channelInfo cannot be null");
                    return;
                }
                GamesModel.updateGameADChannelInfo(getContext(), appId, channelInfo);
                callback(0, "");
            } else if("queryGameChannelInfo".equals(actionKey)) {
                String appId = paramsJson.optString("appId");
                if(TextUtils.isEmpty(appId)) {
                    callback(-500, "appId cannot be null");
                    return;
                }
                // An empty stored value is treated as a failure and reported as -500, not returned
                // as an empty success.
                String channelInfo = GamesModel.queryGameChannelInfo(getContext(), appId);
                if(TextUtils.isEmpty(channelInfo)) {
                    callback(-500, "channelInfo is null");
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("channelInfo",channelInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The success payload is a JSON object such as {"channelInfo":"abc"}; if put ever
                // threw, the empty object "{}" would still be sent with code 0.
                callback(0, result.toString());
            } else {
                callback(-501,"action do not support");
            }
        } catch (JSONException e) {
            // Reached when params is not a JSON object, for example "abc" or "[1]"; the
            // constructor throws before any action runs.
            e.printStackTrace();
            callback(-501,"params is not json format");
        }
    }
}
