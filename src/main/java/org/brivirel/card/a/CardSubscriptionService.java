package org.brivirel.card.a;

/**
 * The card subscription provider: checkState tells whether an app's card is in the hiboard (1 not
 * added yet, 2 already added, 3 not supported), addCard adds it.
 */
public interface CardSubscriptionService {
    int checkState(android.content.Context context, org.brivirel.model.BaseAppInfo appInfo, String uri);

    boolean addCard(android.content.Context context, org.brivirel.model.BaseAppInfo appInfo, String uri);
}
