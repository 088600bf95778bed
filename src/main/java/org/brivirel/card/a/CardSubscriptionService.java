package org.brivirel.card.a;

public interface CardSubscriptionService {
    int checkState(android.content.Context context, org.brivirel.model.b_2 appInfo, String uri);

    boolean addCard(android.content.Context context, org.brivirel.model.b_2 appInfo, String uri);
}
