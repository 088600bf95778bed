// Stand-in for com.alipay.face.api.ZIMResponse of the ZIM face verification SDK, which no registry
// serves: the result of a verification (code, reason).
package com.alipay.face.api;

public class ZIMResponse {

    public int code;
    public String reason;
    public String deviceToken;
    public String videoFilePath;

    @Override
    public String toString() {
        return "ZIMResponse{code=" + code + ", reason=" + reason + "}";
    }
}
