package org.brivirel.statistics;

import org.brivirel.source.AppSource;

/**
 * What a user's action that opens or adds an app records of itself: its type ("shortcut" ...)
 * and its details (put), carried on as the app's source.
 */
public class BehaviorExtra extends AppSource {

    public void put(String key, String value) {
        putExtra(key, value);
    }
}
