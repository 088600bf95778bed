package org.brivirel.vcard.cache;

/**
 * A card's cache under its short name, as the platform's card provider and service card grid read
 * it: q() is the card's manifest text.
 */
public interface h {
    String q();
}
