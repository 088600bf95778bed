package com.vivo.h.a;

import okhttp3.Protocol;

/**
 * A protocol of this obfuscated OkHttp build (Protocol); it hands on to okhttp3.
 */
public enum OkProtocol {
    HTTP_1_0(Protocol.HTTP_1_0),
    HTTP_1_1(Protocol.HTTP_1_1),
    HTTP_2(Protocol.HTTP_2);

    final Protocol protocol;

    OkProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /** the entry for an okhttp3 protocol, or null for one this build does not name */
    static OkProtocol of(Protocol protocol) {
        for (OkProtocol value : values()) {
            if (value.protocol == protocol) {
                return value;
            }
        }
        return null;
    }
}
