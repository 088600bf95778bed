/*
 * Shows the dialog that offers other games when a player quits. It picks a weak layout (horizontal
 * list) or a strong layout (four-column grid) from config.exitLandStrategy. The confirm button
 * either opens the installed game center, starts an APK download whose callback keeps rewriting
 * the button label, or jumps to the game center. The cancel button, the back key and showing the
 * dialog each send a report. The report fields share installed, backStatus and the pop type.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.FastScrollbar;
import com.torviria.widget.scrollbar.FastScrollbarBuilder;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.download.GameCenterDownloadManager;
import com.vivo.hybrid.game.download.GameCenterDownloadManager.DownloadCallback;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.distribute.recommend.GameRecommendConfig;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.ClickDebouncer;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.logging.LogUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitDistributeDialog extends AbstractGameOsDialog {
    private GameDistributeConfig config;
    private GameRecommendConfig recommendConfig;
    private RecyclerView gamesList;
    private String logTag = "GameQuiteDistributeDialog";
    private GameOsButton cancelButton;
    private GameOsButton confirmButton;
    private int dialogType;
    private boolean installed;
    /**
     * The status value sent as back_status on exit; the download callback moves it between 0 and
     * 3.
     */
    private int backStatus = 0;
    /**
     * Set by statuses 501 and 503 so that the next "1" status keeps the continue label instead of
     * resetting it to 0%.
     */
    private boolean downloadPaused;

    /**
     * The highest progress shown so far; statuses 5, 6, 4, 999 reset it to 0 so a new download can
     * count up from the start.
     */
    private int lastProgress;
    /**
     * Runs GameCenterDownloadManager events on the confirm button: each status may replace its
     * label, toggle whether it can be clicked and update the report state. An empty text leaves
     * the label unchanged.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStatus(String status) {
            LogUtils.logInfo(logTag, " downloadStatus =  " + status);
            String text = "";
            switch (status) {
                case "2":
                    text = getContext().getResources().getString(R.string.game_distribute_download_apk_installing);
                    backStatus = 2;
                    break;
                // Statuses 5 and 6 go back to the download offer: the size is divided by 1024 to
                // fill the placeholder, and the button can be tapped again.
                case "5":
                case "6":
                    text = String.format(getContext().getResources().getString(R.string.game_distribute_download_apk), config.apk.size / 1024f);
                    confirmButton.setClickable(true);
                    lastProgress = 0;
                    backStatus = 0;
                    break;
                // Status 4 checks the install again, so a later confirm tap opens the game center
                // instead of downloading, and sends its own report.
                case "4":
                    installed = GameStartHelper.isApkGameCenterInstalled(mActivity);
                    text = getContext().getResources().getString(R.string.game_distribute_go_to_apk);
                    confirmButton.setClickable(true);
                    lastProgress = 0;
                    backStatus = 3;
                    GameReportHelper.reportSingle(mActivity, "00257|068", buildReportParams(), false);
                    break;
                // Status 999 picks the label from a fresh install check but leaves backStatus
                // unchanged.
                case "999":
                    installed = GameStartHelper.isApkGameCenterInstalled(mActivity);
                    confirmButton.setClickable(true);
                    lastProgress = 0;
                    text = getContext().getResources().getString(installed ? R.string.game_distribute_go_to_apk : R.string.game_distribute_download_apk);
                    text = installed ? text : String.format(text, config.apk.size / 1024f);
                    break;
                case "501":
                    downloadPaused = true;
                    confirmButton.setClickable(true);
                    text = getContext().getResources().getString(R.string.dlg_btn_continue);
                    break;
                case "503":
                    downloadPaused = true;
                    break;
                // Status 11 shows 100% and locks the button until another status unlocks it.
                case "11":
                    confirmButton.setClickable(false);
                    text = getContext().getResources().getString(R.string.game_distribute_download_apk_ing, (Object) 100) + "%";
                    GameReportHelper.reportSingle(mActivity, "00256|068", buildReportParams(), false);
                    break;
                // After a pause the label keeps "continue" until the next higher progress arrives,
                // because lastProgress is not reset here.
                case "1":
                    if (!downloadPaused) text = getContext().getResources().getString(R.string.game_distribute_download_apk_ing, 0) + "%";
                    downloadPaused = false;
                    confirmButton.setClickable(true);
                    backStatus = 1;
                    break;
            }
            if (!TextUtils.isEmpty(text)) confirmButton.setText(text);
        }

        @Override
        public void onProgress(int progress) {
            // Drops progress that is not higher than the last value. Example: 40 followed by 35
            // leaves 40% on screen.
            if (progress <= lastProgress) return;
            String text = getContext().getResources().getString(R.string.game_distribute_download_apk_ing, progress) + "%";
            confirmButton.setText(text);
            confirmButton.setClickable(true);
            lastProgress = progress;
        }
    };

    public QuitDistributeDialog(Activity activity, GameDistributeConfig config, GameRecommendConfig recommendConfig) {
        super(activity, "");
        this.config = config;
        this.recommendConfig = recommendConfig;
        mActivity = activity;
        // Both values are read once here; getLayoutResId and initView use dialogType, and later
        // download statuses may update installed.
        dialogType = resolveDialogType();
        installed = GameStartHelper.isApkGameCenterInstalled(mActivity);
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(getLayoutResId(), null);
    }

    /**
     * resolveDialogType only returns 2 or 3, so the default branch is a fallback that always uses
     * the weak portrait layout.
     */
    private int getLayoutResId() {
        switch (dialogType) {
            case 2:
                return mIsLand ? R.layout.game_weak_distribute_dialog_land : R.layout.game_weak_distribute_dialog;
            case 3:
                return mIsLand ? R.layout.game_strong_distribute_dialog_land : R.layout.game_strong_distribute_dialog;
            default:
                return R.layout.game_weak_distribute_dialog;
        }
    }

    @Override
    protected void initView() {
        gamesList = mView.findViewById(R.id.distribute_games_list);
        cancelButton = mView.findViewById(R.id.quit_distribute_cancel);
        confirmButton = mView.findViewById(R.id.quit_distribute_confirm);

        // The not-installed text has a format placeholder that is filled with the APK size divided
        // by 1024.
        String cmText = getContext().getResources().getString(installed ? R.string.game_distribute_go_to_apk : R.string.game_distribute_download_apk);
        cmText = installed ? cmText : String.format(cmText, config.apk.size / 1024f);// 该字符串有拼接占位符，需要替换
        confirmButton.setText(cmText);
        cancelButton.setText(getContext().getResources().getString(installed ? R.string.banner_dlg_shortcut_quit : R.string.game_distribute_download_apk_reject));

        // A cancel tap reports back_type 0, closes the dialog and ends the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportButtonClick(true);
                reportExit(true);
                dismiss();
                mActivity.finish();
            }
        });
        // The debouncer wraps the handler to limit repeated taps; the click report is sent on
        // every path after the action.
        confirmButton.setOnClickListener(new ClickDebouncer(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installed) {
                    GameStartHelper.gotoMiniGameCenterUri(getContext(), "main", "com.vivo.hybrid", "back_pop");
                    dismiss();
                } else {
                    // When this check passes, the download stays inside the dialog and the
                    // callback drives the label. Otherwise the code jumps to the game center using
                    // the first recommended game. That jump relies on QuitDistributeHelper showing
                    // the dialog only when recommendConfig holds at least one game.
                    if (GameStartHelper.isApkGameCenterUpToDate(getContext())) {
                        GameCenterDownloadManager.getInstance().startDownload(mActivity, config.apk, downloadCallback);
                    } else {
                        GameStartHelper.jumpToGameCenter(mActivity, "com.vivo.hybrid", "com.vivo.minigamecenter", recommendConfig.games.get(0).channelInfo, recommendConfig.token, true, getPopType());
                        dismiss();
                    }
                    // Locks the button until a download status or progress event unlocks it.
                    confirmButton.setClickable(false);
                }
                reportButtonClick(false);
            }
        }));

        FontSizeUtils.limitFontSize(mActivity, cancelButton.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, confirmButton.getButtonTextView(), 3);

        switch (dialogType) {
            case 2:
                gamesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                gamesList.addItemDecoration(new DistributeLinearDecoration());
                gamesList.setAdapter(new GameDistributeAdapter(config, installed));

                TextView weakTitle = mView.findViewById(R.id.font_75s_title);
                TextView content = mView.findViewById(R.id.tv_distribute_content);
                content.setText(Html.fromHtml(mActivity.getString(R.string.game_distribute_dialog_msg)));

                if (!installed) {
                    weakTitle.setText(getContext().getResources().getString(R.string.game_distribute_dialog_title_update));
                }

                FontSizeUtils.limitFontSize(mActivity, weakTitle, 3);
                FontSizeUtils.limitFontSize(mActivity, content, 3);
                break;
            case 3:
                // The span count of 4 must match the column count fixed in
                // DistributeGridDecoration, or the gaps would not line up.
                gamesList.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
                gamesList.addItemDecoration(new DistributeGridDecoration());
                gamesList.setAdapter(new GameDistributeAdapter(config, installed));

                TextView strongTitle = mView.findViewById(R.id.font_75s_title);
                FontSizeUtils.limitFontSize(mActivity, strongTitle, 3);

                if (!installed) {
                    strongTitle.setText(getContext().getResources().getString(R.string.game_distribute_dialog_title_update_strong));
                }

                setupNestedScroll(mView);

                //平板横屏时固定列表区域高度
                final View viewGameDistribute = mView.findViewById(R.id.nestedScrollLayout);
                // Only on tablets in landscape is the scroll area set to a fixed dp_320 height;
                // elsewhere the layout decides the height.
                if (viewGameDistribute != null && GameScreenUtils.isPad()) {
                    boolean isLandScape = GameRuntime.getInstance().isLand();
                    if (isLandScape) {
                        ViewGroup.LayoutParams layoutParams = viewGameDistribute.getLayoutParams();
                        layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.dp_320);
                        viewGameDistribute.setLayoutParams(layoutParams);
                    }
                }
                break;
        }
    }

    /**
     * Links the fast scrollbar to the nested scroll layout's offset so the thumb follows its
     * scrolling; the other listener callbacks do nothing.
     */
    private void setupNestedScroll(View decorView) {
        FastScrollbar fastScrollbar = new FastScrollbarBuilder(gamesList).setThumbInsets(0, 0, 0, 0).build();
        NestedScrollLayout nestedScrollLayout = decorView.findViewById(R.id.nestedScrollLayout);
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollOffset(float v) {
                fastScrollbar.onContentScrolled(v);
            }

            @Override
            public void onNestedScrolled(View view, int i, int i1, int i2, int i3) {

            }

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onScrollCancel() {

            }
        });
    }

    /**
     * Reports an exit. The cancel flag tells the cancel button (true) apart from the back key
     * (false), and backStatus records how far any download has got.
     */
    private void reportExit(boolean cancel) {
        HashMap<String, String> params = buildReportParams();
        params.put("pop_stauts", installed ? "0" : "1");//弹窗状态，0跳转按钮，1下载按钮
        params.put("back_type", !cancel ? "1" : "0"); // 0退出按钮 1返回键
        params.put("back_status", "" + backStatus); // 下载状态 0初始化1下载中2安装中3下载安装完成
        GameReportHelper.reportSingle(mActivity, "00258|068", params, false);
    }

    /**
     * Reports a button tap; btn_name tells whether the dialog offered the go-to button or the
     * download button.
     */
    private void reportButtonClick(boolean cancel) {
        HashMap<String, String> params = buildReportParams();
        params.put("btn_name", installed ? "0" : "1");
        params.put("btn_position", !cancel ? "1" : "0"); // 0取消按钮，1确认按钮
        GameReportHelper.reportSingle(mActivity, "00255|068", params, false);
    }

    /**
     * Shared report fields; a null start source turns into empty source_pkg and source_type.
     */
    private HashMap<String, String> buildReportParams() {
        Source source = GameRuntime.getInstance().getStartSource();

        HashMap<String, String> params = new HashMap<>();
        params.put("pop_type", getPopType());
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        params.put("source_type", source != null ? source.getType() : "");
        return params;
    }

    private String getPopType() {
        return config.exitLandStrategy == 2 ? "1" : "0"; // 0强弹，1弱弹
    }

    /**
     * The back key reports an exit and finishes the activity as well as closing the dialog;
     * QuitDistributeHelper also calls this to handle a second back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportExit(false);
        mActivity.finish();
    }

    @Override
    public void show() {
        // The window is not focusable while it is added and takes focus again just after. This
        // keeps the dialog from taking focus when it first appears, a common way to keep the
        // activity's system-bar state; buttons and the back key still work once the flag is
        // cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        HashMap<String, String> params = buildReportParams();
        params.put("pop_stauts", installed ? "0" : "1");

        JSONArray array = new JSONArray();
        try {
            // An empty game list returns here and skips the exposure report entirely.
            if (ListUtils.isEmpty(config.rpkGames)) return;
            for (GameDistributeConfig.QuickGameInfo item : config.rpkGames) {
                JSONObject object = new JSONObject();
                object.put("rec_package", item.pkgName); // 包名
                // indexOf gives the first match, so a repeated item reports its first position.
                object.put("position", config.rpkGames.indexOf(item)); // 位置
                object.put("gameps", item.gameps);
                array.put(object);
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, " show error ", e);
        }
        params.put("game_array", array.toString());
        GameReportHelper.reportSingle(mActivity, "00254|068", params, false); // 弹窗曝光
    }

    // 策略2使用弱弹，其余使用强弹
    private int resolveDialogType() {
        // The result chooses both the layout resource and the list setup in initView.
        return config.exitLandStrategy == 2 ? 2 : 3;
    }
}
