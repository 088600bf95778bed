package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;

/**
 * system.notification of a card, served by the platform's feature of the same actions (com.vivo.hybrid.adapter.Notification):
 * show {contentTitle, contentText, clickAction} posts the card's notification.
 */
public class Notification extends HandOnFeature {

    public Notification() {
        super(new com.vivo.hybrid.adapter.Notification());
    }

    @Override
    public String getName() {
        return "system.notification";
    }
}
