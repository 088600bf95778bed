package org.brivirel.c;

import android.content.Context;

/** The launcher slot an app holds: getSlot(context, pkg) is it, null when the app holds none; Slot.id is the slot's id, Slot.activeAt when it came to the foreground (0 when it is not there). */
public class LauncherSlots {
    public static class Slot {
        public int id;
        public long activeAt;
    }

    public static Slot getSlot(Context context, String pkg) {
        org.brivirel.d.LauncherSlotTable.LauncherSlot slot = org.brivirel.d.LauncherSlotTable.findSlot(context, pkg);
        if (slot == null) {
            return null;
        }
        Slot launcher = new Slot();
        launcher.id = slot.id;
        launcher.activeAt = slot.activeAt;
        return launcher;
    }
}
