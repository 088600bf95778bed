/*
 * Applies server-configured blacklist rules to launches that do not come from quick apps or from
 * the host itself, and continues, blocks or asks the user. getBlackListType picks the control type
 * of the first matching config item. Type 0 blocks, type 1 goes to a reminder check and possibly a
 * dialog, and any other value passes. The dialog's answer can be remembered for the rest of the
 * day through a "day_choice" preference. It is also rate-limited by the time of the last click and
 * reported as statistics.
 */
package com.vivo.hybrid.main.blocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.filter.BlackItem;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.activity.QuickAppSwitchOpenActivity;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.dispatch.PendingDialog;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.dispatch.DispatcherUtils.BlockInfo;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.e.LaunchSource;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerBlackListBlocker extends BaseBlocker {
    private static final String TAG = "ServerBlackListBlocker";

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Relaunches are recognised by a boolean extra. Each listed case passes straight through
        // without checking the blacklist.
        if (options.isRpk()) {
            // 来自rpk的请求不拦截
            return false;
        } else if ("com.vivo.hybrid".equals(options.getRequest().getPackageName())) {
            // hybrid自身触发的不拦截
            return false;
        } else if (options.getExtras().getBoolean("isFromReLaunch")) {
            // relaunch触发的不拦截
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        BlockInfo blockInfo = options.getStatInfo();
        LaunchSource source = options.getRequest();
        int blackListType = getBlackListType(options);
        // Type 1 is the soft rule. It exempts the browser and SDK-style starts, and sends every
        // other launch to the daily reminder check before any dialog.
        if (blackListType == 1) {
            // 浏览器直接放过
            if ("com.vivo.browser".equals(options.getRequest().getPackageName())) {
                blockInfo.resultDesc = "start rpk from url && com.vivo.browser";
                return chain.resume(options);
            }

            // A non-Activity context with none of the recognised request type or inner start
            // channels is treated as an SDK start and passes. For example, a service context with
            // startChannel "inner_start_from_service" still goes on to the reminder check.
            if (!(options.getContext() instanceof Activity)) {
                String requestType = options.getExtras().getString("requestType");
                String startChannel = options.getParams().get("inner_start_channel");
                if (!"_quickapps".equals(requestType) &&
                        !"inner_start_from_activity".equals(startChannel) &&
                        !"inner_start_from_service".equals(startChannel)) {
                    blockInfo.resultDesc = "start rpk from SDK";
                    return chain.resume(options);
                }
            }
            return checkDialogReminder(chain, options);
        } else if (blackListType == 0) {
            Logger.info(TAG, "checkSourceValidity: black list limit: "
                    + source.getPackageName() + ", " + source.getType() + ", " + options.getAppId());
            ReportHelper2.reportSourceEvent(source.getPackageName(), source.getType(), options.getAppId());
            return chain.blockInCallback(options, "server_block");
        } else {
            blockInfo.resultDesc = "server configuration does not intercept";
            return chain.resume(options);
        }
    }

    /**
     * 返回第一个匹配的黑名单项的控制类型，无匹配时返回2
     */
    private int getBlackListType(StartUpOptions options) {
        List<BlackItem> blackList = ConfigManager2
                .getInstance(options.getContext()).getList("resources");
        // Config items are checked in list order, so the earliest matching item wins even when a
        // later item also matches.
        if (blackList != null && blackList.size() > 0) {
            for (BlackItem blackItem : blackList) {
                if (blackItem.matches(options.getContext(),
                        options.getRequest().getPackageName(), options.getRequest().getType(),
                        options.getRequest().getParams().get("channel"),
                        options.getAppId())) {
                    return blackItem.controlType;
                }
            }
        }
        return 2;
    }

    /**
     * Uses day-of-year only, so a choice stored on day 45 of one year would also match day 45 of
     * the next year.
     */
    private int checkDialogReminder(LaunchChain chain, StartUpOptions options) {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastDayChoice = getLastDialogChoice(options.getContext(), currentDay);
        // 200 means no choice is stored for today. Any other value is the which code saved when
        // the box was ticked. BUTTON_POSITIVE (-1) passes silently, and every other stored value
        // blocks.
        if (lastDayChoice != 200) {
            Logger.debug(TAG, "intercept dialog no more reminders today " + lastDayChoice);
            if (lastDayChoice == DialogInterface.BUTTON_POSITIVE) {
                options.getStatInfo().resultDesc = "intercept dialog no more reminders today pass";
                return chain.skipInCallback(options);
            } else {
                return chain.blockInCallback(options, "server_block_dialog_never_notify");
            }
        } else {
            // 是否显示流转对话框
            if (QuickAppSwitchOpenActivity.shouldShowSwitchDialog(options)) {
                QuickAppSwitchOpenActivity.launchSwitchOpen(options);
                return chain.endInCallback(options, "show_quick_service_activity");
            } else {
                return showInterceptDialog(chain, options);
            }
        }
    }

    /**
     * 设置系统栏透明
     *
     * @param activity
     */
    public static void setTransparentSystemBars(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // This flag is needed for the window to draw its own system bar backgrounds, which lets
        // the transparent colors below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The layout flags extend content behind the status and navigation bars, so the dialog
        // host shows no opaque bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private int showInterceptDialog(LaunchChain chain, StartUpOptions options) {
        // Only one blacklist dialog may be open at a time. A second launch during that time is
        // blocked rather than queued.
        if (PendingDialog.isDialogShowing("server_black_list")) {
            Logger.debug(TAG, "dialog already exists");
            return chain.blockInCallback(options, "server_block_dialog_exitst");
        }

        Context context = options.getContext();
        long lastInterceptDialogClickTime = AppPrefs.getInterDiaClick(context);
        // add dialog click limite
        if (System.currentTimeMillis() - lastInterceptDialogClickTime < 5000) {
            Logger.debug(TAG, "intercept dialog show too often");
            return chain.blockInCallback(options, "server_block_dialog_frequency_limit");
        }

        AppItem appItem = AppManager.getInstance().getAppItem(options.getAppId());
        String title;
        String message;
        // A known app with a non-empty initial title gets named in both the title and the message.
        // Otherwise the generic strings are used.
        if (appItem != null && !TextUtils.isEmpty(appItem.getInitialTitle())) {
            title = context.getString(R.string.quick_app_start_dlg_title, appItem.getInitialTitle());
            message = context.getString(R.string.quick_app_start_dlg_msg, appItem.getInitialTitle());
        } else {
            title = context.getString(R.string.quick_app_start_dlg_title_2);
            message = context.getString(R.string.quick_app_start_dlg_msg_2);
        }

        // The dialog is built only when PendingDialog supplies its display context. Its result
        // comes back through onDialogButtonClick, so the value returned now is only onCallback or
        // a block result.
        PendingDialog dialog = new PendingDialog(options, "server_black_list", dialogContext -> {
            return createInterceptDialog(title, message, options, chain, context, dialogContext);
        });

        boolean show = dialog.show();
        if (!show) {
            return chain.blockInCallback(options, "server_block_dialog_add_failed");
        } else {
            return chain.onCallback(options);
        }
    }

    private Dialog createInterceptDialog(String title, String message, StartUpOptions options,
                                         LaunchChain chain, Context context, Context dialogContext) {
        // A null return signals that no dialog can be built without an Activity host.
        if (!(dialogContext instanceof Activity)) {
            Logger.error(TAG, "need an activity to show dialog");
            return null;
        }

        setTransparentSystemBars((Activity) dialogContext);

        VAlertDialogBuilder builder = new VAlertDialogBuilder(
                dialogContext, R.style.Custom_Vigour_VDialog_Alert_Mark)
                .setTitle(title)
                .setVigourMessageFirst(message)
                .setVigourDescriptionMessage(R.string.quick_app_start_dlg_tips)
                .setCancelable(false)
                .setVigourCheckBoxMessage(R.string.quick_app_start_dlg_checkable);
        // Captured here so that the click handler can read the "don't remind again" state when a
        // button is pressed.
        VCheckBox checkBox = (VCheckBox) builder.getVigourCheckBox();

        DialogInterface.OnClickListener listener = (dialogInterface, which) -> onDialogButtonClick(
                checkBox, options, chain, dialogInterface, which);

        builder.setPositiveButton(R.string.open_msg, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setOnKeyListener((dialogInterface, keyCode, keyEvent) ->
                        onDialogKey(listener, dialogInterface, keyCode, keyEvent))
                .setOnDialogShowListener(dialogInterface -> onDialogShow(options, dialogInterface));
        builder.getFirstMessageTextView().setTextColor(dialogContext.getResources()
                .getColor(R.color.torviria_dialog_message_text_color));
        VAlertDialog dialog = builder.create();

        // On a DispatcherActivity host, a dialog still showing when the host is destroyed is
        // closed and the dispatcher is finished.
        if (dialogContext instanceof DispatcherActivity) {
            ((DispatcherActivity) dialogContext).registerCallback(new DispatcherActivity.LifecycleCallback() {
                @Override
                public void onDestroy() {
                    if (PendingDialog.isDialogShowing("server_black_list")) {
                        PendingDialog.dismissDialog("server_black_list");
                        DispatcherActivity.finishDispatcher(context);
                    }
                }

                @Override
                public void onStop() {

                }
            });
        }
        return dialog;
    }

    private void onDialogButtonClick(VCheckBox checkBox, StartUpOptions options, LaunchChain chain,
                                     DialogInterface dialog, int which) {
        boolean isChecked = checkBox.isChecked();
        // A ticked box stores "day_which". For example, positive on day 45 is stored as "45_-1",
        // which getLastDialogChoice reads back on the same day to skip the dialog.
        if (isChecked) {
            Logger.warn(TAG, "intercept dialog isChecked");
            AppPrefs.setInterDiaDay(options.getContext(), Calendar.getInstance()
                    .get(Calendar.DAY_OF_YEAR)
                    + "_" + which);
        }
        // Recorded on every click, ticked or not. This feeds the 5000 ms limit in
        // showInterceptDialog.
        AppPrefs.setInterDiaClick(options.getContext(), System.currentTimeMillis());
        if (which == DialogInterface.BUTTON_POSITIVE) {
            options.getStatInfo().resultDesc = "external open rpk dialog confirm";
            chain.skipInCallback(options);
        } else {
            Logger.warn(TAG, "Intercept by dialog");
            chain.blockInCallback(options, "server_block_dialog");
        }
        reportDialogResult(options, which, isChecked);
    }

    private static boolean onDialogKey(DialogInterface.OnClickListener listener,
                                       DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Back on key-down is passed to the click listener with the key code as which. That
            // code is not BUTTON_POSITIVE, so it blocks the launch. If the box is ticked, it is
            // stored as the day's choice, which then blocks later launches that day.
            listener.onClick(dialogInterface, keyCode);
            // Returning true consumes the event, so the back key gets no default handling.
            return true;
        }
        return false;
    }

    private void onDialogShow(StartUpOptions options, DialogInterface dialog) {
        reportDialogShown(options);
    }

    private static int getLastDialogChoice(Context context, int currentDay) {
        String lastDayChoice = AppPrefs.getInterDiaDay(context);
        if (!TextUtils.isEmpty(lastDayChoice)) {
            String[] params = lastDayChoice.split("_");
            // The stored text needs at least two parts. Missing, malformed or unparseable values,
            // or a value from another day, all fall back to 200.
            if (params.length > 1) {
                try {
                    int day = Integer.parseInt(params[0]);
                    if (currentDay == day) {
                        return Integer.parseInt(params[1]);
                    }
                } catch (NumberFormatException exception) {
                    Logger.warn(TAG, "get last dialog checkbox fail", exception);
                }
            }
        }
        return 200;
    }

    public void reportDialogResult(StartUpOptions options, int which, boolean isChecked) {
        Map<String, String> stats = new HashMap<>();
        // Positive maps to 1, and every other which value maps to 2, including the back key path.
        stats.put("button_type", String.valueOf((which == DialogInterface.BUTTON_POSITIVE) ? 1 : 2));
        // 应用来源
        stats.put("source", options.getRequest().getPackageName());
        // 应用包名
        stats.put("rpk_package", options.getAppId());
        // 不再提醒
        stats.put("never_notify", isChecked ? "1" : "2");
        // Reported under a fixed event id. reportDialogShown uses a separate id for show events.
        StatisticsReporter.reportTrace(options.getContext(), 1,
                "050|001|01|022", stats, true);
    }

    /**
     * 上报弹框展现
     */
    public void reportDialogShown(StartUpOptions options) {
        // Called from the dialog's show listener, once each time the dialog is displayed.
        Map<String, String> stats = new HashMap<>();
        // 应用来源
        stats.put("source", options.getRequest().getPackageName());
        // 应用包名
        stats.put("rpk_package", options.getAppId());
        StatisticsReporter.reportTrace(options.getContext(), 1,
                "050|001|02|022", stats, true);
    }
}
