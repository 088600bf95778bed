/*
 * Answers a remote request for a game's account id and replies with it as JSON under the key
 * "appId". It first checks the stored game record, or the game-card record when isGameCard is set,
 * for a cached id and key. Only when the record is missing or either value is empty does it ask
 * GameAppManager to fetch the pair. It then replies, and writes the fetched pair back to the same
 * record on an ExecutorThread task. Code 0 carries the JSON; -500 with null data means the fetch
 * returned an empty id or key.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.card.GameCardManager;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内get vivoid
 * 
 */
public class GetGameAccountIdResponse extends Response {

    private static final String TAG = "GetGameAccountIdRespons";

    public GetGameAccountIdResponse(Context context, RemoteRequest request,
                                    ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void getGameAccountId(@RemoteParam(key = "pkg", paramType = 1) final String pkg,
            @RemoteParam(key = "isGameCard", paramType = 3) final boolean isGameCard) {
        // This lookup runs on every call, even for card calls, which overwrite it below.
        GameItem item = GameAppManager.getInstance().getGameItem(pkg);
        String packageName = pkg;

        //游戏卡片
        if (isGameCard) {
            // Card requests map pkg to a real package name and take their record from
            // GameCardManager. That name is also the one sent to requestVivoId.
            packageName = GameCardUtils.getRealPackageName(pkg);
            item = GameCardManager.getInstance().getAppItem(packageName);
        }

        // The cache is used only when both id and key are non-empty; a record holding an id but no
        // key still goes to the server.
        if (null != item && !TextUtils.isEmpty(item.getVivoId()) && !TextUtils.isEmpty(item.getVivoKey())) {
            LogUtils.logInfo(TAG, "getGameAccountId from local item. vivoId:" + item.getVivoId());
            callback(0, buildResult(item.getVivoId()));
        } else {
            // Copied into a final local so the anonymous callback can capture it; it may be null.
            final GameItem finalItem = item;
            GameAppManager.getInstance().requestVivoId(packageName, new GameAppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(final String vivoId, final String vivoKey) {
                    if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
                        // An empty id or key fails the call, and nothing is stored.
                        callback(-500, null);
                    } else {
                        LogUtils.logInfo(TAG, "getGameAccountId from server. vivoId:" + vivoId);
                        // The caller is answered before the record is updated, so the reply does
                        // not wait on the write.
                        callback(0, buildResult(vivoId));

                        // With no record to update, the fetched pair is only returned and not
                        // kept, so the next call fetches again.
                        if (null == finalItem) {
                            return;
                        }

                        ExecutorThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                finalItem.setVivoId(vivoId, vivoKey);

                                // The same isGameCard flag picks the manager that supplied the
                                // record, so the pair is written back where it was read from.
                                if (isGameCard) {
                                    GameCardManager.getInstance().updateGameItem(finalItem);
                                } else {
                                    GameAppManager.getInstance().updateGameItem(pkg, finalItem);
                                }

                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Wraps the id as a one-field object, for example an id "abc" gives {"appId":"abc"}.
     */
    private String buildResult(String vivoId) {
        JSONObject vObject = new JSONObject();
        try {
            vObject.put("appId", vivoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vObject.toString();
    }
}
