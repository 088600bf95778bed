package com.vivo.popcorn.io.http;

import com.vivo.popcorn.io.DataSpec;
import com.vivo.popcorn.io.ValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request of an app's cache: the URL, the byte range, headers, query parameters and the
 * connector's extras.
 */
public class HttpDataSpec implements DataSpec {
    private final String appId;
    private String url;
    private long start;
    private long end = -1;
    private final List<ValuePair> headers = new ArrayList<>();
    private final List<ValuePair> params = new ArrayList<>();
    private Object extra;
    private String diskId;

    public HttpDataSpec(String appId) {
        this.appId = appId;
    }

    public String appId() {
        return appId;
    }

    @Override
    public String url() {
        return url;
    }

    public HttpDataSpec setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Bytes start to end, both included; end -1 means to the end of the resource.
     */
    public HttpDataSpec setOffset(long start, long end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /**
     * The Range header value, such as "bytes=100-199" or "bytes=100-".
     */
    public String range() {
        return "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : "");
    }

    public HttpDataSpec addHeader(ValuePair header) {
        headers.add(header);
        return this;
    }

    /**
     * The added headers and the Range header.
     */
    public List<ValuePair> headers() {
        List<ValuePair> all = new ArrayList<>(headers);
        all.add(new ValuePair("Range", range()));
        return all;
    }

    public List<ValuePair> params() {
        return params;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object extra() {
        return extra;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String diskId() {
        return diskId;
    }
}
