package com.vivo.h.a.b.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the trail of one lookup: each server tried and its status (resolve info), and the
 * scheme and HTTP codes of the requests sent (request info), in order.
 */
public class ResultCallback {
    private final List<String> resolveInfo = new ArrayList<>();
    private final List<String> requestInfo = new ArrayList<>();

    public synchronized void addResolveInfo(String info) {
        resolveInfo.add(info);
    }

    public synchronized void addRequestInfo(String info) {
        requestInfo.add(info);
    }

    public synchronized void addRequestInfo(int code) {
        requestInfo.add(String.valueOf(code));
    }

    public synchronized List<String> getResolveInfo() {
        return new ArrayList<>(resolveInfo);
    }

    public synchronized List<String> getRequestInfo() {
        return new ArrayList<>(requestInfo);
    }
}
