package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;

/**
 * system.alarm of a card, served by the platform's feature of the same actions (org.brivirel.features.adapter.Alarm):
 * setAlarm sets an alarm in the clock app, getProvider names it.
 */
public class Alarm extends HandOnFeature {

    public Alarm() {
        super(new org.brivirel.features.adapter.Alarm());
    }

    @Override
    public String getName() {
        return "system.alarm";
    }
}
