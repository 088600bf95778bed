package org.brivirel.launch;

import android.content.Context;

import org.brivirel.cache.CacheManager2;
import org.brivirel.d.LauncherSlotTable;

/**
 * The apps of the launcher slots, read from the launcher table: getEntry by app or by slot gives
 * the slot (id, also index, launchId and launcherId) and the app it holds (packageName, also
 * appId), whether that app is installed, and when it came to the foreground (timestamp, 0 while it
 * is not there); null when none matches.
 */
public class AppRegistry {

    public static class AppEntry {
        public final int id;
        public final int index;
        public final String packageName;
        public final int launchId;
        public final boolean alive;
        public final int launcherId;
        public final String appId;
        public final boolean installed;
        public final long timestamp;

        AppEntry(Context context, LauncherSlotTable.LauncherSlot slot) {
            this.id = slot.id;
            this.index = slot.id;
            this.packageName = slot.appId;
            this.launchId = slot.id;
            this.alive = slot.alive;
            this.launcherId = slot.id;
            this.appId = slot.appId;
            this.installed = slot.appId != null && CacheManager2.getInstance(context).hasCache(slot.appId);
            this.timestamp = slot.activeAt;
        }
    }

    public static AppEntry getEntry(Context context, String packageName) {
        return from(context, LauncherSlotTable.findSlot(context, packageName));
    }

    public static AppEntry getEntry(Context context, int launcherId) {
        return from(context, LauncherSlotTable.getSlot(context, launcherId));
    }

    public static AppEntry getAppEntry(Context context, String packageName) {
        return getEntry(context, packageName);
    }

    public static AppEntry getAppEntry(Context context, int launcherId) {
        return getEntry(context, launcherId);
    }

    private static AppEntry from(Context context, LauncherSlotTable.LauncherSlot slot) {
        return slot == null ? null : new AppEntry(context, slot);
    }
}
