/*
 * Shows a dialog that asks the user to turn on the quick-app switch before a launch can go ahead.
 * launchSwitchOpen packs the real launch intent and the serialized block info into extras and
 * starts this activity. onStart rebuilds that state and shows the dialog each time the activity
 * becomes visible. Confirm enables the switch and starts the packed intent; cancel, or leaving the
 * screen without choosing, reports the block as "quick_service_close". launchHandled tells onStop
 * which of these happened.
 */
package com.vivo.hybrid.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.DispatcherUtils.BlockInfo;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.view.QuickAppSwitchDialog;

public class QuickAppSwitchOpenActivity extends Activity {
    private static final String TAG = "SwitchOpenActivity";

    /**
     * Created once and reused across onStart calls.
     */
    private QuickAppSwitchDialog loadingDialog;
    private BlockInfo blockInfo;

    // 是否已处理，用于区别生命周期相应是对话框取消还是启动流程被拉起
    private boolean launchHandled = false;

    @Override
    protected void onStart() {
        super.onStart();
        // State is reset on every start so that values from an earlier showing do not carry over.
        launchHandled = false;
        blockInfo = null;
        String blockInfoJson = getIntent().getStringExtra("block_info");
        if (!TextUtils.isEmpty(blockInfoJson)) {
            blockInfo = BlockInfo.fromJson(blockInfoJson);
        }
        if (loadingDialog == null) {
            loadingDialog = new QuickAppSwitchDialog(this);
        }
        // A final copy for the listener, since onStop clears the field.
        final BlockInfo info = blockInfo;
        loadingDialog.setup(2, 3, new QuickAppSwitchDialog.DialogActionListener() {
            @Override
            public void onConfirm() {
                // Setting this first keeps onStop from sending a block report when finish stops
                // the activity.
                launchHandled = true;
                QuickAppSwitch.getInstance(QuickAppSwitchOpenActivity.this).setEnabled(true);
                Intent realIntent = (Intent) getIntent().getParcelableExtra("realIntent");
                if (realIntent != null) {
                    // setFlags replaces any existing flags, leaving only NEW_TASK.
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(realIntent);
                } else {
                    Logger.i(TAG, "start rpk intent is null");
                }
                finish();
            }

            @Override
            public void onCancel() {
                // Marked handled so the onStop that follows finish() does not report the same
                // block again.
                launchHandled = true;
                if (info != null) {
                    info.blockType = "quick_service_close";
                    DispatcherUtils.reportBlock(QuickAppSwitchOpenActivity.this, info, true);
                }
                finish();
            }
        });
        // Not cancelable, so the back key and outside touches do not dismiss it; only its actions
        // or onStop close it.
        loadingDialog.setCancelable(false);
        if (blockInfo != null) {
            loadingDialog.setSourceInfo(blockInfo.sourcePkg, blockInfo.sourceType, blockInfo.sourceChannel,
                    blockInfo.rpkPackage, String.valueOf(blockInfo.rpkVersionCode));
        } else {
            loadingDialog.resetSourceInfo();
        }
        loadingDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // This is reached unhandled only when the user left without choosing, for example by
        // switching away. That case is reported the same way as an explicit cancel.
        if (!launchHandled && blockInfo != null) {
            blockInfo.blockType = "quick_service_close";
            DispatcherUtils.reportBlock(this, blockInfo, true);
        }
        launchHandled = false;
        blockInfo = null;
        // Finishing here means the prompt does not reappear on return; a new launch must start the
        // activity again.
        finish();
    }

    /**
     * 判断启动时是否需要弹窗提示打开闪应用服务
     */
    public static boolean shouldShowSwitchDialog(StartUpOptions options) {
        // True only when the switch is off, the app is not installed, and the app ID is not the
        // one excluded below.
        boolean enable = QuickAppSwitch.getInstance(options.getContext()).isEnabled();
        Logger.i(TAG, "launch isQuickServiceOpen = " + enable);
        return !enable && !options.isInstalled()
                && !TextUtils.equals(options.getAppId(), "com.vivo.quickgamecenter");
    }

    public static void launchSwitchOpen(StartUpOptions options) {
        Logger.i(TAG, "launch needShowOpenSwitchDialog");
        // The real intent targets DispatcherActivity and carries the original request extras plus
        // the app, path and source.
        Intent intent = new Intent(options.getContext(), DispatcherActivity.class);

        if (options.getRequestExtras() != null) {
            intent.putExtras(options.getRequestExtras());
        }
        intent.putExtra("launchFrom", "launchFromOther");
        intent.putExtra("EXTRA_APP", options.getAppId());
        intent.putExtra("EXTRA_PATH", options.getPath());
        intent.putExtra("EXTRA_SOURCE", options.getRequest().toString());

        Intent openSwitch = new Intent(options.getContext(), QuickAppSwitchOpenActivity.class);
        openSwitch.putExtra("realIntent", intent);
        openSwitch.putExtra("source", "launch");
        // NEW_TASK lets startActivity work from a context that is not an activity.
        openSwitch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openSwitch.putExtra("block_info", options.getStatInfo().toJson());
        options.getContext().startActivity(openSwitch);
    }
}
