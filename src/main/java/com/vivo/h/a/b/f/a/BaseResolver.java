/*
 * Sends http dns lookups as GET requests through one lazily built client. That client is held in a
 * static field, so it is shared by every subclass instance. TLS hostname checks are limited to the
 * configured dns servers.
 */
package com.vivo.h.a.b.f.a;

import com.vivo.h.a.OkResponse;
import com.vivo.h.a.b.f.HttpDnsConfig;
import com.vivo.h.a.b.j.ResultCallback;
import com.vivo.h.a.OkClient;
import com.vivo.h.a.OkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class BaseResolver {

    /**
     * Built on the first sendRequest call with 3 second connect and read timeouts, then reused.
     */
    private static OkClient httpClient;

    /**
     * A missing or empty server list makes every hostname fail verification.
     */
    private boolean isAllowedHost(String host) {
        ArrayList<String> hostServers = HttpDnsConfig.getInstance().getServerList();
        if (hostServers != null && hostServers.size() > 0) {
            return hostServers.contains(host);
        }
        return false;
    }

    protected String sendRequest(String requestUrl, String host, ResultCallback callback)
            throws IOException {
        if (httpClient == null) {
            httpClient = new OkClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .hostnameVerifier(new HostnameVerifier() {
                        // Only the configured http dns servers with a matching certificate pass hostname verification
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Both checks must pass: the name must be in the server list, and the
                            // certificate must match it under the platform default verifier.
                            return isAllowedHost(hostname)
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    })
                    .build();
        }
        try {
            OkRequest request = new OkRequest.Builder()
                    .url(requestUrl)
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.9")
                    .addHeader("Host", host)
                    .get()
                    .build();
            OkResponse response = httpClient.newCall(request).execute();
            // The status code is recorded on the callback before the body is read.
            callback.addRequestInfo(response.code());
            return response.body().string();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
