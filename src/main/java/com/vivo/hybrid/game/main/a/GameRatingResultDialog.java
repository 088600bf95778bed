/*
 * Builds the rating-result dialog, which shows a message matching the last rating held by
 * GameRatingManager, with a confirm button and a re-rate button. setupDialog picks the message
 * from both the last result and the score. Confirm only sends a trace event, while re-rate opens a
 * new GameRatingDialog for the same package, description and icon URI and then reports. Both
 * buttons send the same event id, told apart by btn_position and btn_name.
 */
package com.vivo.hybrid.game.main.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.rating.GameRatingManager;
import com.vivo.hybrid.game.utils.CommonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认评级结果弹窗，包括显示评分描述、重新评分、确认按钮
 */
public class GameRatingResultDialog extends AbstractGameOsBuilder {
    //游戏图标
    private String resourceUri;
    private Activity activity;
    private String packageName;
    private String scoreDesc;

    /**
     * The fields must be set before setupDialog, which reads the activity to format the message
     * and the package to resolve the icon.
     */
    public GameRatingResultDialog(Activity activity, String packageName, String scoreDesc, String resourceUri) {
        super(activity);
        this.resourceUri = resourceUri;
        this.packageName = packageName;
        this.scoreDesc = scoreDesc;
        this.activity = activity;
        setupDialog();
    }

    private void setupDialog() {
        Uri resource = HapEngine.getInstance(packageName)
                .getResourceManager()
                .getResource(resourceUri);
        setIcon(IconUtils.getIconDrawable(getContext(), resource));
        setTitle(R.string.game_value_dlg_value_title);
        // Read once at construction, so the message reflects the manager's state when the dialog
        // is built, not when it is shown.
        boolean lastScoreResult = GameRatingManager.getInstance().getLastScoreResult();
        String descMsg = CommonHelper.truncate(scoreDesc, 6);
        // An empty truncated description leaves the dialog without a message.
        if (!TextUtils.isEmpty(descMsg)) {
            String msg;
            //评级结果为好评
            if (lastScoreResult) {
                double score = GameRatingManager.getInstance().getScore();
                // A good result with a score above 50 gets the standard good message. A score of
                // 50 or below, 50.0 exactly included, gets the lower-score variant. A bad result
                // ignores the score.
                if (score > 50.0) {
                    //分数大于50
                    msg = activity.getString(R.string.game_value_dlg_good_message, descMsg);
                } else {
                    //好评但是分数不大于50
                    msg = activity.getString(R.string.game_value_dlg_good_message_less_score, descMsg);
                }
            } else {
                //评级结果为差评
                msg = activity.getString(R.string.game_value_dlg_bad_message, descMsg);
            }
            setVigourDescriptionMessage(Html.fromHtml(msg));
        }

        setPositiveButton(R.string.game_value_dlg_confirm_btn, (dialog, which) -> onPositiveClick(dialog, which));
        setNegativeButton(R.string.game_value_dlg_revalue_btn, (dialog, which) -> onNegativeClick(dialog, which));
    }

    private void onPositiveClick(DialogInterface dialogInterface, int position) {
        reportConfirm();
    }

    private void onNegativeClick(DialogInterface dialogInterface, int position) {
        showRescoreDialog();
    }

    /**
     * 重新评分
     */
    private void showRescoreDialog() {
        if (activity != null) {
            // The new rating dialog is shown before the trace is sent; btn_position 0 marks
            // re-rate, and reportConfirm uses 1.
            GameRatingDialog dialog = new GameRatingDialog(activity, packageName, scoreDesc, resourceUri);
            dialog.show();
            double score = GameRatingManager.getInstance().getScore();
            Map<String, String> map = new HashMap<>();
            map.put("package", packageName);
            map.put("btn_position", String.valueOf(0));
            map.put("grade_rate", String.valueOf(score));
            map.put("btn_name", activity.getString(R.string.game_value_dlg_rescore));
            GameReportHelper.reportTrace(activity, 1, "018|003|01|068", map, false);
        }
    }

    /**
     * 上报确认按钮点击
     */
    private void reportConfirm() {
        if (activity != null) {
            // The score is read at click time, so it may differ from the one used to choose the
            // message.
            double score = GameRatingManager.getInstance().getScore();
            Map<String, String> map = new HashMap<>();
            map.put("package", packageName);
            map.put("btn_position", String.valueOf(1));
            map.put("grade_rate", String.valueOf(score));
            map.put("btn_name", activity.getString(R.string.game_value_dlg_confirm));
            GameReportHelper.reportTrace(activity, 1, "018|003|01|068", map, false);
        }
    }
}
