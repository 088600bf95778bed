package org.brivirel.card.a;

public interface a_2 {
    int a(android.content.Context context, org.brivirel.model.b_2 appInfo, String uri);

    boolean b(android.content.Context context, org.brivirel.model.b_2 appInfo, String uri);
}
