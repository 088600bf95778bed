/*
 * Receives notifications as cards are loaded, installed, updated or deleted; install also passes
 * the caller's package, the card info and the cached position.
 */
package org.brivirel.vcard.cache;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.CardInfo;

public interface CacheCallback {

    void onCardLoaded(String pkg, AppInfoParser appInfo);

    void onCardInstalled(String callingPackage, CardInfo cardInfo, int cachedPosition);

    void onCardUpdated(String pkg, AppInfoParser appInfo);

    void onCardDeleted(String pkg);
}
