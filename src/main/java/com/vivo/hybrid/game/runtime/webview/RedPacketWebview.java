/*
 * Web view that, when constructed, asks the hybrid SDK for history entries, turns the reply into a
 * JSON game list on a worker thread and caches it in the default MMKV store under a fixed key. It
 * also installs native handlers for its activity and sets fixed package-name and channel cookie
 * values on top of the base cookies.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameList;
import com.vivo.hybrid.game.runtime.model.QuickGameDTO;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketWebview extends BaseWebview {

    private static final String TAG = "GameWeb-RedPacketWebview";

    public RedPacketWebview(Context context) {
        super(context);
        initHistoryData();
    }

    private void initHistoryData() {
        Request request = new Request("getHistoryHybridList");
        request.addParam("hybrid_count",10);
        request.addParam("asc",false);
        // Requests up to 10 entries with asc set to false. The callback's int argument is ignored,
        // and the reply string is parsed on ExecutorThread, so JSON work is moved off the
        // callback's thread.
        Hybrid.execute(mContext,request, new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        String historyData = parseHistoryData(s);
                        // Each run overwrites the cached value. If parsing fails, whatever
                        // parseHistoryData returned as its initial query is stored.
                        MMKVUtils.getDefaultMMKV().putString("game_history_list_red_packet",historyData);
                    }
                });
            }
        });
    }

    /**
     * Turns a JSON array reply into a GameList JSON string. For example, an entry with appType 2
     * and an entry with appType 1 give a list with one game. If the input is not an array or an
     * entry lacks a field, the exception is logged and the whole result is dropped; bad items are
     * not skipped one by one.
     */
    private String parseHistoryData(String responseData){
        String query = "";
        try {
            JSONArray arr = new JSONArray(responseData);
            ArrayList<QuickGameDTO> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                int appType = item.getInt("appType");
                if (appType == 2){
                    String packageName = item.getString("package_name");
                    String title = item.getString("title_zh");
                    String icon = item.getString("icon_url");
                    QuickGameDTO quickGameDTO = new QuickGameDTO();
                    quickGameDTO.setGameName(CookieHelpers.encodeUTF(title));
                    quickGameDTO.setIcon(CookieHelpers.encodeUTF(icon));
                    quickGameDTO.setPkgName(CookieHelpers.encodeUTF(packageName));
                    list.add(quickGameDTO);
                }
            }
            query = JsonUtil.toJson(new GameList(list));
        }catch (Exception e){
            LogUtils.logInfo(TAG,"parse History Data Error");
        }
        return query;
    }

    @Override
    protected void initWebViewNativeApi() {
         // Does not call the base implementation; native APIs for this view and mActivity are set
         // up through the JavaHandler singleton instead.
         JavaHandler.getInstance().initJavaHandler(this,mActivity);
    }

    @Override
    public HashMap<String, String> resetBaseCookies(HashMap<String, String> cookie) {
        if(cookie == null){
            return new HashMap<String, String>(0);
        }
        super.resetBaseCookies(cookie);
        cookie.put("vvc_pn", "com.vivo.minigamecenter");
        cookie.put("vvc_point_channel", "minigamecenter");
        cookie.put("vvc_game", "com.vivo.minigamecenter");
        cookie.put("vvc_pn_real", "com.vivo.minigamecenter");
        // Red-packet cookies are set through CookieHelpers from the context, apart from the
        // returned map.
        CookieHelpers.setCookiesByRedPacket(mContext);
        return cookie;
    }
}
