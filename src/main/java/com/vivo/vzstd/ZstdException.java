/*
 * Exception whose message may carry a numeric code before the first underscore. For example,
 * "-12_bad input" sets errorCode to -12, while other messages leave it 0.
 */
package com.vivo.vzstd;

import android.text.TextUtils;

public class ZstdException extends Exception {
    private long errorCode;

    public ZstdException(String errMsg) {
        super(errMsg);
        if(TextUtils.isEmpty(errMsg))
            return;

        String[] split = errMsg.split("_", 2);
        errorCode = 0;
        if (split.length == 2) {
            try {
                errorCode = Long.decode(split[0]);
            } catch (Exception e) {
                errorCode = 0;
            }
        }
    }
}
