/*
 * Holds an ad's layout and touch readings as public fields and turns them into a JSON string.
 * Strings start empty and the two int alphas start at -1, and toJson copies only fields that
 * differ from those defaults, so an untouched instance gives {}.
 */
package com.vivo.mobilead.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdLayoutStyle {
    //广告透明度
    public String adAlpha = "";
    //按钮透明度
    public String btnAlpha = "";
    //关闭按钮透明度
    public int closeAlpha = -1;
    //当前透明度
    public int currentAlpha = -1;
    //广告坐标
    public String adCoordinate = "";
    //按钮坐标
    public String btnCoordinate = "";
    //点击坐标
    public String clickCoordinate = "";
    //广告区域覆盖
    public String adAreaCover = "";
    //关闭按钮区域覆盖
    public String closeAreaCover = "";
    //关闭按钮坐标
    public String closeCoordinate = "";

    /**
     * Empty or null strings and ints equal to -1 are left out, but 0 counts as set, so closeAlpha
     * = 0 with everything else at its default yields {"closeAlpha":0}.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if(!TextUtils.isEmpty(adAlpha)) {
                jsonObject.put("adAlpha", adAlpha);
            }
            if(!TextUtils.isEmpty(btnAlpha)) {
                jsonObject.put("btnAlpha", btnAlpha);
            }
            if(closeAlpha != -1) {
                jsonObject.put("closeAlpha", closeAlpha);
            }
            if(currentAlpha != -1) {
                jsonObject.put("currentAlpha", currentAlpha);
            }
            if(!TextUtils.isEmpty(adCoordinate)) {
                jsonObject.put("adCoordinate", adCoordinate);
            }
            if(!TextUtils.isEmpty(btnCoordinate)) {
                jsonObject.put("btnCoordinate",btnCoordinate);
            }
            if(!TextUtils.isEmpty(clickCoordinate)) {
                jsonObject.put("clickCoordinate", clickCoordinate);
            }
            if(!TextUtils.isEmpty(adAreaCover)) {
                jsonObject.put("adAreaCover", adAreaCover);
            }
            if(!TextUtils.isEmpty(closeAreaCover)) {
                jsonObject.put("closeAreaCover", closeAreaCover);
            }
            if(!TextUtils.isEmpty(closeCoordinate)) {
                jsonObject.put("closeCoordinate", closeCoordinate);
            }
        } catch (Exception e) {
          //skip
        }
        // An exception in any put stops the copying early, and the keys added before it are still
        // returned.
        return jsonObject.toString();
    }
}
