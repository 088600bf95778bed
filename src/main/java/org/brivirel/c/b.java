package org.brivirel.c;

import android.content.Context;

/**
 * The launcher slots (org.brivirel.d.b_2) under the names the storage and preview code use:
 * c(context, pkg) the slot the app holds, null when it holds none; a is that slot.
 */
public class b {
    public static class a extends org.brivirel.d.b_2.a_2 {
    }

    public static a c(Context context, String pkg) {
        org.brivirel.d.b_2.a_2 slot = org.brivirel.d.b_2.e(context, pkg);
        if (slot == null) {
            return null;
        }
        a info = new a();
        info.a = slot.a;
        info.b = slot.b;
        info.c = slot.c;
        info.d = slot.d;
        info.e = slot.e;
        return info;
    }
}
