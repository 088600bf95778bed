package org.brivirel.vcard.b;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.support.c_2;

/**
 * The card package fetcher under its short name (the host's downloader implements it): downloads
 * the package of item to distFile and reports through listener, 0 on success.
 */
public interface b_2 {

    void a(String packageName, String distFile, c_2 item, InstallListener listener);
}
