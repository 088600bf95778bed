package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.ad.nativead.NativeResponseExt;

import org.json.JSONArray;

/**
 * Carries one native ad response: an id, a JSON array of view types and the SDK's
 * NativeResponseExt. The fields are public, so they can be read or set directly as well as through
 * the accessors.
 */
public class GameNewNativeResponse {

    public String mAdId;
    public JSONArray mViewTypeList;
    public NativeResponseExt mResponseExt;

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }
    public NativeResponseExt getResponseExt() {
        return mResponseExt;
    }

    public void setResponseExt(NativeResponseExt responseExt) {
        mResponseExt = responseExt;
    }

    public JSONArray getViewTypeList() {
        return mViewTypeList;
    }

    public void setViewTypeList(JSONArray viewTypeList) {
        mViewTypeList = viewTypeList;
    }
}
