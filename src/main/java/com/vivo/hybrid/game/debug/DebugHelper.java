/*
 * Builds the argument array handed to the game runtime when debugging is on. replaceBuiltinScripts
 * swaps two built-in script paths for local copies found in the core cache directory, and
 * appendDebugParams adds debugger key/value pairs. The two share debugServerEnabled, which
 * replaceJsParam sets when a local script was substituted and a debug server is configured.
 * appendDebugParams therefore only sees that flag if replaceBuiltinScripts ran first on the same
 * instance.
 */
package com.vivo.hybrid.game.debug;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.render.GameCacheDirs;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DebugHelper {
    private static final String TAG = "DebugHelper";

    /**
     * Set by replaceJsParam and read by appendDebugParams to request the debugger-waiting pair; no
     * code here sets it back to false.
     */
    boolean debugServerEnabled = false;

    public DebugHelper() {
    }

    /**
     * Appends the debugger flags to the runtime environment arguments.
     *
     * @param envArr the environment arguments
     * @return the extended arguments, or the given ones on failure
     */
    public String[] appendDebugParams(String[] envArr, AppInfo appInfo) {
        try {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot grow.
            List<String> envList = new ArrayList<>(Arrays.asList(envArr));
            if (DebugManager.getInstance().isDebugMode()) {
                envList.add("_rt_enable_debugger");
                envList.add("true");
                // Flags go in as key/value pairs: in debug mode with waiting requested, ["a","b"]
                // becomes
                // ["a","b","_rt_enable_debugger","true","rt_run_debug_enable_debugger_waiting","true"].
                if (DebugManager.getInstance().getIsWaitDevtools() || debugServerEnabled) {
                    envList.add("rt_run_debug_enable_debugger_waiting");
                    envList.add("true");
                }
            }
            String[] newEnvArr = new String[envList.size()];
            envList.toArray(newEnvArr);
            LogUtils.logInfo(TAG, "envArr params:" + Arrays.toString(newEnvArr));
            return newEnvArr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the list threw, so the caller gets its input unchanged.
        return envArr;
    }

    public String[] replaceBuiltinScripts(final Context context, String[] envArr) {
        // Outside debug mode the input array itself is returned, not a copy.
        if (!DebugManager.getInstance().isDebugMode()) {
            return envArr;
        }
        final File fileDir = new File(GameCacheDirs.getCocosCorePath(context));
        List<String> envList = new ArrayList<>(Arrays.asList(envArr));
        replaceJsParam(context, envList, fileDir, "_jsb-builtin.js", "@assets/default/_jsb-builtin.js");
        replaceJsParam(context, envList, fileDir, "game_native.js", "@assets/game_native.js");
        envArr = new String[envList.size()];
        envList.toArray(envArr);
        LogUtils.logWarning(TAG, "envArr params:" + Arrays.toString(envArr));
        return envArr;
    }

    private void replaceJsParam(final Context context, final List<String> envList, final File fileDir,
                                final String fileName, final String jsParam) {
        File file = new File(fileDir, fileName);
        if (file.exists() && file.isFile()) {
            // The local file's absolute path overwrites the matching asset entry in place, so the
            // argument count and order stay the same.
            envList.set(envList.indexOf(jsParam), file.getAbsolutePath());
            LogUtils.logWarning(TAG, "replaceParams jsParam:" + jsParam + " to jsFile:" + file);
            if (!TextUtils.isEmpty(GameDebuggerLoader.getParams().getDebugServer())) {
                debugServerEnabled = true;
            }
            // The toast is handed to MainThread.post rather than shown directly from this method.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeToast(context, "debug " + fileName, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
