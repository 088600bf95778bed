package org.brivirel.c;

import android.content.Context;

/** The launcher slot an app holds: c(context, pkg) is it, null when the app holds none; a.a is the slot's id, a.d when it came to the foreground (0 when it is not there). */
public class b {
    public static class a {
        public int a;
        public long d;
    }

    public static a c(Context context, String pkg) {
        org.brivirel.d.b_2.a_2 slot = org.brivirel.d.b_2.e(context, pkg);
        if (slot == null) {
            return null;
        }
        a launcher = new a();
        launcher.a = slot.a;
        launcher.d = slot.d;
        return launcher;
    }
}
