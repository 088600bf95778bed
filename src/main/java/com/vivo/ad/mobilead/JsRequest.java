package com.vivo.ad.mobilead;

import android.content.Context;

import com.vivo.mobilead.util.JsCacheManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GET of an ad's js file, saved where JsCacheManager looks for it:
 * <cacheDir>/js/<posId>_<hash of url>.js. A failed write leaves no partial file behind.
 */
public class JsRequest extends BaseRequest<Boolean> {
    private final Context context;
    private final String posId;
    private final Callback2 callback;

    public JsRequest(Context context, String url, String posId, Callback2 callback) {
        super(1, url, null);
        this.context = context;
        this.posId = posId;
        this.callback = callback;
    }

    /**
     * Runs this request through HttpRequestExecutor; the body goes to parseNetworkResponse.
     */
    @Override
    public Object doRequest() throws AdException {
        return new HttpRequestExecutor(this).doRequest();
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    public Boolean parseNetworkResponse(StreamResponse networkResponse) throws AdException {
        JsCacheManager.createJsDir(context);
        String path = JsCacheManager.getJsFilePath(context, getUrl(), posId);
        InputStream in = networkResponse.stream;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            JsCacheManager.deleteFile(path);
            throw new AdException(40216, "js下载失败");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
