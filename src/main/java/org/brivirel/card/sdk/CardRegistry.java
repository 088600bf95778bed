/*
 * Process-wide list of created cards: CardClient's adapter adds each card on creation, and
 * destroyAllCards iterates it to destroy cards before clearing it, with mutations synchronized on
 * the class.
 */
package org.brivirel.card.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.api.Card;

public class CardRegistry {
    private static CopyOnWriteArrayList<Card> cards = new CopyOnWriteArrayList<>();

    public static void register(Card card) {
        synchronized (CardRegistry.class) {
            cards.add(card);
        }
    }

    public static void unregister(Card card) {
        synchronized (CardRegistry.class) {
            cards.remove(card);
        }
    }

    public static CopyOnWriteArrayList<Card> getCards() {
        return cards;
    }

    public static void clear(){
        synchronized (CardRegistry.class){
            cards.clear();
        }
    }
}
