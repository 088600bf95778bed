package org.brivirel.vcard.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The network figures of the cards' HTTP requests, by request tag (the card a request is made
 * for): traffic up and down, request times paired by the request's hash, status codes and
 * failed requests. A finished request's time and each error go to the log.
 */
public class NetworkStatistics {
    private static final String TAG = "NetworkStatistics";

    /** tag -> {bytes sent, bytes received} */
    private final Map<Object, long[]> traffic = new ConcurrentHashMap<>();
    /** request hash -> start time */
    private final Map<Integer, Long> startTimes = new ConcurrentHashMap<>();
    /** request hash -> last status code */
    private final Map<Integer, String> statusCodes = new ConcurrentHashMap<>();

    private static class Holder {
        static final NetworkStatistics INSTANCE = new NetworkStatistics();
    }

    public static NetworkStatistics getInstance() {
        return Holder.INSTANCE;
    }

    public void addTraffic(Object tag, long bytes, boolean upload) {
        if (tag == null || bytes <= 0) {
            return;
        }
        long[] counts = traffic.computeIfAbsent(tag, k -> new long[2]);
        synchronized (counts) {
            counts[upload ? 0 : 1] += bytes;
        }
    }

    /** The traffic of a tag so far: {bytes sent, bytes received}. */
    public long[] getTraffic(Object tag) {
        long[] counts = tag == null ? null : traffic.get(tag);
        return counts == null ? new long[2] : counts.clone();
    }

    public void recordRequestTime(Object tag, int requestHash, long time, boolean start) {
        if (start) {
            startTimes.put(requestHash, time);
            return;
        }
        Long startTime = startTimes.remove(requestHash);
        if (startTime != null) {
            String code = statusCodes.remove(requestHash);
            CardLogger.debug(TAG, "request of " + tag + " took " + (time - startTime) + " ms, code " + code);
        }
    }

    public void recordStatusCode(Object tag, String statusCode, int requestHash) {
        statusCodes.put(requestHash, statusCode);
    }

    public void recordError(Object tag, String url, String statusCode, String message) {
        CardLogger.info(TAG, "request of " + tag + " failed: " + url + ", code " + statusCode + ", " + message);
    }

    /** Drops what is kept of a tag's requests. */
    public void clear(Object tag) {
        if (tag != null) {
            traffic.remove(tag);
        }
    }
}
