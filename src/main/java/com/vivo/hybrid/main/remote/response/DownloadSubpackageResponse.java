/*
 * Makes sure one subpackage of a game package is on the device and reports the outcome to a remote
 * caller. The checks run in order and each can answer early: a ready or cached subpackage gives 0
 * and an unknown game gives 100. A pending update for a game not marked sold out gives
 * GameSubPkgLoader.HAS_UPDATE, and a missing subpackage entry or source URL gives 100. Otherwise
 * download schedules the install and relays progress and the final result through the same
 * callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubDownloadManager;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubPkgLoader;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class DownloadSubpackageResponse extends Response {

    private final static String TAG = "DownloadSubpackage";

    public DownloadSubpackageResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void downloadSubpackage(
            @RemoteParam(key = "packageName", paramType = 1) String rpkPkgName,
            @RemoteParam(key = "subPkgName", paramType = 1) String subPkgName,
            @RemoteParam(key = "subRootName", paramType = 1) String subRootName) {
        LogUtils.logWarning(TAG, "downloadSubpackage rpkPkgName: " + rpkPkgName + " subPkgName:"
                + subPkgName + " subRootName:" + subRootName);
        // Both early checks answer 0 without touching the game item, so a subpackage already
        // present is reported even for a game GameAppManager does not know.
        if (GameSubDownloadManager.getInstance().isSubPkgReady(rpkPkgName, subPkgName, subRootName)) {
            callback(0, null);
            return;
        }
        if (GameSubDownloadManager.getInstance().hasSubPkgCache(rpkPkgName, subPkgName, subRootName)) {
            callback(0, null);
            return;
        }

        GameItem gameItem = GameAppManager.getInstance().getGameItem(rpkPkgName);
        if (gameItem == null) {
            callback(100, "gameItem is null ");
            return;
        }
        // A missing sold-out state counts as false; a sold-out game skips the update check and
        // goes on with the subpackage data it has.
        boolean isGameSoldOut = GameMMKVStore.getPlatformMMKVByContext(getContext(), rpkPkgName).getBoolean("game_sold_out_state", false);
        if (!isGameSoldOut && gameItem.hasUpdate()) {
            callback(GameSubPkgLoader.HAS_UPDATE, "game has update! ");
            return;
        }

        List<SubpackageInfo> subpackageInfoList = gameItem.getSubpackageInfo();
        // When the installed item has no subpackage list, the item from the game model replaces it
        // if one exists; otherwise the original item is kept and checked below.
        if(ListUtils.isEmpty(subpackageInfoList)) {
            GameItem modelGameItem = GameAppManager.getInstance().getGameItemFromGameModel(rpkPkgName);
            if (modelGameItem != null) {
                gameItem = modelGameItem;
            }
        }

        subpackageInfoList = gameItem.getSubpackageInfo();
        if (subpackageInfoList == null) {
            callback(100, "SubpackageInfo download list is null ");
            return;
        }
        SubpackageInfo subpackageInfo = SubpackageInfo.getTargetSubpackage(subpackageInfoList, subPkgName);
        // An entry without a src URL cannot be downloaded, so it gets the same 100 reply as a
        // missing entry.
        if (subpackageInfo == null || TextUtils.isEmpty(subpackageInfo.getSrc())) {
            callback(100, "SubpackageInfo download list is null ");
            return;
        }

        download(rpkPkgName, subPkgName, subRootName, subpackageInfo.getSrc());
    }

    /**
     * The callback can fire many times: -600 for each progress update, then 0 on success or 101 on
     * failure.
     */
    private void download(String rpkPkgName, String subPkgName, String subRootName, String url) {
        GameSubDownloadManager.getInstance().scheduleInstall(rpkPkgName, subPkgName, subRootName, url,
                new GameSubDownloadManager.GameSubpackageListener() {
                    @Override
                    public void onSuccess() {
                        callback(0, null);
                        LogUtils.logInfo(TAG, "onSuccess: ");
                    }

                    @Override
                    public void onFail() {
                        callback(101, "download fail");
                        LogUtils.logInfo(TAG, "onFail ");
                    }

                    @Override
                    public void progress(long written, long totalSize) {
                        // Progress is sent as JSON such as {"written":512,"total":2048}; if
                        // building it throws, -600 is still sent with no data.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("written", written);
                            jsonObject.put("total", totalSize);
                            callback(-600, jsonObject.toString());
                        } catch (Exception e) {
                            callback(-600, null);
                        }
                    }
                });
    }
}
