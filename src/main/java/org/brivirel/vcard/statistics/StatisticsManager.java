package org.brivirel.vcard.statistics;

import org.brivirel.card.api.StatisticsListener;

/**
 * Holds the host's listener for the statistics a card reports (its clicks).
 */
public class StatisticsManager {
    private static volatile StatisticsListener sStatisticsListener;

    public static void setStatisticsListener(StatisticsListener listener) {
        sStatisticsListener = listener;
    }

    public static StatisticsListener getStatisticsListener() {
        return sStatisticsListener;
    }
}
