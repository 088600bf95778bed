package org.brivirel.j;

import java.util.UUID;

/** Session ids of launches: newSessionId() makes a new one. */
public class SessionIds {

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
