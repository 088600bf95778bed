package org.brivirel.card.api;

/** Told of a click in a card: the card's url (or event id), the component and its parameters. */
public interface StatisticsListener {
    void onClickEvent(String url, String componentId, String params);
}
