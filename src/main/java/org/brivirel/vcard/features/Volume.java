package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;

/**
 * system.volume of a card: the media volume from 0 to 1, read (getMediaValue) and set
 * (setMediaValue {value}) by the web-view volume feature.
 */
public class Volume extends HandOnFeature {

    public Volume() {
        super(new org.brivirel.webviewfeature.WebVolume());
    }

    @Override
    public String getName() {
        return "system.volume";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "setMediaValue".equals(request.getAction())
                ? "setVolumeMediaValue" : "getVolumeMediaValue";
    }
}
