package com.vivo.ad.mobilead;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the ad server: the parameters go as the form body (method 2 = POST), and the JSON
 * answer goes to the caller's parser.
 */
public class ApiRequest extends BaseRequest<Object> {
    private final Map<String, String> params = new HashMap<>();
    private final AbstractResponseParser parser;

    public ApiRequest(int method, String url, Map<String, String> params, Map<String, String> extraParams,
                      AbstractResponseParser parser) {
        this(method, url, params, extraParams, parser, true);
    }

    /**
     * @param shouldCache whether the request still runs once canceled
     */
    public ApiRequest(int method, String url, Map<String, String> params, Map<String, String> extraParams,
                      AbstractResponseParser parser, boolean shouldCache) {
        super(method, url, null);
        if (params != null) {
            this.params.putAll(params);
        }
        if (extraParams != null) {
            this.params.putAll(extraParams);
        }
        this.parser = parser;
        setShouldCache(shouldCache);
    }

    /**
     * Runs this request once through HttpRequestExecutor.
     */
    @Override
    public Object doRequest() throws AdException {
        return new HttpRequestExecutor(this).doRequest();
    }

    @Override
    public Map<String, String> getHeaders() {
        return params;
    }

    @Override
    public Object parseNetworkResponse(StreamResponse networkResponse) throws AdException {
        try {
            String body = readBody(networkResponse.stream);
            return parser.parseResponse(new JSONObject(body));
        } catch (IOException | JSONException e) {
            throw new AdException(402123, "没有请求数据");
        }
    }

    private String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(getParamsEncoding());
    }
}
