package org.brivirel.launch;

import android.content.Context;

import org.brivirel.d.b_2;

/**
 * The apps of the launcher slots, read from the launcher table: getEntry by app or by slot gives
 * the slot (id, also index) and the app it holds (packageName); null when none matches.
 */
public class AppRegistry {

    public static class AppEntry {
        public final int id;
        public final int index;
        public final String packageName;
        public final int launchId;
        public final boolean alive;

        AppEntry(b_2.a_2 slot) {
            this.id = slot.a;
            this.index = slot.a;
            this.packageName = slot.b;
            this.launchId = slot.a;
            this.alive = slot.c;
        }
    }

    public static AppEntry getEntry(Context context, String packageName) {
        return from(b_2.e(context, packageName));
    }

    public static AppEntry getEntry(Context context, int launcherId) {
        return from(b_2.a(context, launcherId));
    }

    public static AppEntry getAppEntry(Context context, String packageName) {
        return getEntry(context, packageName);
    }

    private static AppEntry from(b_2.a_2 slot) {
        return slot == null ? null : new AppEntry(slot);
    }
}
