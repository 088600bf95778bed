/*
 * Lets a remote caller read or set the shared hanging-tip state of a game. A type of 1 answers
 * with a JSON object made from the shared state; a type of 2 writes both given values into it and
 * sends no callback; any other type does nothing.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingState;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHangingStateResponse extends Response {

    private String TAG = "GameHangingResponse";
    /**
     * Taken once in the constructor, so each call works on the same shared state object.
     */
    public final GameHangingState instance;

    public GameHangingStateResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        instance = GameHangingState.getInstance();
    }

    @RemoteMethod
    public void gameHangingState(
            @RemoteParam(key = "currentGameIsHanging", paramType = 3) boolean currentGameIsHanging,
            @RemoteParam(key = "currentHangingPkgName", paramType = 1) String currentHangingPkgName,
            @RemoteParam(key = "type", paramType = 2) int type
    ) {
        // type 1 queries the hanging state, type 2 updates it
        if(type==1){
            try {
                JSONObject result = new JSONObject();
                // Both keys are always written; the values come straight from the shared state,
                // and the request parameters are ignored for this type.
                result.put("EXTRA_IS_HANGING",instance.isTipShown());
                result.put("EXTRA_HANGING_NAME",instance.getTipSource());
                callback(0, result.toString());
            } catch (JSONException e) {
                LogUtils.logError(TAG,"handleCallBack error", e);
                callback(-500, null);
            }
        }else if(type==2){
            // The flag and the package name are set one after the other, so a reader on another
            // thread could see one changed and not the other.
            instance.setTipShown(currentGameIsHanging);
            instance.setTipSource(currentHangingPkgName);
        }
    }

}
