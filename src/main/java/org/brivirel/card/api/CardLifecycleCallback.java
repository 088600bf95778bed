package org.brivirel.card.api;

/** Told when a card view has finished creating its page, and when it is destroyed. */
public interface CardLifecycleCallback {
    void onCreateFinish();

    void onDestroy();
}
