package com.vivo.hybrid.main.urlserver;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One web link can reach the platform twice: through the local url server (SocketHandleThread)
 * and through the browser's deeplink to DispatcherActivity. Both carry the link's routerSession;
 * the first to arrive launches, the second is dropped and only the time between them is reported.
 */
public class UrlRequestManager {
    private static final String TAG = "UrlRequestManager";
    /** Sessions kept for the second arrival; the oldest go first past this many. */
    private static final int MAX_SESSIONS = 32;

    private static final UrlRequestManager INSTANCE = new UrlRequestManager();

    private final Map<String, StartUpOptions> sessions = new LinkedHashMap<>();

    public static UrlRequestManager getInstance() {
        return INSTANCE;
    }

    /** The request fields a web link carries in the query of its path. */
    public static class DeepLinkRequest {
        public String requestType;
        public String requestTimestamp;
        public String routerSession;

        /** Null when the link names no routerSession. */
        public static DeepLinkRequest fromDeepLink(DeeplinkInfo info) {
            if (info == null || TextUtils.isEmpty(info.getPath())) {
                return null;
            }
            Uri uri = Uri.parse(info.getPath());
            if (uri.isOpaque()) {
                return null;
            }
            String session = uri.getQueryParameter("routerSession");
            if (TextUtils.isEmpty(session)) {
                return null;
            }
            DeepLinkRequest request = new DeepLinkRequest();
            request.routerSession = session;
            request.requestType = uri.getQueryParameter("requestType");
            request.requestTimestamp = uri.getQueryParameter("requestTimestamp");
            return request;
        }
    }

    public synchronized boolean hasSession(String routerSession) {
        return routerSession != null && sessions.containsKey(routerSession);
    }

    /** Records the session's first arrival; returns the earlier one's options when it came second. */
    private synchronized StartUpOptions arrive(String routerSession, StartUpOptions options) {
        StartUpOptions first = sessions.remove(routerSession);
        if (first != null) {
            return first;
        }
        sessions.put(routerSession, options);
        Iterator<String> oldest = sessions.keySet().iterator();
        while (sessions.size() > MAX_SESSIONS && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
        return null;
    }

    private static String sessionOf(StartUpOptions options) {
        Bundle extras = options == null ? null : options.getExtras();
        return extras == null ? null : extras.getString("routerSession");
    }

    /** A link from the url server: launched unless the deeplink of the same session came first. */
    public void startUrlService(StartUpOptions options) {
        if (options == null) {
            Logger.error(TAG, "startUrlService options is null");
            return;
        }
        String session = sessionOf(options);
        if (!TextUtils.isEmpty(session)) {
            StartUpOptions first = arrive(session, options);
            if (first != null) {
                Logger.info(TAG, "session " + session + " already launched by deeplink");
                UrlServerReporter.reportLaunchTimePair(first, options);
                return;
            }
        }
        LaunchChain.dispatch(options);
    }

    /**
     * A deeplink from DispatcherActivity: taken (true, not launched again) when the url server
     * already launched the same session.
     */
    public boolean handleRequest(StartUpOptions options) {
        String session = sessionOf(options);
        if (TextUtils.isEmpty(session)) {
            return false;
        }
        StartUpOptions first = arrive(session, options);
        if (first == null) {
            return false;
        }
        Logger.info(TAG, "session " + session + " already launched by url server");
        UrlServerReporter.reportLaunchTimePair(options, first);
        return true;
    }
}
