package org.brivirel.launcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.d.LauncherSlotTable;

/**
 * The launcher slots and the apps recorded in them, under readable names; the records are those
 * of org.brivirel.d.LauncherSlotTable's launcher table.
 */
public class LauncherManager {
    private static final int LAUNCHER_COUNT = 5;

    /** The app recorded in launcher slot id; mode 1 runs it under the alternate process name. */
    public static class LauncherInfo {
        public int id;
        public String pkg;
        public int mode;
    }

    /** The slot recorded for pkg, or null when pkg has none. */
    public static LauncherInfo getLauncherInfo(Context context, String pkg) {
        return toLauncherInfo(LauncherSlotTable.findSlot(context, pkg));
    }

    /** Every slot that has an app recorded, by slot id. */
    public static Map<Integer, LauncherInfo> getAllLauncherInfo(Context context) {
        Map<Integer, LauncherInfo> infos = new HashMap<>();
        for (int id = 0; id < LAUNCHER_COUNT; id++) {
            LauncherInfo info = toLauncherInfo(LauncherSlotTable.getSlot(context, id));
            if (info != null) {
                infos.put(info.id, info);
            }
        }
        return infos;
    }

    private static LauncherInfo toLauncherInfo(LauncherSlotTable.LauncherSlot record) {
        if (record == null || record.appId == null) {
            return null;
        }
        LauncherInfo info = new LauncherInfo();
        info.id = record.id;
        info.pkg = record.appId;
        // The launcher table records the quick apps' own slots, which run under the plain name.
        info.mode = 0;
        return info;
    }
}
