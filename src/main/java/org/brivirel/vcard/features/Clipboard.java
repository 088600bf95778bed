package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;

/**
 * system.clipboard of a card, served by the platform's feature of the same actions (org.brivirel.features.adapter.Clipboard):
 * set {text} puts the text on the clipboard, get answers {text}.
 */
public class Clipboard extends HandOnFeature {

    public Clipboard() {
        super(new org.brivirel.features.adapter.Clipboard());
    }

    @Override
    public String getName() {
        return "system.clipboard";
    }
}
