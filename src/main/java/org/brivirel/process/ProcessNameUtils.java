package org.brivirel.process;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ProcessUtils2;

/** The launcher process an app runs in: ":LauncherN" gives the index N. */
public class ProcessNameUtils {

    /** The index of the current launcher process, or -1 outside a launcher process. */
    public static int getProcessIndex(Context context) {
        String index = ProcessUtils2.getProcessIndex();
        if (TextUtils.isEmpty(index)) {
            return -1;
        }
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getCurrentLauncherId(Context context) {
        return getProcessIndex(context);
    }

    /** Whether an app of another launcher process shows picture-in-picture now. */
    public static boolean isOtherAppInPip(Context context) {
        int current = getProcessIndex(context);
        for (int i = 0; i < 5; i++) {
            if (i == current) {
                continue;
            }
            org.brivirel.d.LauncherSlotTable.LauncherSlot slot = org.brivirel.d.LauncherSlotTable.getSlot(context, i);
            if (slot != null && slot.pip) {
                return true;
            }
        }
        return false;
    }
}
