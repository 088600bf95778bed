package org.dornetor.statistics;

import java.util.UUID;

/**
 * The id of this process's session, made on first use and kept for the process's life, so that
 * the events of one run carry the same session.
 */
public class SessionIdProvider {

    private static String sessionId;

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }
}
