/*
 * Decides whether a quick app launched from another quick app, through a url or iframe request,
 * needs the user's consent, and then continues, blocks or shows a confirm dialog on the launch
 * chain. shouldIntercept filters requests by source type and sign token, and doIntercept applies
 * router rules in order: return to the last source, forbidden list, dialog policy. The dialog is
 * built lazily through a PendingDialog. Its click, cancel and lifecycle callbacks resolve the
 * chain later. Static sReason carries the latest close reason from those callbacks to the dismiss
 * report.
 */
package com.vivo.hybrid.main.blocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.activity.QuickAppSwitchOpenActivity;
import com.vivo.hybrid.main.dispatch.PendingDialog;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.dispatch.DispatcherUtils.BlockInfo;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.processor.signtoken.SignTokenSettingUtils;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RouterPolicy;

public class RpkSourceBlocker extends BaseBlocker {
    private static final String TAG = "RpkSourceBlocker";

    /**
     * Shared by every dialog instance. It is cleared before each dialog is built, set by click,
     * cancel and activity-stop handling, and read once in onDialogDismissed.
     */
    private static String sReason = "";

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        // Only requests that come from a quick app are considered here. Any other request passes
        // to the next blocker.
        if (!options.isRpk()) {
            return false;
        } else {
            // 有签名并且在白名单内直接放过
            String sourceType = options.getRequest().getType();
            if ("url".equals(sourceType) || "iframe".equals(sourceType)) {
                // The iframe gate reads a config flag that defaults to true. When the flag is off,
                // an iframe source is not intercepted at all.
                if (TextUtils.equals("iframe", sourceType) && !isIframeRpkSourceEnabled(options)) {
                    // iframe源不允许打开rpk
                    return false;
                }
                MMKVUtils.putInt(options.getContext(), "map_hybrid_common", "exit_way", 9);
                SignToken signToken = options.getSignToken();
                // Intercepts unless all three hold: a sign token exists, it passed its check, and
                // its source id is in the whitelist. For example, a null token or a failed check
                // always intercepts.
                return signToken == null || !signToken.isCheckPassed()
                    || !SignTokenSettingUtils.isInWhiteList(options.getContext(), signToken.getCheckSourceId());
            }
        }
        return false;
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        Context context = options.getContext();
        String appId = options.getAppId();
        LaunchSource source = options.getRequest();
        String sourcePkg = source.getPackageName();
        String stChannel = source.getExtras().get("quick_app_st_channel");
        String sourceType = options.getRequest().getType();
        String channel = options.getRequest().getParams().get("channel");
        final BlockInfo blockInfo = options.getStatInfo();
        // Stored per source package. If it equals the target app id, the user is navigating back
        // to the quick app that opened the source, so no prompt is needed.
        String lastRpkSource = AppPrefs.getLastRpkSource(options.getContext(), sourcePkg);
        // 返回来源应用时不显示对话框, 直接走下个拦截器
        if (appId.equals(lastRpkSource)) {
            Logger.debug(TAG, "go back to source pkg");
            blockInfo.resultDesc = "open rpk,go back to source pkg";
            ReportHelper2.reportRouterResult(sourcePkg, appId, sourceType, channel, stChannel,
                "3",
                true,
                "do not display dialog",
                lastRpkSource);
            return chain.resume(options);
        }

        // The checks run in order: the forbidden list blocks at once, then the dialog policy
        // decides, and otherwise the chain resumes with only a report.
        RouterPolicy routerProvider = (RouterPolicy) ProviderManager.getDefault().getProvider("routerManageProvider");
        //判断当前Rpk source和接收端是否在router的禁止列表中
        if (routerProvider.isRpkForbidden(context, sourcePkg, appId)) {
            Logger.debug(TAG, "Fail to launch rpk:" + appId + " match router forbidden list");
            ReportHelper2.reportRouterResult(sourcePkg, appId, sourceType, channel,
                stChannel, "3", false, "match router forbidden list", lastRpkSource);
            blockInfo.resultDesc = "open rpk by rpk&url";
            return chain.blockInCallback(options, "router_rpk_forbidden_list");
        } else if (routerProvider.shouldShowRpkDialog(context, sourcePkg, appId)) {
            // The switch activity takes over the prompt. The chain ends here, and this blocker
            // shows no dialog.
            if (QuickAppSwitchOpenActivity.shouldShowSwitchDialog(options)) {
                QuickAppSwitchOpenActivity.launchSwitchOpen(options);
                return chain.endInCallback(options, "show_quick_service_activity");
            }
            // 显示一个打开快应用源的对话框
            Logger.debug(TAG, "show open rpk:" + appId + " dailog");
            // The listener receives the user's answer later. The value returned now comes from
            // showRpkConfirmDialog, which is onCallback on success or a block result.
            return showRpkConfirmDialog(chain, options, lastRpkSource, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the dialog closes after a button press, so that the dismiss
                    // report sends "dialog click" rather than an empty reason.
                    setReason("dialog click");
                    boolean res = true;
                    // Any button other than positive (here the cancel button) counts as a denial
                    // and blocks the launch.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        blockInfo.resultDesc = "router rpk dialog confirm";
                        chain.skipInCallback(options);
                    } else {
                        res = false;
                        Logger.debug(TAG, "Fail to open rpk: " + appId + ", user denied");
                        blockInfo.resultDesc = "open rpk by rpk&url";
                        chain.blockInCallback(options, "router_rpk_block_dialog");
                    }
                    ReportHelper2.reportRouterButton(sourcePkg, appId, false, res,
                        "3");
                    ReportHelper2.reportRouterResult(sourcePkg, appId, sourceType, channel,
                        stChannel, "3", res, res ? "dialog confirm" : "dialog user denied",
                        lastRpkSource);
                }
            });
        } else {
            ReportHelper2.reportRouterResult(sourcePkg, options.getAppId(), sourceType, channel, stChannel,
                "3", true, "do not display dialog", lastRpkSource);
            // 不显示对话框直接走下个拦截器
            return chain.resume(options);
        }
    }

    /**
     * Returns the chain result to report right away. The real decision arrives asynchronously
     * through listener or onDialogCanceled.
     */
    private static int showRpkConfirmDialog(LaunchChain chain, StartUpOptions options, String lastRpkSource,
        final DialogInterface.OnClickListener listener) {
        Context context = options.getContext();
        final String sourcePkg = options.getRequest().getPackageName();
        final String appId = options.getAppId();
        final BlockInfo blockInfo = options.getStatInfo();
        String stChannel = options.getRequest().getExtras().get("quick_app_st_channel");
        final String sourceType = options.getRequest().getType();
        final String channel = options.getRequest().getParams().get("channel");

        //判断当前来源应用是否频繁弹框
        if (!RouterUtils.canShowRoutingDialog(context, sourcePkg, true)) {
            ReportHelper2.reportRouterResult(sourcePkg, appId, sourceType, channel,
                stChannel, "3", false, "dialog show frequency limit", lastRpkSource);
            Logger.debug(TAG, "too many dialogs");
            blockInfo.resultDesc = "open rpk by rpk&url";
            return chain.blockInCallback(options, "router_rpk_dialog_frequency_limit");
        }

        // 判断当前打开的源应用缓存是否存在
        PackageCache cacheManager = PackageCache.getInstance(context);
        BaseAppInfo sourceAppInfo = null;
        // The source name is required for the title. A source that is not in the package cache, or
        // whose info cannot be read, blocks with the no-cache reason.
        if (cacheManager.isInstalled(sourcePkg)) {
            sourceAppInfo = cacheManager.getCachedPackage(sourcePkg).readAppInfo();
        }
        if (sourceAppInfo == null) {
            Logger.debug(TAG, "current rpk cache is null");
            blockInfo.resultDesc = "open rpk by rpk&url";
            return chain.blockInCallback(options, "router_rpk_no_cache");
        }
        // Resets the reason left over from an earlier dialog, so a stale reason does not reach
        // this dialog's dismiss report.
        sReason = "";
        String sourceName = sourceAppInfo.getName();
        String title = context.getString(R.string.quick_app_open_quick_app, sourceName);
        // Upgrades the title to name the target app when its cached info is readable. Otherwise
        // the source-only title is kept, and only a log line records why.
        if (cacheManager.isInstalled(appId)) {
            BaseAppInfo appInfo = cacheManager.getCachedPackage(appId).readAppInfo();
            if (appInfo != null) {
                String targetAppName = appInfo.getName();
                title = context.getString(R.string.quick_app_open_quick_app_with_target, sourceName, targetAppName);
            } else {
                Logger.debug(TAG, "target rpk appinfo is null");
            }
        } else {
            Logger.debug(TAG, "target rpk cache is null");
        }
        final Context finalContext = context;
        final String finalTitle = title;
        // The PendingDialog keyed "rpk_source" calls the factory with the context it shows the
        // dialog in, which is passed through as dialogContext. The launch context stays
        // finalContext, which is used to finish the dispatcher.
        PendingDialog dialog = new PendingDialog(options, "rpk_source", dialogContext -> {
            return createDialog(finalTitle, listener, sourcePkg, appId, sourceType, channel, stChannel, lastRpkSource,
                    blockInfo, chain, options, finalContext, dialogContext);
        });
        boolean show = dialog.show();
        // A failed show also records a button report with both flags false. The launch is then
        // blocked, because no callback will ever resolve it.
        if (!show) {
            ReportHelper2.reportRouterButton(sourcePkg, appId, false, false,
                    "3");
            return chain.blockInCallback(options, "server_block_dialog_add_failed");
        } else {
            return chain.onCallback(options);
        }
    }

    /**
     * Builds the cancelable confirm dialog and wires its lifecycle. The context parameter is the
     * host; finalContext is the launch context. It returns null when the host is not an Activity.
     */
    static Dialog createDialog(String title, final DialogInterface.OnClickListener listener,
                                       final String sourcePkg, final String appId, final String sourceType,
                                       final String channel, final String stChannel, final String lastRpkSource,
                                       final BlockInfo blockInfo, final LaunchChain chain,
                                       final StartUpOptions options, final Context finalContext, Context context) {
        // A null return tells PendingDialog that no dialog could be built.
        if (!(context instanceof Activity)) {
            Logger.error(TAG, "need an activity to show dialog");
            return null;
        }

        VAlertDialogBuilder builder = new VAlertDialogBuilder(
                context, R.style.Custom_Vigour_VDialog_Alert_Mark)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);

        Dialog dialog = builder.create();
        dialog.setOnCancelListener((dialogInterface) -> onDialogCanceled(
                sourcePkg, appId, sourceType, channel, stChannel, lastRpkSource,
                blockInfo, chain, options, dialogInterface));
        // Dismissal finishes the dispatcher whatever the outcome, so the host activity does not
        // stay open after the prompt.
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(
                sourcePkg, appId, context, dialogInterface));
        dialog.setOnShowListener(dialogInterface -> onDialogShown(
                context, sourcePkg, appId, dialogInterface));

        // Only a DispatcherActivity host offers lifecycle callbacks. With any other host, the
        // dialog is not closed when the host stops.
        if (context instanceof DispatcherActivity) {
            ((DispatcherActivity) context).registerCallback(new DispatcherActivity.LifecycleCallback() {
                @Override
                public void onDestroy() {

                }

                @Override
                public void onStop() {
                    // A dialog still visible when the host stops is closed, and "activity stop"
                    // becomes the reason sent with the dismiss report.
                    if (PendingDialog.isDialogShowing("rpk_source")) {
                        PendingDialog.dismissDialog("rpk_source");
                        setReason("activity stop");
                        DispatcherActivity.finishDispatcher(finalContext);
                    }
                }
            });
        }
        return dialog;
    }

    private static void onDialogCanceled(final String sourcePkg, final String appId, final String sourceType,
        final String channel, final String stChannel, final String lastRpkSource, final BlockInfo blockInfo,
        final LaunchChain chain, final StartUpOptions options, DialogInterface dialogInterface) {
        // Cancellation blocks the launch in the same way as pressing the negative button, but with
        // its own reason and report text.
        sReason = "dialog canceled";
        ReportHelper2.reportRouterResult(sourcePkg, appId, sourceType, channel,
            stChannel, "3", false, "dialog user canceled", lastRpkSource);
        ReportHelper2.reportRouterButton(sourcePkg, appId, false, false,
            "3");
        blockInfo.resultDesc = "open rpk by rpk&url";
        chain.blockInCallback(options, "user_cancel_open_rpk_dialog");
    }

    private static void onDialogDismissed(String sourcePkg, String appId, Context context,
                                          DialogInterface dialogInterface) {
        // The reason last stored in the shared static is reported here. It stays empty if no
        // handler set one after the dialog was built.
        ReportHelper2.reportRouterNotify(sourcePkg, appId, sReason);
        DispatcherActivity.finishDispatcher(context);
    }

    private static void onDialogShown(Context context, String sourcePkg, String appId,
                                      DialogInterface dialogInterface) {
        // Records the show time in milliseconds, stored under the source package name.
        MMKVUtils.putLong(context, "router_rpk_dialog", sourcePkg, System.currentTimeMillis());
        ReportHelper2.reportRouterButton(sourcePkg, appId, true, false,
                "3");
    }

    private boolean isIframeRpkSourceEnabled(StartUpOptions options) {
        return ConfigManager2.getInstance(options.getContext())
            .getBoolean("iframeEnableRpkSource", true);
    }

    /**
     * Returns its argument unchanged, so a caller can set the reason and use the value in the same
     * expression.
     */
    static String setReason(String reason) {
        sReason = reason;
        return reason;
    }
}
