/*
 * Request that accepts a ParamsObject as raw parameters. The object's first string becomes the
 * ordinary raw parameters, and its byte buffer is kept for getBuffer. Any other raw value goes to
 * the base Request unchanged.
 */
package com.vivo.hybrid.game.jsruntime;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;

public class ParamsRequest extends Request {

    private ParamsObject mParams;
    private byte[] mArrayBuffer;

    @Override
    public void setRawParams(Object rawParams) {
        if (rawParams instanceof ParamsObject) {
            mParams = (ParamsObject) rawParams;
            applyParams();
        } else {
            super.setRawParams(rawParams);
        }
    }

    public byte[] getBuffer(String key) {
        // Only one buffer is held; the key is ignored.
        return mArrayBuffer;
    }

    public void setArrayBuffer(byte[] arrayBuffer) {
        mArrayBuffer = arrayBuffer;
    }

    private void applyParams() {
        // With no strings, or an empty string array, the base raw parameters are not set by this
        // call.
        if (mParams.hasString()) {
            String[] datas = mParams.getDataString();
            if (datas.length > 0) {
                super.setRawParams(datas[0]);
            }
        }

        // The buffer is copied only when hasArrayBuffer is set, so a buffer stored through
        // setUnit8Array leaves mArrayBuffer as it was.
        if (mParams.hasArrayBuffer()) {
            mArrayBuffer = mParams.getArrayBuffer();
        }
    }
}
