package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;

/**
 * system.barcode of a card: scan is the web-view barcode feature's scanCode (the platform ships no
 * decoder: it answers 208, not supported).
 */
public class Barcode extends HandOnFeature {

    public Barcode() {
        super(new org.brivirel.webviewfeature.barcode.Barcode());
    }

    @Override
    public String getName() {
        return "system.barcode";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "scanCode";
    }
}
