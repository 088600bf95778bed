package org.brivirel.bridge;

import android.content.Context;

/** ApplicationContext2 under the name the requests and hybrid managers hand out. */
public class ApplicationContext extends ApplicationContext2 {

    public ApplicationContext(Context context, String pkg) {
        super(context, pkg);
    }
}
