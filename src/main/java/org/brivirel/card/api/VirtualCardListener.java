package org.brivirel.card.api;

/** The engine's side of a card creation request, which the SDK adapts to the host's CardListener. */
public interface VirtualCardListener {
    void onCreated(Card card);

    boolean onUpdate();

    void onFailed(int code);

    void onReloadStart();

    void onReloadEnd();
}
