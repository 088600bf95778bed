/*
 * Builds the dialog that offers to add a game's icon to the desktop. The constructor fills the
 * icon, title, optional message and two buttons. show makes the dialog non-cancelable and reports
 * an exposure event. Each way of closing then reports one result event. Confirm opens the mini
 * game center's main tab before notifying the listener, while cancel only notifies. reportResult
 * is guarded by the reported flag, so whichever of confirm, cancel or dismiss reports first
 * decides the btn_name value.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.utils.GameStartHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加指定游戏图标到我的桌面
 */
public class AddShortcutBuilder extends AbstractGameOsBuilder {
    private String iconPath;
    private String pkgName;
    private String gameName;
    /**
     * Set by the first reportResult call; every later call returns without reporting.
     */
    private boolean reported;
    private Activity activity;

    public AddShortcutBuilder(Activity activity,
                              String pkgName,
                              String gameName,
                              String iconPath) {
        super(activity);
        this.iconPath = iconPath;
        this.pkgName = pkgName;
        this.gameName = gameName;
        this.activity = activity;
        // Runs last in the constructor because it reads pkgName, iconPath and gameName.
        initDialog();
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            // With cancel disabled, back and outside touches do not close the dialog, so closing
            // goes through the buttons or an explicit dismiss.
            dialog.setCancelable(false);
        }
        // 上报弹窗曝光
        Map<String, String> map = new HashMap<>();
        map.put("package", pkgName);
        // Source package and type are added only when the runtime has a start source; otherwise
        // the event carries just the package.
        if (GameRuntime.getInstance().getStartSource() != null) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(activity, "00600|068", map, false);
        return dialog;
    }

    private void initDialog() {
        // The icon path is resolved through this package's resource manager into a Uri before
        // being turned into a drawable.
        Uri iconFile = HapEngine.getInstance(pkgName).getResourceManager().getResource(iconPath);
        setIcon(IconUtils.getIconDrawable(getContext(), iconFile));

        setTitle(R.string.game_add_shortcut_title);
        // The message is set only for a non-empty game name, formatted into the string resource
        // and parsed as HTML.
        if (!TextUtils.isEmpty(gameName)) {
            setVigourMessageCustom(Html.fromHtml(activity.getString(R.string.game_add_shortcut_msg, gameName)));
        }
        setPositiveButton(R.string.game_add_shortcut_btn_confirm, this::onPositiveClick);
        setNegativeButton(R.string.game_add_shortcut_btn_cancel, this::onNegativeClick);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        confirm();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        cancel();
    }

    /**
     * Public so callers can confirm without a button tap; the listener receives a null view.
     */
    public void confirm() {
        GameStartHelper.gotoMiniGameCenterTab(activity, "main", "com.vivo.hybrid",
                "active_pop", "main");
        if (onConfirmListener != null) {
            onConfirmListener.onClick(null);
        }
        // Reporting before dismiss records btn_name 1; the report inside dismiss is then skipped
        // by the reported flag.
        reportResult(true, false);
        dismiss();
    }

    public void cancel() {
        if (onCancelListener != null) {
            onCancelListener.onClick(null);
        }
        reportResult(false, false);
        dismiss();
    }

    /**
     * Reports btn_name 2 only when neither confirm nor cancel reported first, e.g. when the dialog
     * is dismissed directly.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        reportResult(false, true);
    }

    private void reportResult(boolean confirm, boolean temporary) {
        if (reported) {
            return;
        }
        reported = true;

        Map<String, String> map = new HashMap<>();
        map.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        // Trace: confirm=false, temporary=true yields "2"; confirm=true yields "1" regardless of
        // temporary.
        map.put("btn_name", confirm ? "1" : temporary ? "2" : "0");   // 1：确定；0：取消；2：其他方式关闭
        GameReportHelper.reportSingle(activity, "00601|068", map, false);
    }
}
