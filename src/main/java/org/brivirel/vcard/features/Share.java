package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;

/**
 * system.share of a card: share {type, data} opens the system's chooser over the card's host
 * activity with the data as text (the web-view Share feature).
 */
public class Share extends HandOnFeature {

    public Share() {
        super(new org.brivirel.webviewfeature.system.Share());
    }

    @Override
    public String getName() {
        return "system.share";
    }
}
