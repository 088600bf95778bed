package org.brivirel.vcard.features.channel.core;

import android.os.Bundle;

/**
 * A message on a channel: its code and its data, a String or bytes. It travels as a Bundle
 * {code, data}.
 */
public class ChannelMessage {
    public int code;
    public Object data;

    public ChannelMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        if (data instanceof byte[]) {
            bundle.putByteArray("data", (byte[]) data);
        } else {
            bundle.putString("data", data == null ? null : String.valueOf(data));
        }
        return bundle;
    }

    static ChannelMessage fromBundle(Bundle bundle) {
        return new ChannelMessage(bundle.getInt("code"), bundle.get("data"));
    }
}
