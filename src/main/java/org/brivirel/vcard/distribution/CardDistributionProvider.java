package org.brivirel.vcard.distribution;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.support.InstallItem;

/**
 * Fetches a card package for the install service, registered as "card_provider" in the
 * SharedObjectStore: downloads item's package to distFile and reports through listener, 0 on
 * success.
 */
public interface CardDistributionProvider {

    void fetch(String packageName, String distFile, InstallItem item, InstallListener listener);
}
