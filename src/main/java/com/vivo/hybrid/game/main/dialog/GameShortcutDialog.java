/*
 * Shows a confirmation dialog that offers to open the game center tab. It picks its layout by
 * orientation and fills up to four tiles with recent or liked games from the exit-window config.
 * The confirm and cancel buttons each run their listener, record a click event and dismiss.
 * dismiss itself records a system-dismiss event, and the reported flag lets only the first of
 * these through. show records a separate exposure event, and back presses are ignored, so the
 * dialog closes only through its buttons or a direct dismiss call.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.config.shortcut.GameShortcutInfoEntity;
import com.vivo.hybrid.game.config.shortcut.RecentLikeGame;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GameShortcutDialog extends AbstractGameOsDialog {
    /**
     * May be null, or hold an empty list; initView then leaves all four game tiles as they were
     * inflated.
     */
    private GameShortcutInfoEntity.ExitWindow exitWindow;
    /**
     * Set by the first reportClick call, so one dialog instance sends at most one click event,
     * whichever path closes it.
     */
    private boolean reported;

    public GameShortcutDialog(Activity activity, String pkgName, GameShortcutInfoEntity.ExitWindow exitWindow) {
        super(activity, pkgName);
        this.exitWindow = exitWindow;
        mDialogTag = "GameShortcutDialog";
    }

    @Override
    protected void onInflate() {
        // mIsLand comes from the parent dialog class; both layouts must contain the view ids that
        // initView looks up.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.open_game_center_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.open_game_center_dialog, null);
        }
    }

    @Override
    protected void initView() {
        TextView msg = (TextView) mView.findViewById(R.id.open_game_center_msg);
        GameOsButton confirm = (GameOsButton) mView.findViewById(R.id.open_game_center_confirm);
        GameOsButton cancel = (GameOsButton) mView.findViewById(R.id.open_game_center_cancel);
        // Tiles are bound from list indices 0 to 3 in order. A two-item list fills icons 1 and 2
        // and passes null for 3 and 4, which bindRecentGameItem ignores. Entries past index 3 are
        // not shown.
        if (null != exitWindow && !ListUtils.isEmpty(exitWindow.recentLikeGameList)) {
            LinearLayout game_icon1 = (LinearLayout) mView.findViewById(R.id.game_icon1);
            bindRecentGameItem(game_icon1, exitWindow.recentLikeGameList.get(0));
            LinearLayout game_icon2 = (LinearLayout) mView.findViewById(R.id.game_icon2);
            bindRecentGameItem(game_icon2, exitWindow.recentLikeGameList.size() > 1 ? exitWindow.recentLikeGameList.get(1) : null);
            LinearLayout game_icon3 = (LinearLayout) mView.findViewById(R.id.game_icon3);
            bindRecentGameItem(game_icon3, exitWindow.recentLikeGameList.size() > 2 ? exitWindow.recentLikeGameList.get(2) : null);
            LinearLayout game_icon4 = (LinearLayout) mView.findViewById(R.id.game_icon4);
            bindRecentGameItem(game_icon4, exitWindow.recentLikeGameList.size() > 3 ? exitWindow.recentLikeGameList.get(3) : null);
        }
        // On a foldable used as a pad with system font level 5 or more, the message text is capped
        // to font level 4.
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad((Context) mActivity) && FontSizeUtils.getFontLevel(mActivity) >= 5) {
            FontSizeUtils.limitFontSize(mActivity, msg, 4);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
    }


    /**
     * Fills one tile's icon, name and play summary. A null tile or item leaves the tile untouched,
     * and the icon and name are each skipped when their view is missing or their source string is
     * empty.
     */
    public void bindRecentGameItem(LinearLayout view, RecentLikeGame recentGameItem) {
        if (view == null || recentGameItem == null) {
            return;
        }
        SimpleDraweeView image_app_icon = (SimpleDraweeView) view.findViewById(R.id.image_app_icon);
        if (image_app_icon != null && !TextUtils.isEmpty(recentGameItem.icon)) {
            image_app_icon.setImageURI(recentGameItem.icon);
        }
        TextView tv_appname = (TextView) view.findViewById(R.id.text_app_name);
        if (tv_appname != null && !TextUtils.isEmpty(recentGameItem.gameName)) {
            tv_appname.setText(recentGameItem.gameName);
        }
        TextView tv_desc = (TextView) view.findViewById(R.id.text_app_desc);
        if (tv_desc != null) {
            // With totalTime 0 and a play-count text, the count string is shown. Otherwise values
            // under 60 show as whole minutes, so 45 gives "45", and 0 with no count text gives
            // "0". Values of 60 and above are divided by 60 and shown with one decimal in the
            // default locale, so 90 gives "1.5", or "1,5" where a comma is the decimal separator.
            if (recentGameItem.totalTime == 0 && !TextUtils.isEmpty(recentGameItem.playCountDesc)) {
                tv_desc.setText(String.format(mActivity.getString(R.string.open_recent_play_count), recentGameItem.playCountDesc));
            } else if (recentGameItem.totalTime < 60) {
                tv_desc.setText(String.format(mActivity.getString(R.string.open_recent_play_time_min), String.valueOf(recentGameItem.totalTime)));
            } else {
                String timeHour = String.format(Locale.getDefault(), "%.1f", recentGameItem.totalTime / 60f);
                tv_desc.setText(String.format(mActivity.getString(R.string.open_recent_play_time_hour), timeHour));
            }
        }
    }


    @Override
    public void dismiss() {
        // Reports a system dismissal after closing; when a button closed the dialog, reportClick
        // has already run, so this call does nothing.
        super.dismiss();
        reportClick(false, true);
    }

    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
        // no op
    }


    @Override
    public void show() {
        // Sends the exposure event after the parent shows the dialog. It carries the game package
        // and, when the runtime has one, the start source package and type.
        super.show();
        Map<String, String> map = new HashMap<>();
        map.put("package", mPkgName);
        if (null != GameRuntime.getInstance().getStartSource()) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(mActivity, "00584|068", map, false);
    }


    public void onConfirmClick() {
        // Opens the game center tab before the listener and the report run; the literal arguments
        // are passed straight to GameStartHelper.
        GameStartHelper.gotoMiniGameCenterTab(mActivity, "main", "com.vivo.hybrid", "exit_activation", "main");
        if (onConfirmListener != null) {
            onConfirmListener.onClick(null);
        }
        // Reported before dismiss, so the event records a confirm ("1") rather than the
        // system-dismiss value that dismiss would send.
        reportClick(true, false);
        dismiss();
    }

    public void onCancelClick() {
        if (onCancelListener != null) {
            onCancelListener.onClick(null);
        }
        // Reported before dismiss, so the event records a cancel ("0").
        reportClick(false, false);
        dismiss();
    }

    private void reportClick(boolean isConfirm, boolean isSystemDismiss) {
        if (reported) {
            return;
        }
        reported = true;
        Map<String, String> map = new HashMap<>();
        map.put("package", mPkgName);
        if (null != GameRuntime.getInstance().getStartSource()) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        // Confirm gives "1", system dismissal "2" and cancel "0"; isConfirm wins if both flags are
        // true.
        String btnName = isConfirm ? "1" : (isSystemDismiss ? "2" : "0");
        map.put("btn_name", btnName);
        GameReportHelper.reportSingle(mActivity, "00585|068", map, false);
    }

}
