package org.brivirel.bridge.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The descriptions of system permissions, registered by the permission provider as it starts
 * (a(permission, resId)).
 */
public class b_2 {
    private static final Map<String, Integer> sDescriptions = new ConcurrentHashMap<>();

    public static void a(String permission, int descriptionRes) {
        sDescriptions.put(permission, descriptionRes);
    }
}
