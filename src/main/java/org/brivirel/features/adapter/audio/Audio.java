package org.brivirel.features.adapter.audio;

import android.content.ComponentName;
import android.content.Context;

import org.brivirel.common.resident.ResidentManager;
import org.brivirel.common.utils.ProcessUtils;
import org.brivirel.features.adapter.audio.service.AudioService;
import org.brivirel.features.audio.AudioProxy;
import org.brivirel.features.audio.AudioProxyImpl;

/**
 * The player is bound to a per-process AudioService component, so each launcher process gets its
 * own service.
 */
public class Audio extends org.brivirel.features.audio.Audio implements AudioProxy.ComponentNameProvider {

    @Override
    protected AudioProxy createPlayer(Context context, String fileName, ResidentManager resident) {
        return new AudioProxyImpl(context, fileName, this, this, resident);
    }

    @Override
    public ComponentName getComponentName(Context context) {
        String className = AudioService.class.getName();
        // This is -1 when the current process is not a launcher process.
        int index = getLauncherIndex(context);
        // launcher processes 0..4 each use their own AudioService subclass
        if (index >= 0 && index <= 4) {
            // For example, index 2 maps to the nested class AudioService$AudioService2.
            className = className + "$AudioService" + index;
        }
        return new ComponentName(context, className);
    }

    private int getLauncherIndex(Context context) {
        return parseLauncherIndex(context, ProcessUtils.getCurrentProcessName());
    }

    /**
     * Process names take the form package + ":Launcher" + n, e.g. ":Launcher3" gives 3. The text
     * after the prefix must parse as an int, or parseInt throws NumberFormatException.
     */
    private int parseLauncherIndex(Context context, String process) {
        String launcherPrefix = context.getPackageName() + ":Launcher";
        if (process.startsWith(launcherPrefix)) {
            return Integer.parseInt(process.substring(launcherPrefix.length()));
        }
        return -1;
    }
}
