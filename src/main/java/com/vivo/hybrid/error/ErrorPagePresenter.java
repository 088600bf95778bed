/*
 * Builds and drives an error page. The constructor creates an ErrorPageView for the activity and
 * keeps only a weak reference to it. Chained setters store an error code and attach click
 * handlers, and showPage uses the stored code to pick which error state the view displays. For two
 * of the codes it also requests recommended apps over the network, and the callback hands a
 * non-empty list to the view if the view still exists. setErrorCode has to come before showPage
 * for the code to matter.
 */
package com.vivo.hybrid.error;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorPagePresenter {
    private static final String TAG = "ErrorPagePresenter";

    /**
     * Application context taken from the activity; this is the context given to the recommendation
     * loader.
     */
    private Context appContext;
    private String pkgName;
    /**
     * Stays -1 unless setErrorCode is called; -1 matches no case in showPage, so the generic
     * page-error state is shown.
     */
    private int errorCode = -1;
    /**
     * Every method calls get() and null-checks the result, logging an error instead of acting when
     * the view has been cleared.
     */
    private WeakReference<ErrorPageView> viewRef;

    /**
     * pkgName goes both to the view and, later, into the "offsalePkg" request parameter for
     * recommendations.
     */
    public ErrorPagePresenter(Activity context, String pkgName, String title) {
        viewRef = new WeakReference<>(new ErrorPageView(context, pkgName, title));
        appContext = context.getApplicationContext();
        this.pkgName = pkgName;
    }

    /**
     * Returns this so calls chain, e.g. setErrorCode(301).setPrimaryListener(l).show().
     */
    public ErrorPagePresenter setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * The primary, secondary, tertiary and quaternary setters map to the view's back, refresh,
     * app-center and help handlers. If the view is gone, the listener is dropped but this is still
     * returned, so a chain keeps going.
     */
    public ErrorPagePresenter setPrimaryListener(View.OnClickListener listener) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.setBackListener(listener);
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
        return this;
    }

    public ErrorPagePresenter setSecondaryListener(View.OnClickListener listener) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.setRefreshListener(listener);
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
        return this;
    }

    public ErrorPagePresenter setTertiaryListener(View.OnClickListener listener) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.setAppCenterListener(listener);
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
        return this;
    }

    public ErrorPagePresenter setQuaternaryListener(View.OnClickListener listener) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.setHelpListener(listener);
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
        return this;
    }

    /**
     * Forwards type to the view's onUiModeChanged; nothing else happens here.
     */
    public void showErrorType(int type) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.onUiModeChanged(type);
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
    }

    public void show() {
        showPage(false);
    }

    /**
     * autoJump is set on the view before any state method runs.
     */
    public void showPage(boolean autoJump) {
        ErrorPageView view = viewRef.get();
        if (view != null) {
            view.setAutoJump(autoJump);
            // Example: errorCode 404 calls showPageNotFound, while 12345 falls to showPageError.
            // Only 301 and 10000008 also start loading recommendations, and they do so after the
            // view has switched state.
            switch (errorCode) {
                case 301:
                    view.showPackageNotExist();
                    loadRecommendApps();
                    break;
                case 109:
                    view.showNetworkUnavailable();
                    break;
                case 111:
                    view.showRequestFailed();
                    break;
                case 404:
                    view.showPageNotFound();
                    break;
                case 300:
                    view.showPackageIncompatible();
                    break;
                case 10000008:
                    view.showAppSold();
                    loadRecommendApps();
                    break;
                default:
                    view.showPageError();
            }
        } else {
            Logger.e(TAG, "ErrorPageView not exist.");
        }
    }

    private void loadRecommendApps() {
        // On tablets and foldables it returns before building any request, so no recommendations
        // ever reach the view there.
        if (SystemPropertiesUtils.isTablet() || SystemPropertiesUtils.isFoldable()) {
            Logger.i(TAG, "not to load recommend data");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("offsalePkg", pkgName);

        final String url = "https://qappcenter.example/ai-rpk-rec/rpk";
        // Loads asynchronously: the parser turns the response into a RecommendAppList and the
        // callback delivers it to the view.
        new NetDataLoader<RecommendApp.RecommendAppList>(appContext).load(url, params,
                new JsonResultParser() {
                    @Override
                    public Object parseData(String data) throws CryptoException, JSONException {
                        return parseRecommend(data);
                    }

                    @Override
                    public Object parse(JSONObject rawData) throws JSONException {
                        return parseItem(rawData);
                    }

                    public RecommendApp.RecommendAppList parseRecommend(String data) throws JSONException, CryptoException {
                        // The body needs a "data" object whose "resources" array is non-empty and
                        // starts with an object, otherwise a CryptoException carrying the raw body
                        // is thrown. Only the first resource is used, e.g.
                        // {"data":{"resources":[A,B]}} parses A alone.
                        JSONObject result = new JSONObject(data).optJSONObject("data");
                        if (result == null) {
                            throw new CryptoException("get recommend quick apps fail : " + data);
                        }
                        JSONArray dataList = result.optJSONArray("resources");
                        if (dataList == null || dataList.length() == 0) {
                            throw new CryptoException("get recommend quick apps fail : " + data);
                        }
                        JSONObject item = dataList.optJSONObject(0);
                        if (item == null) {
                            throw new CryptoException("get recommend quick apps fail : " + data);
                        }
                        return parseItem(item);
                    }

                    // Both parse paths end here, in RecommendAppList.fromJson.
                    public RecommendApp.RecommendAppList parseItem(JSONObject item) throws JSONException {
                        return RecommendApp.RecommendAppList.fromJson(item);
                    }
                }, new ResultCallback<RecommendApp.RecommendAppList>() {
                    @Override
                    public void handleData(RecommendApp.RecommendAppList data) {
                        // The view is dereferenced again at callback time because it may have been
                        // cleared while the request was running; data is non-null because
                        // onSuccess checks it first.
                        ErrorPageView view = viewRef.get();
                        List<RecommendApp> items = data.getItems();
                        if (view == null || items == null || items.size() <= 0) {
                            Logger.e(TAG, "ErrorPageView is not exist.");
                            return;
                        }
                        view.setRecommendApps(items);
                    }
                });
    }

    /**
     * Adapts LoadCallback: a successful load with a null result or null data becomes
     * handleError(-1, ...), and a failure passes the result's code and error. Subclasses supply
     * handleData only.
     */
    private abstract static class ResultCallback<T> implements DataLoader2.LoadCallback<T> {

        @Override
        public void onSuccess(LoadResult<T> result) {
            if (result == null || result.getData() == null) {
                handleError(-1, new IllegalArgumentException("Error Result Data!"));
            } else {
                handleData(result.getData());
            }
        }

        @Override
        public void onFailure(LoadResult<T> result) {
            handleError(result.getCode(), result.getError());
        }

        public abstract void handleData(T data);

        /**
         * Logs at debug level with the throwable when there is one, otherwise at error level, e.g.
         * code 500 with no error logs "Request Error Code:500".
         */
        public void handleError(int code, Throwable error) {
            String tip = "Request Error Code:" + code;
            if (error == null) {
                Logger.e(TAG, tip);
            } else {
                Logger.d(TAG, tip, error);
            }
        }
    }
}
