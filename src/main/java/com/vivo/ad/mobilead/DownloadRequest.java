package com.vivo.ad.mobilead;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A material download (GET): the body is written to a temporary file beside the target and moved
 * onto it once complete.
 */
public class DownloadRequest extends BaseRequest<File> {
    private final String filePath;
    private final String adId;
    private volatile long downloadedSize = 0;

    public DownloadRequest(String url, String filePath, String adId, RequestListener listener) {
        super(1, url, listener);
        this.filePath = filePath;
        this.adId = adId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getAdId() {
        return adId;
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
        return new HashMap<>();
    }

    @Override
    public File parseNetworkResponse(StreamResponse networkResponse) throws AdException {
        File target = new File(filePath);
        File temp = new File(filePath + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = networkResponse.stream;
        OutputStream out = null;
        long size = 0;
        try {
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                size += n;
            }
            out.close();
            out = null;
            if (size <= 0 || (target.exists() && !target.delete()) || !temp.renameTo(target)) {
                temp.delete();
                throw new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
            }
            downloadedSize = size;
            return target;
        } catch (IOException e) {
            temp.delete();
            throw new AdException(40216, "网络异常，无法请求广告，请检查网络状况");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
