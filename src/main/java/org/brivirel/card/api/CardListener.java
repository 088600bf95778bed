package org.brivirel.card.api;

/** The host's listener of one card creation request. */
public interface CardListener {
    void onCreated(Card card);

    boolean onUpdate();

    void onFailed(int code);

    void onReloadStart();

    void onReloadEnd();
}
