/*
 * Builds a confirmation dialog that, on confirm, asks the hybrid platform to clear the given
 * package's game data and then closes the host activity and runs the auto-kill helper. Both
 * buttons send the same analytics event, told apart by btn_name. The constructor stores the
 * activity and package before setupButtons, because the click listeners read those fields later.
 * Each handler first checks that the activity is still alive and does nothing otherwise.
 */
package com.vivo.hybrid.game.main.a;

import android.app.Activity;
import android.content.DialogInterface;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

public class GameClearDataDialog extends AbstractGameOsBuilder {
    private String packageName;
    private Activity activity;

    public GameClearDataDialog(Activity activity, String packageName) {
        super(activity);
        this.activity = activity;
        this.packageName = packageName;
        setupButtons();
    }

    private void setupButtons() {
        mIsOutsideDismiss = false;

        setTitle(R.string.game_clear_title);
        setMessage(R.string.game_clear_message);

        setPositiveButton(R.string.clear_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The request carries the package name and a fixed type of 4. The callback ignores
                // the result code and message, so success and failure both lead to finishing the
                // activity.
                Request request = new Request("gameClearData");
                request.addParam("packageName", packageName);
                request.addParam("type", 4);
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int resultCode, String resultMsg) {
                        // Checked again inside the callback: finishing and the kill happen only if
                        // the activity is still alive when the callback runs.
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        activity.finish();
                        AutoKillHelper.getInstance().performKill(true);
                    }
                });
                // Dismissed right after the request is handed to Hybrid.execute, without waiting
                // for its callback.
                dismiss();
                Map<String, String> map = new HashMap<>();
                map.put("package", packageName);
                // Source fields are added only when a start source is known, so the event may
                // carry just package and btn_name.
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    map.put("source_pkg", source.getPackageName());
                    map.put("source_type", source.getType());
                }
                // btn_name 1 marks the confirm button; the cancel handler sends the same event
                // with 0.
                map.put("btn_name", "1");
                GameReportHelper.reportSingle(activity, "00393|068", map,
                        false);
            }
        });

        setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("package", packageName);
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    map.put("source_pkg", source.getPackageName());
                    map.put("source_type", source.getType());
                }
                map.put("btn_name", "0");
                GameReportHelper.reportSingle(activity, "00393|068", map,
                        false);
            }
        });
    }
}
