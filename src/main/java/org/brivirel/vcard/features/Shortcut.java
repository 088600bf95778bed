package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;

/**
 * system.shortcut of a card: install and hasInstalled of the card's package, and the
 * systemPromptEnabled attribute, are the platform's quick-app Shortcut feature's.
 */
public class Shortcut extends HandOnFeature {

    public Shortcut() {
        super(new org.brivirel.features.Shortcut());
    }

    @Override
    public String getName() {
        return "system.shortcut";
    }
}
