package org.brivirel.cache;

import android.content.Context;

/** The cached package of an app, as the settings screens and statistics reach it. */
public class a extends AppCache {

    public a(Context context, String pkg) {
        super(context, pkg);
    }

    public static class b_2 {
    }
}
