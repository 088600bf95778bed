package org.brivirel.vcard.b;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.support.InstallItem;
import org.brivirel.card.support.CardFetchItem;
import org.brivirel.vcard.distribution.CardDistributionProvider;

/**
 * The card package fetcher (the host's downloader implements it): fetchCard downloads
 * the package of item to distFile and reports through listener, 0 on success. The install service
 * asks it as the CardDistributionProvider it is registered as.
 */
public interface CardPackageFetcher extends CardDistributionProvider {

    void fetchCard(String packageName, String distFile, CardFetchItem item, InstallListener listener);

    @Override
    default void fetch(String packageName, String distFile, InstallItem item, InstallListener listener) {
        CardFetchItem cardItem = new CardFetchItem();
        cardItem.downloadUrl = item.downloadUrl;
        fetchCard(packageName, distFile, cardItem, listener);
    }
}
