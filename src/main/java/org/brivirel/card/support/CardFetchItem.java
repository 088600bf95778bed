package org.brivirel.card.support;

/** A card package to fetch, as the card downloader takes it: downloadUrl is the url to download it from. */
public class CardFetchItem {
    public String downloadUrl;

    @Override
    public String toString() {
        return "CardItem(downloadUrl=" + downloadUrl + ")";
    }
}
