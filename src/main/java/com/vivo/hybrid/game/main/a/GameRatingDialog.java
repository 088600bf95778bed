/*
 * Builds a rating prompt with the game's icon and score description. Its good and bad buttons each
 * send a rating through GameRatingManager.reportRating, with "1" for good and "0" for bad. Only
 * the success callback acts: it shows a toast chosen by the user's font level and sends a click
 * trace event carrying the button position and label. show calls PreferenceUtils.setRatingToday
 * for the package and reports a trace event built from the manager's current score state. It then
 * styles both buttons and installs a back-press listener that reports the same state under another
 * event id.
 */
package com.vivo.hybrid.game.main.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.runtime.rating.GameRatingManager;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏评分弹窗，包括评分描述、好评按钮、差评按钮
 */
public class GameRatingDialog extends AbstractGameOsBuilder {
    //游戏图标
    private String iconUri;
    //评分描述
    private String scoreDesc;
    private String packageName;
    private Activity activity;

    /**
     * The -1 is forwarded to the base constructor as is. setupDialog runs last because it reads
     * the package name, icon URI and description just stored.
     */
    public GameRatingDialog(Activity activity, String packageName, String scoreDesc, String iconUri) {
        super(activity, -1);
        this.iconUri = iconUri;
        this.scoreDesc = scoreDesc;
        this.packageName = packageName;
        this.activity = activity;
        setupDialog();
    }

    /**
     * 上报打分好评结果
     */
    public void reportGoodScore() {
        // The final true argument is passed to GameRatingManager as is, and the login hooks do
        // nothing here.
        GameRatingManager.getInstance().reportRating("1", new GameRatingManager.ReportCallback() {
            @Override
            public void onLoginSuccess() {
                //登陆成功
            }

            @Override
            public void onLoginFail() {
                //登陆失败
            }

            @Override
            public void onSuccess() {
                //上传成功
                if (activity != null) {
                    // Font levels of 6 and above get the big-font toast text; lower levels get the
                    // regular one.
                    int fontLevel = FontSizeUtils.getFontLevel(activity);
                    if (fontLevel >= 6) {
                        ToastUtils.makeToast(activity, activity.getString(R.string.game_value_dlg_good_toast_big_font), Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeToast(activity, activity.getString(R.string.game_value_dlg_good_toast), Toast.LENGTH_SHORT).show();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("package", packageName);
                    // btn_position 1 marks the good button; reportBadScore sends the same event
                    // with 0 and the bad-score label.
                    map.put("btn_position", String.valueOf(1));
                    map.put("btn_name", activity.getString(R.string.game_value_dlg_good_score));
                    GameReportHelper.reportTrace(activity, 1, "018|002|01|068", map, false);
                }
            }
        }, true);
    }

    /**
     * 上报打分差评结果
     */
    public void reportBadScore() {
        GameRatingManager.getInstance().reportRating("0", new GameRatingManager.ReportCallback() {
            @Override
            public void onLoginSuccess() {
                //登陆成功
            }

            @Override
            public void onLoginFail() {
                //登陆失败
            }

            @Override
            public void onSuccess() {
                //上报成功
                if (activity != null) {
                    int fontLevel = FontSizeUtils.getFontLevel(activity);
                    if (fontLevel >= 6) {
                        ToastUtils.makeToast(activity, activity.getString(R.string.game_value_dlg_bad_toast_big_font), Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeToast(activity, activity.getString(R.string.game_value_dlg_bad_toast), Toast.LENGTH_SHORT).show();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("package", packageName);
                    map.put("btn_position", String.valueOf(0));
                    map.put("btn_name", activity.getString(R.string.game_value_dlg_bad_score));
                    GameReportHelper.reportTrace(activity, 1, "018|002|01|068", map, false);
                }
            }
        }, true);
    }

    public void setupDialog() {
        setTitle(R.string.game_value_dlg_value_title);

        // The icon URI is resolved through the package's HapEngine resource manager before
        // IconUtils turns it into a drawable.
        Uri resource = HapEngine.getInstance(packageName)
                .getResourceManager()
                .getResource(iconUri);
        setIcon(IconUtils.getIconDrawable(getContext(), resource));
        // The description is shortened by CommonHelper.truncate with a limit of 6 and placed in an
        // HTML-formatted message. When the result is empty, no message is set and the dialog shows
        // only the icon, title and buttons.
        String descMsg = CommonHelper.truncate(scoreDesc, 6);
        if (!TextUtils.isEmpty(descMsg)) {
            setVigourDescriptionMessage(Html.fromHtml(getContext().getString(R.string.game_value_dlg_value_msg, descMsg)));
        }
        // The click handlers only send the rating; neither one calls dismiss itself or opens a
        // follow-up dialog.
        setPositiveButton(R.string.game_value_dlg_good_score, (dialog, which) -> onPositiveClick(dialog, which));
        setNegativeButton(R.string.game_value_dlg_bad_score, (dialog, which) -> onNegativeClick(dialog, which));
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        reportGoodScore();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        reportBadScore();
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        // Called before the null check, so the day is recorded and the trace below is sent even
        // when super.show returns no dialog.
        PreferenceUtils.setRatingToday(activity, packageName);
        boolean hasScore = GameRatingManager.getInstance().isHasScore();
        boolean lastScoreResult = GameRatingManager.getInstance().getLastScoreResult();
        double score = GameRatingManager.getInstance().getScore();
        Map<String, String> map = new HashMap<>();
        map.put("package", packageName);
        // The flags are sent as 1 or 0 and the score as the double's string form; for example,
        // 72.5 becomes "72.5".
        map.put("grade_status", String.valueOf(hasScore ? 1 : 0));
        map.put("grade_type", String.valueOf(lastScoreResult ? 1 : 0));
        map.put("grade_rate", String.valueOf(score));
        GameReportHelper.reportTrace(activity, 1, "018|001|02|068", map, false);

        if (dialog != null) {
            // The button icons and the negative text color are applied only after super.show,
            // because the buttons come from the created dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setIcon(R.drawable.game_value_positive_bg);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setIcon(R.drawable.game_value_negative_bg);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.text_color_FBC200));
            //返回键消失时上报
            dialog.setOnDialogBackPressedListener(new VAlertDialog.BackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    if (activity == null) {
                        return false;
                    }
                    // The score state is read again at back-press time rather than reused from
                    // show, so any rating recorded since then is reflected.
                    boolean hasScore = GameRatingManager.getInstance().isHasScore();
                    boolean lastScoreResult = GameRatingManager.getInstance().getLastScoreResult();
                    double score = GameRatingManager.getInstance().getScore();
                    Map<String, String> map = new HashMap<>();
                    map.put("package", packageName);
                    map.put("grade_status", String.valueOf(hasScore ? 1 : 0));
                    map.put("grade_type", String.valueOf(lastScoreResult ? 1 : 0));
                    map.put("grade_rate", String.valueOf(score));
                    GameReportHelper.reportTrace(activity, 1, "018|001|58|068", map, false);
                    return false;
                }
            });
        }
        return dialog;
    }
}
