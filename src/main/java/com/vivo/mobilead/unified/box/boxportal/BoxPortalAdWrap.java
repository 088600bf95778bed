/*
 * Loads box ad items through the base loader and shows them in a dialog that showDialog builds on
 * demand. The constructor registers this object as the loader's callback, so item state changes
 * reach onStateChanged and refresh items in the current dialog. Changes that arrive before the
 * first dialog exists are dropped. Configuration changes and dismiss requests are passed on only
 * while the dialog is showing.
 */
package com.vivo.mobilead.unified.box.boxportal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import com.vivo.ad.mobilead.BoxPortalDialog;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.unified.box.BoxAdLoader;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxAdState;
import com.vivo.mobilead.unified.box.BoxAdStateListener;
import com.vivo.mobilead.util.VOpenLog;

import java.util.List;

public class BoxPortalAdWrap extends BoxAdLoader implements BoxAdStateListener {
    private BoxPortalDialog dialog;
    /**
     * Kept for the dialog, which receives these along with the item list each time showDialog
     * builds one.
     */
    private BoxAdParams params;
    private UnifiedVivoBoxPortalListener portalListener;

    public BoxPortalAdWrap(Context context, BoxAdParams params, UnifiedVivoBoxPortalListener listener) {
        super(context, params, listener);
        this.params = params;
        this.portalListener = listener;
        super.setCallback(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Dialog shown = this.dialog;
        if (shown != null && shown.isShowing()) {
            dialog.onConfigurationChanged(newConfig);
        }
    }

    public void dismissDialog() {
        Dialog shown = this.dialog;
        // A dialog that is not showing is left alone, and the field keeps pointing at it until
        // showDialog replaces it.
        if (shown != null && shown.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        try {
            List<BoxAdState> data = getBoxItems();
            // With no items there is nothing to show, so no dialog is built and no callback fires
            // here.
            if (data == null || data.isEmpty()) {
                return;
            }

            if (hostContext == null) {
                return;
            }

            // Prevents stacking a second dialog over a visible one; a dismissed dialog is replaced
            // by a new instance instead.
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            // with strategy version 1 the portal is only shown on an Activity
            if (GlobalConfig2.getInstance().getStrategyVersion() == 1) {
                if (!(hostContext instanceof Activity)) {
                    return;
                }
            }

            // Showing a dialog on a finishing Activity can fail, so showing is skipped.
            // Non-Activity contexts pass this check only when the strategy version is not 1.
            if (hostContext instanceof Activity && ((Activity) hostContext).isFinishing()) {
                return;
            }
            // Each dialog receives the item list and the actionUnLock current at this call.
            dialog = new BoxPortalDialog(hostContext, data, portalListener, params, getExposureListener(), actionUnLock);
            dialog.setSourceTag(reqId);
            dialog.show();
        } catch (Exception e) {
            // Failures while building or showing are only logged; the caller gets no sign that
            // nothing appeared.
            VOpenLog.w("UnifiedBoxPortalAdWrap", e.getMessage() + "");
        }
    }

    @Override
    public void onStateChanged(final BoxAdState state) {
        // A dismissed dialog still receives refreshes, since the field is not cleared on dismiss.
        if (dialog == null)
            return;

        dialog.refreshItem(state);
    }

    @Override
    public int getRequiredCount() {
        // Here 5 and 9, against 3 and 5 for the banner wrapper.
        return 5;
    }

    @Override
    public int getMaxCount() {
        return 9;
    }
}
