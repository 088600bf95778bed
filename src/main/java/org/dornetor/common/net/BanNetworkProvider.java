package org.dornetor.common.net;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.vcard.common.net.NetworkBanner;

/**
 * The "banNetwork" provider that the embedding SDK's process (QuickAppMockApplication) registers:
 * the banner a request asks before it goes out. Nothing in plugin mode turns a ban on, so requests
 * pass; a banned request is answered 403 here without reaching the network.
 */
public class BanNetworkProvider implements NetworkBanner {

    @Override
    public boolean isBanNetwork() {
        return false;
    }

    @Override
    public Response buildBannedResponse(Request request) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(403)
                .message("network banned")
                .body(ResponseBody.create(MediaType.parse("text/plain"), ""))
                .build();
    }
}
