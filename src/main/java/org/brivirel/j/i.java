package org.brivirel.j;

import java.util.UUID;

/** Session ids of launches: a() makes a new one. */
public class i {

    public static String a() {
        return UUID.randomUUID().toString();
    }
}
