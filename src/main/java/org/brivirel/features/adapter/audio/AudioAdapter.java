/*
 * Supplies the base Audio feature with a default player that reports back to this adapter, and
 * picks the audio service component for the running process. getServiceComponent reads the current
 * process name and parses the number after the package's ":Launcher" prefix. For indices 0 through
 * 4 it appends a nested-class suffix; any other process gets the outer service class.
 */
package org.brivirel.features.adapter.audio;

import android.content.ComponentName;
import android.content.Context;

import org.brivirel.common.resident.ResidentManager;
import org.brivirel.common.utils.ProcessUtils2;
import org.brivirel.features.adapter.audio.service.AudioService;
import org.brivirel.features.audio.Audio;
import org.brivirel.features.audio.AudioPlayer;
import org.brivirel.features.audio.DefaultAudioPlayer;

public class AudioAdapter extends Audio implements AudioPlayer.PlayerListener {

    @Override
    protected AudioPlayer createAudioPlayer(
            Context context, String appId, final ResidentManager residentManager) {
        return new DefaultAudioPlayer(context, appId, this, this, residentManager);
    }

    @Override
    public ComponentName getServiceComponent(Context context) {
        String componentName = AudioService.class.getName();

        // Each launcher process uses its own nested AudioService class
        int launcherIndex = getLauncherIndex(context);
        // Example: process "<package>:Launcher3" gives index 3 and component
        // "…AudioService$AudioService3". Index 7, or -1 for a non-launcher process, keeps the
        // outer class name.
        if (launcherIndex >= 0
                && launcherIndex <= 4) {
            componentName += "$AudioService" + launcherIndex;
        }

        return new ComponentName(context, componentName);
    }

    private int getLauncherIndex(Context context) {
        String processName = ProcessUtils2.getCurrentProcessName();
        return parseProcessIndex(context, processName);
    }

    /**
     * Returns -1 for any process whose name does not start with "<package>:Launcher".
     */
    private int parseProcessIndex(Context context, String processName) {
        String startStr = context.getPackageName() + ":Launcher";
        if (processName.startsWith(startStr)) {
            String index = processName.substring(startStr.length());
            // An empty or non-numeric suffix, such as a process named exactly
            // "<package>:Launcher", makes parseInt throw NumberFormatException to the caller.
            return Integer.parseInt(index);
        }
        return -1;
    }
}
