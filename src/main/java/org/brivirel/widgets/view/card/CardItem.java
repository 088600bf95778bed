/*
 * Holds the three strings and the callback that describe one card request, with value equality
 * over all four fields so that the card queue and cache treat matching requests as the same card.
 */
package org.brivirel.widgets.view.card;

import android.text.TextUtils;

import java.util.Objects;

public class CardItem {
    public String rpkInfo;
    public String cardData;
    public String cardTheme;
    public CardManager.CardCallback callback;

    public void setCallback(CardManager.CardCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardItem cardItem = (CardItem) o;
        return TextUtils.equals(rpkInfo, cardItem.rpkInfo) && TextUtils.equals(cardData, cardItem.cardData) && TextUtils.equals(cardTheme, cardItem.cardTheme) && Objects.equals(callback, cardItem.callback);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares. The card cache keys its entries by
        // this value, so two equal items map to one slot.
        return Objects.hash(rpkInfo, cardData, cardTheme, callback);
    }

    @Override
    public String toString() {
        return "CardItem{" +
                "rpkInfo='" + rpkInfo + '\'' +
                ", cardData='" + cardData + '\'' +
                ", cardTheme='" + cardTheme + '\'' +
                '}';
    }
}
