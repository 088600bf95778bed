// Stand-in for com.alipay.face.api.ZIMCallback of the ZIM face verification SDK: told the result.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
