package com.vivo.h.a.b.f;

import android.text.TextUtils;

/**
 * A request signature and the timestamp (seconds) it was made for; the two belong together.
 */
public class SignResult {
    private final String sign;
    private final long timestamp;

    public SignResult(String sign, long timestamp) {
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(sign) && timestamp > 0;
    }
}
