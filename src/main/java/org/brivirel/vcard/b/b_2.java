package org.brivirel.vcard.b;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.support.InstallItem;
import org.brivirel.card.support.c_2;
import org.brivirel.vcard.distribution.CardDistributionProvider;

/**
 * The card package fetcher under its short name (the host's downloader implements it): downloads
 * the package of item to distFile and reports through listener, 0 on success. The install service
 * asks it as the CardDistributionProvider it is registered as.
 */
public interface b_2 extends CardDistributionProvider {

    void a(String packageName, String distFile, c_2 item, InstallListener listener);

    @Override
    default void fetch(String packageName, String distFile, InstallItem item, InstallListener listener) {
        c_2 cardItem = new c_2();
        cardItem.b = item.downloadUrl;
        a(packageName, distFile, cardItem, listener);
    }
}
