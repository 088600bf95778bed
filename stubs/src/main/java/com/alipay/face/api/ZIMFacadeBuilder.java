// Stand-in for com.alipay.face.api.ZIMFacadeBuilder of the ZIM face verification SDK.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {

    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
