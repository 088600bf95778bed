package org.brivirel.vcard.stat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.api.StatisticsListener;

/**
 * The listeners of the clicks in cards: each card view listens while its app is loaded, and takes
 * the clicks of its own url.
 */
public class StatisticsRegistry {
    private static final List<StatisticsListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(StatisticsListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregister(StatisticsListener listener) {
        LISTENERS.remove(listener);
    }

    /** A click in the card of that url, on the component, with its parameters. */
    public static void onClickEvent(String url, String componentId, String params) {
        for (StatisticsListener listener : LISTENERS) {
            listener.onClickEvent(url, componentId, params);
        }
    }
}
