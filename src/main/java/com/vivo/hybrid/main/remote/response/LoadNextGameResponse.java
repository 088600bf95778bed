/*
 * Serves the next-game remote call, where the type argument picks the action. 0 records the
 * current game; 1 asks LoadNextGameDataManager for the next or previous game and answers
 * asynchronously; 2 kills other games for the given process and task; 3 forgets a process id. Only
 * type 1 sends a reply; the other types, and any other type value, return without calling
 * callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.loader.LoadNextGameDataManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadNextGameResponse extends Response {

    private String TAG = "LoadNextGameResponse";
    /**
     * Shared manager instance, taken once in the constructor.
     */
    private LoadNextGameDataManager mLoadNextGameDataManager;

    public LoadNextGameResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        mLoadNextGameDataManager = LoadNextGameDataManager.getInstance();
    }

    /**
     * The portrait flag arrives under the request key isRortrait. recordGame and getNextGame take
     * the flags in different orders, so check each signature when editing.
     */
    @RemoteMethod
    public void loadNextGame(@RemoteParam(key = "isPrevious", paramType = 3) boolean isPrevious,
                             @RemoteParam(key = "isRortrait", paramType = 3) boolean isPortrait,
                             @RemoteParam(key = "isGameFast", paramType = 3) boolean isGameFast,
                             @RemoteParam(key = "currentName", paramType = 1) String currentName,
                             @RemoteParam(key = "processId", paramType = 2) int processId,
                             @RemoteParam(key = "taskName", paramType = 1) String taskName,
                             @RemoteParam(key = "type", paramType = 2) int type) {
        if (type == 0) {
            // 记录数据
            mLoadNextGameDataManager.recordGame(getContext(), isPortrait, currentName, isPrevious, isGameFast, processId, taskName);
        } else if (type == 1) {
            // 获取数据
            mLoadNextGameDataManager.getNextGame(getContext(), isPrevious, isPortrait, currentName, new LoadNextGameDataManager.LoadCallback() {
                @Override
                public void success(String rpkPackageName) {
                    handleCallBack(rpkPackageName);
                }

                @Override
                public void error() {
                    handleCallBack("");
                }
            });
        } else if (type == 2) {
            mLoadNextGameDataManager.killOtherGames(getContext(), processId, taskName);
        } else if (type == 3) {
            mLoadNextGameDataManager.removeProcessId(processId);
        }

    }

    /**
     * Turns a getNextGame result into the reply. A non-empty package name gives code 0 with JSON
     * {"EXTRA_PACKAGE_NAME": name}. An error, an empty name or a JSON failure gives -500 with no
     * data.
     */
    private void handleCallBack(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EXTRA_PACKAGE_NAME", path);
                callback(0, jsonObject.toString());
            } else {
                callback(-500, null);
            }
        } catch (JSONException e) {
            LogUtils.logError(TAG, "handleCallBack error", e);
            callback(-500, null);
        }
    }


}
