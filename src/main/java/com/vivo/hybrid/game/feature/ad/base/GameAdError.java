/*
 * Holds an ad error code and message so that a failed callback can be stored and replayed later.
 * BaseGameAdFeature reads the package-private fields directly rather than through the getters.
 */
package com.vivo.hybrid.game.feature.ad.base;

/**
 * 广告错误
 */

public class GameAdError {
    int adErrorCode;
    String adErrorMsg;

    public GameAdError(int code, String msg) {
        adErrorCode = code;
        adErrorMsg = msg;
    }

    public String getErrorMsg() {
        return adErrorMsg;
    }

    public int getErrorCode() {
        return adErrorCode;
    }

    public void setErrorMsg(String msg) {
        adErrorMsg = msg;
    }

    public void setErrorCode(int code) {
        adErrorCode = code;
    }

    @Override
    public String toString() {
        return "GameAdError{" +
                "code=" + adErrorCode +
                ", msg='" + adErrorMsg + '\'' +
                '}';
    }
}
