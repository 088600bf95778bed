/*
 * Puts the host activity into picture-in-picture mode for video and records the outcome of every
 * attempt in statistics. enterPip checks, in order, the platform level, whether PiP is already
 * active and whether permission is granted. Only then does it ask the activity to enter PiP with
 * params from buildPipParams. Every return path passes through reportPipResult with a failure
 * reason. The PiP window takes its aspect ratio from the video size and gets three remote actions
 * that broadcast video control intents.
 */
package org.brivirel.widgets.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.util.Rational;

import com.vivo.hybrid.common.util.PipPermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brivirel.model.AppInfo;
import org.brivirel.process.ProcessNameUtils;
import org.brivirel.statistics.StatisticsReporter;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.R;
import org.brivirel.widgets.dialog.PermissionDialogHelper;

public class PipManager {
    private Activity activity;

    public PipManager(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when the activity accepted PiP mode. The reported reasons are: "1" below
     * Android O, "2" already in PiP, "3" permission missing, "4" rejected while ProcessNameUtils
     * finds another app in PiP, and "5" rejected otherwise. Success reports an empty reason.
     */
    public boolean enterPip(int width, int height, int type, boolean isPlaying,
                            String packageName) {
        // The PiP APIs used below need API level 26, so older devices fail here before those APIs
        // are called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.d("HybridPiPManager", "PiP unsupported lower than android O");
            reportPipResult(type, false, "1", packageName);
            return false;
        }

        if (activity.isInPictureInPictureMode()) {
            Log.d("HybridPiPManager", "enterPiP already in PiP, PiP result: false, "
                    + "PiP status: " + activity.isInPictureInPictureMode());
            reportPipResult(type, false, "2", packageName);
            return false;
        }

        if (!PipPermissionUtils.isPipPermissionGranted(activity)) {
            Log.d("HybridPiPManager", "enterPiP permission dennie, scenes: " + type);
            // Only scene type 11 shows the permission dialog; other types fail with just the
            // report.
            if (type == 11) {
                PermissionDialogHelper.showPermissionDialog(activity, packageName);
            }
            reportPipResult(type, false, "3", packageName);
            return false;
        }

        PictureInPictureParams.Builder pipParam = buildPipParams(width, height, isPlaying);
        boolean result = activity.enterPictureInPictureMode(pipParam.build());
        Log.d("HybridPiPManager", "enterPiP , PiP result: " + result + ","
                + " PiP status: " + activity.isInPictureInPictureMode());

        String reason = "";
        if (result == false) {
            if (ProcessNameUtils.isOtherAppInPip(activity)) {
                Log.d("HybridPiPManager", "enter PiP fail, because has other quickapp in pip");
                reason = "4";
            } else {
                reason = "5";
            }

        }
        reportPipResult(type, result, reason, packageName);
        return result;
    }

    /**
     * The aspect ratio is videoWidth over videoHeight; for example, a 1920 by 1080 video gives
     * 1920/1080, which is 16:9.
     */
    private PictureInPictureParams.Builder buildPipParams(int videoWidth, int videoHeight,
                                                          boolean isPlaying) {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        List<RemoteAction> list = new ArrayList<>();
        Rational ratio = new Rational(videoWidth, videoHeight);
        builder.setAspectRatio(ratio);

        // On Android S and up, PendingIntent.FLAG_IMMUTABLE is passed. S requires a mutability
        // flag to be set. Below S no flag is passed.
        int FLAG_IMMUTABLE = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE;
        }

        // All actions broadcast the same action string, differing only by an extra, and Intent
        // matching ignores extras. Distinct request codes 1 to 4 therefore keep the PendingIntents
        // from replacing one another.
        Intent backwardIntent = new Intent()
                .setAction("pip_video_control")
                .putExtra("video_control_type", 101);
        PendingIntent backwardPendingIntent = PendingIntent.getBroadcast(activity, 1,
                backwardIntent, FLAG_IMMUTABLE);
        list.add(new RemoteAction(Icon.createWithResource(activity, R.drawable.pip_video_backward),
                "backward", "backward", backwardPendingIntent));

        // The middle action follows the current playback: a pause action while playing, a play
        // action otherwise.
        if (isPlaying) {
            Intent pauseIntent = new Intent().setAction("pip_video_control")
                    .putExtra("video_control_type", 104);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(activity, 2,
                    pauseIntent, FLAG_IMMUTABLE);
            list.add(new RemoteAction(Icon.createWithResource(activity, R.drawable.pip_video_pause),
                    "pause", "pause", pausePendingIntent));
        } else {
            Intent playIntent = new Intent().setAction("pip_video_control")
                    .putExtra("video_control_type", 103);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(activity, 3,
                    playIntent, FLAG_IMMUTABLE);
            list.add(new RemoteAction(Icon.createWithResource(activity, R.drawable.pip_video_play),
                    "play", "play", playPendingIntent));
        }

        Intent forwardIntent = new Intent().setAction("pip_video_control")
                .putExtra("video_control_type", 102);
        PendingIntent forwardPendingIntent = PendingIntent.getBroadcast(activity, 4,
                forwardIntent, FLAG_IMMUTABLE);
        list.add(new RemoteAction(Icon.createWithResource(activity, R.drawable.pip_video_forward),
                "forward", "forward", forwardPendingIntent));

        builder.setActions(list);
        return builder;
    }

    /**
     * Scene types 12, 11 and 13 become trigger modes "1", "2" and "3", and any other type sends an
     * empty mode. The result is sent as "1" for success and "2" for failure.
     */
    private void reportPipResult(int type, boolean result, String failReason, String packageName) {
        String trigger_mode = "";
        if (type == 12) {
            trigger_mode = "1";
        } else if (type == 11) {
            trigger_mode = "2";
        } else if (type == 13) {
            trigger_mode = "3";
        }

        StatisticsReporter statisticsReporter = (StatisticsReporter) ProviderManager.getDefault()
                .getProvider("statistics");
        // The app version comes from the engine registered for packageName; a missing AppInfo
        // sends a null version.
        AppInfo appInfo = HapEngine.getInstance(packageName).getApplicationContext().getAppInfo();
        String appVersion = appInfo == null ? null : appInfo.getVersionName();

        HashMap<String, String> params = new HashMap<>();
        params.put("rpk_package", packageName);
        params.put("rpk_version", appVersion);
        params.put("trigger_mode", trigger_mode);
        params.put("trigger_result", result ? "1" : "2");
        params.put("failure_reason", failReason);
        statisticsReporter.reportEventParams(packageName, "", "pipInvokeResult", params);
    }
}
