/*
 * Builds a dialog that asks whether the last fix step solved the problem. It branches on
 * FixToolsManager's step counter and last backup time. Both flags are computed once at
 * construction, put into one params map, and reported with every event: 2600 on open and 2601 to
 * 2603 per button. Solved hands off to handleSolved. Unsolved either runs the next step or, past
 * the last step, opens an upload dialog on the current activity. The data-lost button is added
 * only when a restore is possible.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.a.GameFixDataUploadDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.util.HashMap;

public class EvaluateFixDialog extends AbstractGameOsBuilder {

    public EvaluateFixDialog(Context context) {
        super(context, -1);
        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_evaluate_title);
        // For example, step 3 gives hasNext true and allowRestore false. Step 5 with a backup time
        // of 0 gives both false, so the hasnext message is shown and no data-lost button is added.
        boolean allowRestore = FixToolsManager.getInstance().getNextStep() == 5 && FixToolsManager.getInstance().getLastBackupTime() > 0;
        boolean hasNext = FixToolsManager.getInstance().getNextStep() < 5;
        if (allowRestore) {
            setVigourMessageCustom(R.string.game_fix_evaluate_content);
        } else {
            setVigourMessageCustom(R.string.game_fix_evaluate_content_hasnext);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("hasNext", String.valueOf(hasNext));
        params.put("allowRestore", String.valueOf(allowRestore));

        setPositiveButton(R.string.game_fix_evaluate_solved, (dialog, which) -> onSolvedClick(params, dialog, which));
        // The label and the action both use the hasNext value captured at build time, so they
        // agree even if the step counter changes while the dialog is open.
        setNeutralButton(hasNext ? R.string.game_fix_evaluate_unsolved_hasnext : R.string.game_fix_evaluate_unsolved, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasNext) {
                    FixToolsManager.getInstance().execNextStep();
                } else {
                    Activity activity = GameRuntime.getInstance().getActivity();
                    // With no live activity, the method returns before the 2602 report, so that
                    // tap is not reported.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    new GameFixDataUploadDialog(activity, GameRuntime.getInstance().getAppId(), FixToolsManager.getInstance().getLastBackupTime()).show();
                }
                FixToolsManager.getInstance().reportFixEvent00610(2602, params);
            }
        });
        // When no restore is possible, no negative button is added here.
        if (allowRestore) {
            setNegativeButton(R.string.game_fix_evaluate_data_lost, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FixToolsManager.getInstance().execNextStep();
                    FixToolsManager.getInstance().reportFixEvent00610(2603, params);
                }
            });
        }
        FixToolsManager.getInstance().reportFixEvent00610(2600, params);
    }

    /**
     * Static because it uses no instance state; the params map arrives through the lambda.
     */
    private static void onSolvedClick(HashMap<String, String> params, DialogInterface dialog, int which) {
        FixToolsManager.getInstance().handleSolved();
        FixToolsManager.getInstance().reportFixEvent00610(2601, params);
    }

}
