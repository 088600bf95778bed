/*
 * Shows a thumbs-up/thumbs-down rating dialog for the running game, wires its buttons and dismiss
 * events, and reports analytics events for the display, each tap and each back press. Either
 * button sets hasRating, and the back-press and auto-dismiss handlers check it, so only closes
 * without a rating add to the skip count. The count persists in the MMKV store: three or more
 * consecutive unrated closes record a timestamp under "forbidden_rating_time", and any rating
 * clears both values. Listeners are set before show(), because TopRatingDialog.initView reads them
 * from its fields when it binds the buttons.
 */
package com.vivo.hybrid.game.runtime.rating;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class GameRatingPresenter {

    /**
     * MMKV key for the number of consecutive dialogs closed without a rating, either by back press
     * or by the auto-dismiss timer.
     */
    private static final String NO_RATING_TIMES = "no_rating_times";

    private final AppInfo mAppInfo;
    private final GameRatingManager.RatingCallback mRatingCallback;
    private TopRatingDialog mRatingDialog;
    private String mPkgName;
    private Activity mActivity;

    /**
     * Set by either button for the current dialog, so a later back press or timeout in the same
     * dialog neither counts as unrated nor reports.
     */
    private boolean hasRating;

    /**
     * Package id, app info and activity are read once from the GameRuntime singleton here, not
     * again on each showRatingDlg call.
     */
    public GameRatingPresenter(GameRatingManager.RatingCallback ratingCallback) {
        mAppInfo = GameRuntime.getInstance().getAppInfo();
        mRatingCallback = ratingCallback;
        mPkgName = GameRuntime.getInstance().getAppId();
        mActivity = GameRuntime.getInstance().getActivity();
    }

    /**
     * Returns false and keeps the current dialog if one is still showing; otherwise it builds a
     * fresh dialog, clears hasRating and returns true.
     */
    public boolean showRatingDlg() {
        if (mRatingDialog != null && mRatingDialog.isShowing()) {
            return false;
        }
        hasRating = false;
        mRatingDialog = new TopRatingDialog(mActivity, mAppInfo.getDeviceOrientation());
        mRatingDialog.setOnDownListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetNoRatingTimes();
                hasRating = true;
                if (mRatingDialog != null) {
                    onReportRate(false);
                }

                Map<String, String> map = new HashMap<>();
                map.put("package", mPkgName);
                map.put("btn_name", mActivity.getResources().getString(R.string.rating_dislike));
                // Both buttons report under the same event id, so btn_position tells them apart:
                // "0" for down, "1" for up.
                map.put("btn_position", "0");
                GameReportHelper.reportSingle(mActivity, "00151|068", map, false);
            }
        });
        mRatingDialog.setOnUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetNoRatingTimes();
                hasRating = true;
                if (mRatingDialog != null) {
                    onReportRate(true);
                }

                Map<String, String> map = new HashMap<>();
                map.put("package", mPkgName);
                map.put("btn_name", mActivity.getResources().getString(R.string.rating_like));
                map.put("btn_position", "1");
                GameReportHelper.reportSingle(mActivity, "00151|068", map, false);
            }
        });
        mRatingDialog.setOnBackPressedListener(new TopRatingDialog.OnDialogListener() {
            @Override
            public void onBackPressed() {
                // A back press after a tap adds no count, shows no toast and sends no event.
                if (hasRating) {
                    return;
                }
                addNoRatingTimes();

                // The toast appears only while neither flag is set; the next line sets
                // "game_has_rating_back", so it shows at most once per stored state.
                if (!MMKVUtils.getTopRatingDialogShowMMKV().getBoolean("game_has_rating_back", false)
                        && !MMKVUtils.getTopRatingDialogShowMMKV().getBoolean("game_has_rating", false)) {
                    ToastUtils.makeToast(mActivity, mActivity.getString(R.string.evaluated_in_review_future), Toast.LENGTH_SHORT).show();
                }
                MMKVUtils.getTopRatingDialogShowMMKV().putBoolean("game_has_rating_back", true);

                Map<String, String> map = new HashMap<>();
                map.put("package", mPkgName);
                GameReportHelper.reportSingle(mActivity, "00153|068", map, false);
            }

            @Override
            public void onDismissDelay() {
                //弹窗自动消失且未评价时继续计数
                if (hasRating) {
                    return;
                }
                addNoRatingTimes();
            }
        });
        mRatingDialog.show();
        // The 5000 ms timer ends in onDismissDelay, so an ignored dialog counts as unrated.
        mRatingDialog.dismissDelay(TopRatingDialog.DISMISS_DELAY_NO_RATING);

        Map<String, String> map = new HashMap<>();
        map.put("package", mPkgName);
        GameReportHelper.reportSingle(mActivity, "00150|068", map, false);
        return true;
    }

    /**
     * When logged in, the result animation runs at once and the callback gets no ReportCallback.
     * Otherwise the callback gets one that animates on login success and closes the dialog on
     * login failure.
     */
    private void onReportRate(final boolean isUp) {
        if (GameAccountManager2.getInstance(mActivity).isLogin()) {
            mRatingDialog.startRateAnim(isUp);
            mRatingCallback.onRate(isUp, null);
        } else {
            // Stops the 5-second timer so the dialog stays open while the login step runs.
            mRatingDialog.cancelAutoDismiss();
            mRatingCallback.onRate(isUp, new GameRatingManager.ReportCallback() {
                @Override
                public void onLoginSuccess() {
                    if (mRatingDialog != null) {
                        mRatingDialog.startRateAnim(isUp);
                    }
                }

                @Override
                public void onLoginFail() {
                    if (mRatingDialog != null) {
                        mRatingDialog.dismissDlg();
                    }
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * Reads the count, adds one and stores it. At 3 or more it stamps the current time, e.g. a
     * stored 2 becomes 3 and is stamped, and a stored 5 becomes 6 and the stamp is written again.
     */
    private void addNoRatingTimes() {
        int times = MMKVUtils.getTopRatingDialogShowMMKV().getInt(NO_RATING_TIMES, 0) + 1;
        MMKVUtils.getTopRatingDialogShowMMKV().putInt(NO_RATING_TIMES, times);
        if (times >= 3) {
            MMKVUtils.getTopRatingDialogShowMMKV().putLong("forbidden_rating_time", System.currentTimeMillis());
        }
    }

    /**
     * Zeroes the skip count and the "forbidden_rating_time" key.
     */
    private void resetNoRatingTimes() {
        MMKVUtils.getTopRatingDialogShowMMKV().putInt(NO_RATING_TIMES, 0);
        MMKVUtils.getTopRatingDialogShowMMKV().putInt("forbidden_rating_time", 0);
    }
}
