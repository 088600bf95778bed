/*
 * Reports the exposure of exit-float responses the caller has displayed. Each exposure call sends
 * one third-party SHOW event per response, then the aggregated exposure report, which a helper
 * instance sends at most once. Both passes skip responses that are not ExitFloatResponseImpl or
 * have no ad model. Both read the row, column and exposed rect stored on each response, so the
 * caller should set these before calling exposure.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import android.graphics.Rect;
import android.text.TextUtils;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.VideoInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnifiedVivoBoxExitFloatHelper {
    /**
     * Only a non-empty list sets this; a null or empty list leaves it false, so a later call can
     * still report.
     */
    private boolean reportedExposureBigData = false;


    private void reportThirdPartyExposure(List<UnifiedVivoBoxExitFloatResponse> responses) {
        if (responses == null || responses.isEmpty()) {
            return;
        }
        int l = responses.size();
        for (int i = 0; i < l; i++) {
            UnifiedVivoBoxExitFloatResponse floatResponse = responses.get(i);
            ExitFloatResponseImpl response = null;
            if (floatResponse instanceof ExitFloatResponseImpl) {
                response = (ExitFloatResponseImpl) floatResponse;
            }

            if (response != null) {
                AdItem2 adItem = response.getAdModel();
                if (adItem != null) {
                    Rect rect = response.getExposedCoordinates();
                    // Without a rect the exposed coordinates are reported as zeros.
                    int startX = 0, startY = 0, endX = 0, endY = 0;
                    if (rect != null) {
                        startX = rect.left;
                        startY = rect.top;
                        endX = rect.right;
                        endY = rect.bottom;
                    }

                    // -999 fills the four click slots and the exposed rect fills the next four,
                    // the reverse of the click event in ExitFloatResponseImpl.
                    AdReporter.reportThirdPartyEvent(response.getRow(), response.getCol(), adItem, AdEventModel.ActionType.SHOW, -999, -999, -999, -999, startX, startY, endX, endY, null, "");
                }
            }
        }
    }

    public void exposure(List<UnifiedVivoBoxExitFloatResponse> responses) {
        reportThirdPartyExposure(responses);
        reportExposure(responses);
    }

    public void reportExposure(List<UnifiedVivoBoxExitFloatResponse> responses) {
        if (reportedExposureBigData) {
            return;
        }
        if (responses == null || responses.isEmpty()) {
            return;
        }
        // Set before the loop, so the one report is used up even if no response yields any
        // material.
        reportedExposureBigData = true;
        int l = responses.size();
        long reqId = 0;
        String adId = "";
        BoxAdParams params = null;
        JSONArray materials = new JSONArray();
        for (int i = 0; i < l; i++) {
            UnifiedVivoBoxExitFloatResponse floatResponse = responses.get(i);
            ExitFloatResponseImpl response = null;
            if (floatResponse instanceof ExitFloatResponseImpl) {
                response = (ExitFloatResponseImpl) floatResponse;
            }

            if (response != null) {
                AdItem2 adItem = response.getAdModel();
                if (adItem != null) {
                    long temp = adItem.getReqId();
                    // The last non-zero request id wins; for items with ids 0, 12, 0 and 34 the
                    // report uses 34.
                    if (temp != 0)
                        reqId = temp;
                    // The ad id and the params come from the first item that supplies them, unlike
                    // reqId.
                    if (TextUtils.isEmpty(adId)) {
                        adId = adItem.getAdId();
                    }
                    if (params == null) {
                        params = response.getParams();
                    }

                    JSONObject materialObject = new JSONObject();

                    if (!TextUtils.isEmpty(adItem.getToken())) {
                        JsonUtils.putSafely(materialObject, "token", adItem.getToken());
                    }
                    if (!TextUtils.isEmpty(adItem.getId())) {
                        JsonUtils.putSafely(materialObject, "id", adItem.getId());
                    }
                    if (!TextUtils.isEmpty(adItem.getDspId() + "")) {
                        JsonUtils.putSafely(materialObject, "dspid", "" + adItem.getDspId());
                    }
                    AdMaterial material = adItem.getAdMaterial();
                    VideoInfo video = adItem.getVideo();
                    String materialIds = "";
                    // A present video's id takes priority: when an item has both material and
                    // video, materialids holds the video id.
                    materialIds = material != null ? material.getMaterialIds() : materialIds;
                    materialIds = video != null ? video.getVideoId() : materialIds;
                    if (!TextUtils.isEmpty(materialIds)) {
                        JsonUtils.putSafely(materialObject, "materialids", materialIds);
                    }
                    Rect rect = response.getExposedCoordinates();
                    int startX = 0, startY = 0, endX = 0, endY = 0;
                    if (rect != null) {
                        startX = rect.left;
                        startY = rect.top;
                        endX = rect.right;
                        endY = rect.bottom;
                        // Coordinates are written as strings and only when a rect was set;
                        // otherwise the entry has no position keys.
                        JsonUtils.putSafely(materialObject, "adLeftTopX", startX + "");
                        JsonUtils.putSafely(materialObject, "adLeftTopY", startY + "");
                        JsonUtils.putSafely(materialObject, "adRightBottomX", endX + "");
                        JsonUtils.putSafely(materialObject, "adRightBottomY", endY + "");
                    }
                    // Items that yielded no fields at all are left out of the array.
                    if (materialObject.length() > 0)
                        materials.put(materialObject);
                }
            }
        }
        // If serialising fails, the report is sent with an empty string.
        String extMediaInfo = "";
        try {
            extMediaInfo = materials.toString();
        } catch (Exception e) {
        }
        // Sent even when no item qualified, with reqId 0, an empty adId, null params and the array
        // text "[]".
        AdReportUtil.reportBoxExposure(reqId, adId, params, extMediaInfo);
    }

}
