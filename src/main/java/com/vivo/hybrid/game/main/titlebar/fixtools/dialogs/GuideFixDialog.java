package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.util.HashMap;

/**
 * Entry dialog of the fix flow. Load issues start a fix; data issues, offered only with a backup,
 * open the speed-up dialog.
 */
public class GuideFixDialog extends AbstractGameOsBuilder {

    private Context context;

    public GuideFixDialog(Context context) {
        super(context, -1);
        this.context = context;
        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_guide_title);
        setVigourMessageCustom(R.string.game_fix_guide_content);

        setPositiveButton(R.string.game_fix_guide_issue_load, (dialog, which) -> onIssueLoadClick(dialog, which));

        // The backup time is read once here. A value of 0 or less means no backup, so the data
        // button is omitted and showDataLost reports false.
        long latestBackupTime = FixToolsManager.getInstance().getLatestBackupTime(context, GameRuntime.getInstance().getAppId());
        boolean hasBackupTime = latestBackupTime > 0;
        if (hasBackupTime) {
            setNeutralButton(R.string.game_fix_guide_issue_data,
                    (dialog, which) -> onIssueDataClick(latestBackupTime, dialog, which));
        }
        setNegativeButton(R.string.dlg_cancel, null);

        HashMap<String, String> params = new HashMap<>();
        params.put("showDataLost", String.valueOf(hasBackupTime));
        FixToolsManager.getInstance().reportFixEvent00610(2100, params);
    }

    private static void onIssueLoadClick(DialogInterface dialog, int which) {
        FixToolsManager.getInstance().handleBeginFix();
        FixToolsManager.getInstance().reportFixEvent00610(2101, null);
    }

    /**
     * Uses the backup time captured when the dialog was built, not a fresh lookup.
     */
    private void onIssueDataClick(long latestBackupTime, DialogInterface dialog, int which) {
        FixToolsManager.getInstance().showSpeedUpDialog(context, latestBackupTime);
        FixToolsManager.getInstance().reportFixEvent00610(2102, null);
    }

}
