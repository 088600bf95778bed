/*
 * Wraps one loaded ad item for the caller, who reads its display fields, records its grid row,
 * column and exposed rect, and passes taps to onClick. When an ActionUnLock is set, the click
 * happens only if unlocking succeeds; a failed unlock is reported instead. performClick routes
 * through JumpUtils, reports the click with its result, marks the item's status and sends a
 * third-party click event with the stored row and column. The exposure helper reads the same row,
 * column, rect and ad model.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.JumpUtils;

public class ExitFloatResponseImpl implements UnifiedVivoBoxExitFloatResponse {
    private AdItem2 adModel;
    private BoxAdParams params;
    /**
     * Null until the caller sets it; the exposure helper then reports zeros for the coordinates.
     */
    private Rect exposedCoordinates;
    /**
     * Defaults to 0 when never set; click and exposure reports pass it as is.
     */
    private int row;
    private int col;
    /**
     * Set by the wrapper when it builds the response; null means clicks are not gated.
     */
    private ActionUnLock actionUnLock;


    public ExitFloatResponseImpl(AdItem2 adModel, BoxAdParams params) {
        this.adModel = adModel;
        this.params = params;
    }


    public int getCol() {
        return col;
    }

    public Rect getExposedCoordinates() {
        return exposedCoordinates;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean isGifIconUrl() {
        String iconUrl = getIconUrl();
        // Case-sensitive suffix test: "a.gif" gives true, while "a.GIF" and "a.gif?x=1" give
        // false.
        return !TextUtils.isEmpty(iconUrl) && iconUrl.endsWith(".gif");
    }

    @Override
    public String getIconUrl() {
        return AdActionUtils.getDeepLinkUrl(adModel);
    }


    @Override
    public String getIconName() {
        return AdActionUtils.getActionUrl(adModel);
    }

    @Override
    public String getPkgName() {
        return AdActionUtils.getPackageName(adModel);
    }


    @Override
    public void onClick(final Context context, final int downX, final int downY, final int upX, final int upY) {
        if (actionUnLock != null) {
            // The click runs only inside this callback, and only when it reports success.
            actionUnLock.doAciton(new UnLockListener() {

                @Override
                public void unLock(boolean success) {
                    if (success) {
                        ExitFloatResponseImpl.this.performClick(context, downX, downY, upX, upY, AdEventModel.ClickType.CLICK);
                    } else {
                        // An empty extras string is reported when no params were given.
                        String extrasJSON = params == null ? "" : params.getExtraParamsJSON();
                        boolean isAdType9 = AdTypeChecker.isAdType9(adModel);
                        AdReportUtil.reportUnLockFailed(context, adModel, extrasJSON, isAdType9);
                    }
                }
            });
        } else {
            performClick(context, downX, downY, upX, upY, AdEventModel.ClickType.CLICK);
        }

    }

    @Override
    public void setExposedCoordinates(Rect exposedCoordinates) {
        this.exposedCoordinates = exposedCoordinates;
    }

    @Override
    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public void setCol(int col) {
        this.col = col;
    }

    public BoxAdParams getParams() {
        return params;
    }

    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.actionUnLock = actionUnLock;
    }

    private void performClick(Context context, int x1, int y1, int x2, int y2,  AdEventModel.ClickType clickType) {
        String params = "";
        // Defaults used when params are absent: empty extras JSON and scene 4.
        int scene = 4;
        if (this.params != null) {
            params = this.params.getExtraParamsJSON();
            scene = this.params.getScene();
        }

        boolean isAdType9 = AdTypeChecker.isAdType9(this.adModel);
        // The result of handling the click is passed unchanged to the click report.
        int res = JumpUtils.handleClick(context, adModel, params, scene, isAdType9);
        AdReportUtil.reportClick(isAdType9,adModel, params, 1, res, scene, x1, y1, x2, y2, null);
        int row = getRow();
        int col = getCol();
        if (this.adModel != null) {
            // Status 2 is set after the jump and the click report, and only when an ad model
            // exists.
            this.adModel.setAdStatus(2);
        }
        // Touch coordinates fill the first four position slots and -999 the next four, the reverse
        // of the exposure event sent by the helper.
        AdReporter.reportThirdPartyEvent(row, col, adModel, AdEventModel.ActionType.CLICK, x1, y1, x2, y2, -999, -999, -999, -999, clickType, "");
    }

    public AdItem2 getAdModel() {
        return adModel;
    }
}
