package org.brivirel.card.support;

/** A card package to fetch, as the card downloader takes it: b is the url to download it from. */
public class c_2 {
    public String b;

    @Override
    public String toString() {
        return "CardItem(downloadUrl=" + b + ")";
    }
}
