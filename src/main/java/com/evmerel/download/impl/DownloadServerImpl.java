/*
 * Implements the download service by routing each request through ServiceBinder's backend once the
 * remote service is bound. Each public operation posts its work to the Handler if one is given, or
 * runs it on the caller's thread. The work checks isServiceBound and either acts at once or calls
 * bindService, acting from the connection callback when the code is 1. Status and progress
 * listeners live in two shared concurrent maps that backend listeners read at event time. Failed
 * queries can be answered with fallback JSON from getDefaultResultInfo.
 */
package com.evmerel.download.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evmerel.sdk.core.DataQueryApi;
import com.evmerel.sdk.core.DownloadProgress;
import com.evmerel.sdk.core.DownloadProgressRegistry;
import com.evmerel.sdk.core.DownloadRequest;
import com.evmerel.sdk.core.StatusRegistry;
import com.evmerel.sdk.download.api.DataCallback;
import com.evmerel.sdk.download.api.DownloadService;
import com.evmerel.sdk.download.api.ServiceConnectCallback;
import com.evmerel.sdk.download.api.StatusCallback;
import com.evmerel.sdk.download.util.AppLogger;
import com.evmerel.sdk.download.util.ServiceBinder;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadServerImpl implements DownloadService {

    /**
     * Status listeners keyed by the composite tag built in registerStatusCallback. Every backend
     * status listener reads the whole map, so a callback registered under one tag also receives
     * events delivered to listeners created for other tags.
     */
    private final ConcurrentHashMap<String, StatusCallback> statusCallbacks = new ConcurrentHashMap<>();
    /**
     * Same keys and callback objects as statusCallbacks, but consulted only for progress events
     * from registerProgress.
     */
    private final ConcurrentHashMap<String, StatusCallback> progressCallbacks = new ConcurrentHashMap<>();

    /**
     * Application context, or null when the constructor received null. A null value makes the bind
     * paths give up and makes register and unregister return early.
     */
    private Context context;

    /**
     * Keeps only the application context, so the service holds no reference to a shorter-lived
     * context passed in.
     */
    public DownloadServerImpl(Context context) {

        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            AppLogger.error("DownloadServerImpl", "DownloadServerImpl context is null");
        }

    }

    @Override
    public int downloadApp(final DownloadRequest request, final Handler handler) {
        int resultCode;
        if (handler != null) {
            // With a handler the result is fixed at 1 before the posted work runs, so a later
            // missing context or bind failure is not reflected in the return value.
            resultCode = 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadAppWhenConnected(request, handler);
                }
            });
        } else {
            // Without a handler the caller gets the real outcome: 1 when the download was issued
            // or a bind was started, 2 when no context is available.
            resultCode = downloadAppWhenConnected(request, null);
        }
        AppLogger.info("DownloadServerImpl", "downloadApp call result：" + resultCode);
        return resultCode;
    }

    /**
     * Shared by both downloadApp branches. The handler is only used to post the download again
     * after an asynchronous bind, not when the service is already bound.
     */
    private int downloadAppWhenConnected(final DownloadRequest request, Handler handler) {
        if (isServiceBound()) {
            downloadAppNow(request);
            return 1;
        } else {
            if (context != null) {
                // Binding is asynchronous. The download is only attempted from the callback, and a
                // failed connection is logged without notifying the caller.
                bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnectResult(int code, String msg) {
                        // 1 表示服务连接成功
                        if (code == 1) {
                            // The handler passed in is reused so the deferred download runs on the
                            // thread the caller asked for. With no handler it runs on whatever
                            // thread delivers the connection result.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadAppNow(request);
                                    }
                                });
                            } else {
                                downloadAppNow(request);
                            }
                        } else {
                            AppLogger.error("DownloadServerImpl", "downloadApp connectService fail");
                        }
                    }
                });
                return 1;
            } else {
                AppLogger.error("DownloadServerImpl", "downloadApp context is null");
                return 2;
            }
        }
    }

    /**
     * Tags the request before handing it to the backend. Any exception here, including one from a
     * null backend, is caught and logged and never reaches the caller.
     */
    private void downloadAppNow(DownloadRequest request) {
        try {
            AppLogger.info("DownloadServerImpl", "realDownloadApp start:");
            // Only an empty or absent is_open_sdk value is overwritten, so a value the caller set
            // is kept. A null request skips this step and is passed to execute unchanged.
            if (request != null && TextUtils.isEmpty(request.extras.get("is_open_sdk"))) {
                request.extras.put("is_open_sdk", "1");
            }
            ServiceBinder.getInstance().getBackend().execute(2, request);
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "realDownloadApp", e);
        }
    }


    /**
     * Thin wrapper so each operation binds through the shared ServiceBinder with its own
     * completion callback.
     */
    public void bindService(Context context, ServiceConnectCallback callback) {
        ServiceBinder.getInstance().bindService(context, callback);
    }

    /**
     * Returns nothing: results arrive only through dataCallback. With a handler, the whole
     * check-and-bind sequence runs on the handler's thread.
     */
    @Override
    public void supportDownload(final Handler handler, final DataCallback dataCallback) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    supportDownloadWhenConnected(handler, dataCallback);
                }
            });
        } else {
            supportDownloadWhenConnected(null, dataCallback);
        }
    }

    /**
     * On connect success the query runs through requestSupportDownloadNow. On failure the caller
     * still gets dataType 4 with fallback JSON, posted to the handler when there is one. A null
     * context ends the call with only a log entry and no callback.
     */
    private void supportDownloadWhenConnected(Handler handler, final DataCallback dataCallback) {
        if (isServiceBound()) {
            requestSupportDownloadNow(dataCallback);
        } else {
            if (context != null) {
                bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnectResult(int code, String msg) {
                        if (code == 1) {
                            if (handler == null) {
                                requestSupportDownloadNow(dataCallback);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestSupportDownloadNow(dataCallback);
                                    }
                                });
                            }
                        } else {
                            AppLogger.error("DownloadServerImpl", "supportDownload connectService fail");
                            if (handler == null) {
                                if (dataCallback != null) {
                                    dataCallback.onResult(4, getDefaultResultInfo(4));
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dataCallback != null) {
                                            dataCallback.onResult(4, getDefaultResultInfo(4));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                AppLogger.error("DownloadServerImpl", "supportDownload context is null");
            }
        }
    }

    private void requestSupportDownloadNow(final DataCallback dataCallback) {
        try {
            AppLogger.info("DownloadServerImpl", "requestSupportDownload start");
            // Query type 4 takes no package, hence the empty value. The response's own dataType
            // and value are forwarded unchanged.
            ServiceBinder.getInstance().getBackend().query(4, "", new DataQueryApi.DataResponseListener() {
                @Override
                public void onDataResponse(int dataType, String queryValue) {
                    AppLogger.info("DownloadServerImpl", "onDataResponse dataType:" + dataType + ", queryValue:" + queryValue + ", dataCallback is null:" + (dataCallback == null));
                    if (dataCallback != null) {
                        dataCallback.onResult(dataType, queryValue);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "requestSupportDownload", e);
            // A synchronous failure is reported as dataType 4 with the same fallback used for a
            // failed connection.
            if (dataCallback != null) {
                dataCallback.onResult(4, getDefaultResultInfo(4));
            }
        }
    }

    /**
     * 构造服务连接失败时的默认查询结果
     */
    private String getDefaultResultInfo(int dataType) {
        // Builds a one-element JSON array of defaults for each query type. For example, dataType 4
        // or 6 gives [{"isSupportSilentDownload":"0"}] and 3 gives [{"isVCardUser":"0"}]. Any
        // other type, such as 1 or 2 used by the progress and status queries, adds no field.
        JSONObject itemObject = new JSONObject();
        try {
            switch (dataType) {
                case 3:
                    itemObject.put("isVCardUser", "0");
                    break;
                case 4:
                case 6:
                    itemObject.put("isSupportSilentDownload", "0");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "getDefaultResultInfo dataType:" + dataType, e);
        }
        String jsonString = "";
        // An empty object means no default exists for this type, so callers receive an empty
        // string rather than an empty array.
        if (itemObject.length() > 0) {
            JSONArray result = new JSONArray();
            result.put(itemObject);
            jsonString = result.toString();
        }
        AppLogger.error("DownloadServerImpl", "getDefaultResultInfo result:" + jsonString);
        return jsonString;
    }


    /**
     * Unregistering reuses the register path with a null callback and flag 1. The tag must
     * therefore be built exactly as in registerStatusCallback for the removal to match.
     */
    @Override
    public void unregisterStatusCallback(final String packageName, Handler handler) {
        if (context == null) {
            AppLogger.error("DownloadServerImpl", "handleDownloadCallback context is null");
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a host package host.app and target target.app give the key
                    // host.app_target.app_download_tag.
                    handleStatusCallback(context.getPackageName() + "_" + packageName + "_download_tag", null, 1, handler);
                }
            });
        } else {
            handleStatusCallback(context.getPackageName() + "_" + packageName + "_download_tag", null, 1, null);
        }
    }

    /**
     * The callback must not be null here: flag 0 puts it into a ConcurrentHashMap, which rejects
     * null values with a NullPointerException thrown outside any try block.
     */
    @Override
    public void registerStatusCallback(final String packageName, Handler handler, final StatusCallback statusCallback) {
        if (context == null) {
            AppLogger.error("DownloadServerImpl", "handleDownloadCallback context is null");
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleStatusCallback(context.getPackageName() + "_" + packageName + "_download_tag", statusCallback, 0, handler);
                }
            });
        } else {
            handleStatusCallback(context.getPackageName() + "_" + packageName + "_download_tag", statusCallback, 0, null);
        }
    }

    /**
     * Applies the same flag to both maps and both backend registrations, so status and progress
     * listeners are added or removed together. A failed connection or null context only logs and
     * leaves the maps untouched.
     */
    private void handleStatusCallback(final String packageName, final StatusCallback statusCallback, final int flag, final Handler handler) {

        if(isServiceBound()){
            setStatusCallback(packageName, statusCallback, flag);
            setProgressCallback(packageName, statusCallback, flag);
        }else {
            if (context != null) {
                bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnectResult(int code, String msg) {
                        if (code == 1) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStatusCallback(packageName, statusCallback, flag);
                                        setProgressCallback(packageName, statusCallback, flag);
                                    }
                                });
                            } else {
                                setStatusCallback(packageName, statusCallback, flag);
                                setProgressCallback(packageName, statusCallback, flag);
                            }
                        } else {
                            AppLogger.error("DownloadServerImpl", "handleDownloadCallback connectService fail");
                        }
                    }
                });

            } else {
                AppLogger.error("DownloadServerImpl", "handleDownloadCallback context is null");
            }
        }
    }

    /**
     * Updates the local map first, then registers or unregisters a fresh backend listener for the
     * tag with the same flag.
     */
    private void setStatusCallback(String packageName, StatusCallback statusCallback, int flag) {

        // flag 0: 注册，其他: 取消注册
        if (flag == 0) {
            statusCallbacks.put(packageName, statusCallback);
        } else {
            statusCallbacks.remove(packageName);
        }

        AppLogger.info("DownloadServerImpl", "registerDownloadStatusCallBack flag:" + flag + ", statusHashMap : " + statusCallbacks.size());
        try {
            // Backend errors here are caught and logged, so the local map change stays in effect
            // even if the backend registration fails.
            ServiceBinder.getInstance().getBackend().registerStatus(packageName, new StatusRegistry.StatusListener() {
                @Override
                public void onStatusChange(String pkgName, int status) {
                    try {
                        // The listener fans out to every entry in the map, not only the tag it was
                        // registered with. Iterating a ConcurrentHashMap tolerates concurrent
                        // registration without a ConcurrentModificationException.
                        if (!statusCallbacks.isEmpty()) {
                            for (String key : statusCallbacks.keySet()) {
                                // An entry can be removed between reading the key set and calling
                                // get, hence the null check.
                                StatusCallback callback = statusCallbacks.get(key);
                                if (callback != null) {
                                    callback.onStatusChange(pkgName, status);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.error("DownloadServerImpl", "registerDownloadStatusCallBack syncPackageStatus", e);
                    }
                }

                @Override
                public void onStatusChange(String pkgName, int status, String errorResult) {
                    try {
                        if (!statusCallbacks.isEmpty()) {
                            for (String key : statusCallbacks.keySet()) {
                                StatusCallback callback = statusCallbacks.get(key);
                                if (callback != null) {
                                    callback.onStatusChange(pkgName, status, errorResult);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.error("DownloadServerImpl", "registerDownloadStatusCallBack syncPackageStatus", e);
                    }
                }
            }, flag);
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "registerDownloadStatusCallBack ", e);
        }
    }

    /**
     * Mirrors setStatusCallback for progress events, using progressCallbacks and registerProgress
     * with the same tag and flag.
     */
    private void setProgressCallback(String packageName, StatusCallback statusCallback, int flag) {

        if (flag == 0) {
            progressCallbacks.put(packageName, statusCallback);
        } else {
            progressCallbacks.remove(packageName);
        }
        AppLogger.info("DownloadServerImpl", "registerDownloadProgressCallback flag:" + flag + ", progressHashMap : " + progressCallbacks.size());
        try {
            ServiceBinder.getInstance().getBackend().registerProgress(packageName, new DownloadProgressRegistry.ProgressListener() {
                @Override
                public void onPackageStatusChange(int status, DownloadProgress downloadProgress) {
                    try {
                        if (!progressCallbacks.isEmpty()) {
                            for (String key : progressCallbacks.keySet()) {
                                StatusCallback callback = progressCallbacks.get(key);
                                if (callback != null) {
                                    callback.onPackageStatusChange(status, downloadProgress);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.error("DownloadServerImpl", "registerDownloadProgressCallback onPackageStatusChange", e);
                    }
                }
            }, flag);
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "registerDownloadProgressCallback ", e);
        }
    }

    /**
     * Same post-then-bind flow as supportDownload, asking the backend for query type 1 for the
     * given package.
     */
    @Override
    public void requestDownloadProgress(final String packageName, Handler handler, final DataCallback dataCallback) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestDownloadProgressWhenConnected(packageName, handler, dataCallback);
                }
            });
        } else {
            requestDownloadProgressWhenConnected(packageName, null, dataCallback);
        }
    }

    private void requestDownloadProgressWhenConnected(final String packageName, final Handler handler, final DataCallback dataCallback) {
        if (isServiceBound()) {
            requestDownloadProgressNow(packageName, dataCallback);
        } else {
            if (context != null) {
                bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnectResult(int code, String msg) {
                        if (code == 1) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestDownloadProgressNow(packageName, dataCallback);
                                    }
                                });
                            } else {
                                requestDownloadProgressNow(packageName, dataCallback);
                            }
                        } else {
                            AppLogger.error("DownloadServerImpl", "requestDownloadProgress connectService fail");
                            // On connection failure the fallback for type 1 is an empty string. It
                            // is delivered directly on the connection callback's thread rather
                            // than posted to the handler.
                            if (dataCallback != null) {
                                dataCallback.onResult(1, getDefaultResultInfo(1));
                            }
                        }
                    }
                });
            } else {
                AppLogger.error("DownloadServerImpl", "requestDownloadProgress context is null");
            }
        }
    }

    private void requestDownloadProgressNow(final String packageName, final DataCallback dataCallback) {
        try {
            AppLogger.info("DownloadServerImpl", "realRequestDownloadProgress start:");
            ServiceBinder.getInstance().getBackend().query(1, packageName, new DataQueryApi.DataResponseListener() {
                @Override
                public void onDataResponse(int dataType, String queryValue) {
                    AppLogger.info("DownloadServerImpl", "realRequestDownloadProgress onDataResponse dataType:" + dataType + ", queryValue:" + queryValue + ", dataCallback is null:" + (dataCallback == null));
                    if (dataCallback != null) {
                        dataCallback.onResult(dataType, queryValue);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "realRequestDownloadProgress", e);
            if (dataCallback != null) {
                // A synchronous backend failure is reported the same way, as dataType 1 with an
                // empty-string result.
                dataCallback.onResult(1, getDefaultResultInfo(1));
            }
        }
    }

    @Override
    public void requestDownloadStatus(final String packageName, final Handler handler, final DataCallback dataCallback) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestDownloadStatusWhenConnected(packageName, handler, dataCallback);
                }
            });
        } else {
            requestDownloadStatusWhenConnected(packageName, null, dataCallback);
        }
    }

    /**
     * Handles query type 2. On connection failure the caller receives dataType 2 with an
     * empty-string fallback, posted to the handler when present. A null context ends the call with
     * only a log entry.
     */
    private void requestDownloadStatusWhenConnected(final String packageName, final Handler handler, final DataCallback dataCallback) {
        if (isServiceBound()) {
            requestDownloadStatusNow(packageName, dataCallback);
        } else {
            if (context != null) {
                bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnectResult(int code, String msg) {
                        if (code == 1) {
                            if (handler == null) {
                                requestDownloadStatusNow(packageName, dataCallback);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestDownloadStatusNow(packageName, dataCallback);
                                    }
                                });
                            }
                        } else {
                            AppLogger.error("DownloadServerImpl", "requestDownloadStatus connectService fail");
                            if (handler == null) {
                                if (dataCallback != null) {
                                    dataCallback.onResult(2, getDefaultResultInfo(2));
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dataCallback != null) {
                                            dataCallback.onResult(2, getDefaultResultInfo(2));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                AppLogger.error("DownloadServerImpl", "requestDownloadStatus context is null");
            }
        }
    }

    /**
     * Forwards whatever dataType and value the backend returns, which need not be 2; only the
     * exception path forces type 2.
     */
    private void requestDownloadStatusNow(final String packageName, final DataCallback dataCallback) {
        try {
            AppLogger.info("DownloadServerImpl", "realRequestDownloadStatus start:");
            ServiceBinder.getInstance().getBackend().query(2, packageName, new DataQueryApi.DataResponseListener() {
                @Override
                public void onDataResponse(int dataType, String queryValue) {
                    AppLogger.info("DownloadServerImpl", "realRequestDownloadStatus onDataResponse dataType:" + dataType + ", queryValue:" + queryValue + ", dataCallback is null:" + (dataCallback == null));
                    if (dataCallback != null) {
                        dataCallback.onResult(dataType, queryValue);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.error("DownloadServerImpl", "realRequestDownloadStatus", e);
            if (dataCallback != null) {
                dataCallback.onResult(2, getDefaultResultInfo(2));
            }
        }
    }

    /**
     * Reads binding state from ServiceBinder, so this reflects its connection and holds none of
     * its own.
     */
    public boolean isServiceBound() {
        return ServiceBinder.getInstance().isServiceBound();
    }


}
