/*
 * Describes a sold-out game: a boolean whitelist flag plus a list of related games. Each related
 * game is serialized by its own toJson into one array. The key constants are shared by the outer
 * and nested classes, so both emit the same field names.
 */
package com.vivo.hybrid.game.runtime.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSoldOutBean {
    public static final String KEY_OFF_SALE_WHITE_FLAG = "offSaleWhiteFlag";
    public static final String KEY_RELATE_GAME_LIST = "relateGameList";
    /**
     * 相关游戏图标
     */
    public static final String KEY_ICON = "icon";
    /**
     * 相关游戏名称
     */
    public static final String KEY_GAME_NAME = "gameName";
    /**
     * 相关游戏包名
     */
    public static final String KEY_PKG_NAME = "pkgName";

    public boolean offSaleWhiteFlag;
    public ArrayList<GameRelateItemBean> relateGameList;

    /**
     * A null relateGameList still yields an empty relateGameList array, so readers always find the
     * key. A JSONException is logged and the partly filled object is returned instead of being
     * thrown.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_OFF_SALE_WHITE_FLAG, offSaleWhiteFlag);
            JSONArray jsonArray = new JSONArray();
            if (relateGameList != null) {
                for (int i = 0; i < relateGameList.size(); i++) {
                    JSONObject item = relateGameList.get(i).toJson();
                    jsonArray.put(item);
                }
            }
            jsonObject.put(KEY_RELATE_GAME_LIST, jsonArray);
        } catch (JSONException e) {
            Log.e("GameSoldOutBean", "failed to toJson", e);
        }
        return jsonObject;
    }

    public static class GameRelateItemBean {
        public String icon;
        public String gameName;
        public String pkgName;
        //游戏热度描述
        public String playCountDesc;

        /**
         * Android's JSONObject.put removes a key when given null, so null fields are left out of
         * the object rather than written as null. playCountDesc uses an inline key instead of a
         * shared constant.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_ICON, icon);
                jsonObject.put(KEY_GAME_NAME, gameName);
                jsonObject.put(KEY_PKG_NAME, pkgName);
                jsonObject.put("playCountDesc", playCountDesc);
            } catch (JSONException e) {
                Log.e("GameSoldOutItemBean", "failed to toJson", e);
            }
            return jsonObject;
        }
    }
}
