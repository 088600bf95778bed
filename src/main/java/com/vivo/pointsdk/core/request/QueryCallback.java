/*
 * Turns a points-query response into one TimeListener call: the total points on success, or -1
 * otherwise. onSuccess throws internally when the body or data is missing or the returned openid
 * differs from the current session user. A reply for a user who has since switched therefore
 * yields -1. A valid value is posted to the main thread through QueryResultTask. onFailure reports
 * the code and, for 1010, notifies pair listeners with the request's openid and token.
 */
package com.vivo.pointsdk.core.request;

import android.text.TextUtils;

import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.bean.PointsQueryBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.TimeListener;

class QueryCallback implements HttpRequest.RequestCallback<PointsQueryBean> {

    final PointsRequest pointsRequest;
    final TimeListener callback;
    final String openid;
    final String token;

    QueryCallback(PointsRequest pointsRequest0, TimeListener timeListener, String callbackOpenid,
                  String callbackToken) {
        this.pointsRequest = pointsRequest0;
        this.callback = timeListener;
        this.openid = callbackOpenid;
        this.token = callbackToken;
    }

    @Override
    public void onSuccess(HttpResponse<PointsQueryBean> httpResponse) {
        try {
            PointsQueryBean bean = httpResponse.getBody();
            if (bean == null) {
                throw new Exception("null query result");
            }
            PointsQueryBean.PointsQueryData queryData = bean.getData();
            if (queryData == null) {
                throw new Exception("null points in query data");
            }

            long points = queryData.getTotalPoints();
            String backOpenid = queryData.getOpenid();
            // TextUtils.equals treats two nulls as equal, so a null openid on both sides passes.
            if (!TextUtils.equals(backOpenid, PointManager.getInstance().getUserSession().getOpenId())) {
                throw new Exception("current user is not same as request user. result user: " + AppUtils.maskId(backOpenid));
            }
            Logger.info("PointsRequest", "user current points: " + points + "; for user: " + AppUtils.maskId(backOpenid));
            PointManager.getInstance().postToMainThread(new QueryResultTask(this, points));
        } catch (Exception e) {
            Logger.error("PointsRequest", "query points failed. " + e.getMessage());
            // The -1 result is delivered on the calling thread, not posted to the main thread.
            callback.onTime(-1L);
        } finally {
            Logger.info("PointsRequest", "request points done.");
        }
    }

    @Override
    public void onFailure(HttpResponse<PointsQueryBean> errorResponse) {
        // A null error response is reported with code -1.
        int code = -1;
        if (errorResponse != null) {
            code = errorResponse.getCode();
        }
        PointReporter.report(-1, code, 6, null, null);
        if (code == 1010) {
            PointManager.getInstance().postToMainThread(new ListenerNotifyTask(this));
        }
        callback.onTime(-1L);
    }
}
