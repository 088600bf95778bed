/*
 * Loads an image for the native engine and replies with a key under which native code holds the
 * decoded data. Sources come in three kinds. Remote URLs are downloaded into the LRU or plain
 * cache directory; this includes internal files/http(s) paths with no local file, which are first
 * rewritten back to URLs. Base64 data URIs go straight to the native loader. Any other source is
 * resolved to a local file. Every branch ends in getNativeBytesImage, which reports either the key
 * or an error through the request callback. Decoding and downloads are coordinated through one
 * single-thread executor and a per-download listener.
 */
package com.vivo.hybrid.game.feature.media;

import android.text.TextUtils;

import com.cocos.game.JNI;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.net.HttpConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.StringUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.inspect.InspectorManager;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download.DownloadTaskBuilder;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.download.util.UrlFileNameUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 提供图片加载功能。
 */
public class GameLoadImageFeature extends AbstractHybridFeature {
    public static final String TAG = "GameLoadImageFeature";

    protected static final String FEATURE_NAME = "game.loadimage";

    protected static final String ACTION_LOAD_IMAGE = "loadImage";

    protected static final String REQUEST_PARAMS_SRC = "src";


    protected static final String RESULT_PARAMS_KEY = "key";

    /**
     * This flag picks the cache directory and the skip-verify flag, and it decides whether
     * downloaded files are also registered in the memory LRU. It is read once in the constructor,
     * so the initial true is always overwritten.
     */
    private boolean mGameCachelru = true;

    public GameLoadImageFeature() {
        mGameCachelru = DiskCacheManager.getInstance().isLruEnabled();
    }

    /**
     * A single worker thread means queued image decodes run one at a time, in submission order.
     */
    private static final int CORE_POOL_SIZE = 1;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Other actions, and requests without JSON params, return SUCCESS without invoking the
        // callback.
        if(TextUtils.equals(request.getAction(), ACTION_LOAD_IMAGE)) {
            JSONObject params = request.getJSONParams();
            if (params != null) {
                final String src =  params.optString(REQUEST_PARAMS_SRC);
                // optString yields an empty string for a missing key, so an absent src is rejected
                // here too.
                if(TextUtils.isEmpty(src)) {
                    request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "src is empty"));
                    FaqStatisticsManager.getInstance().recordLoadImageFail("src is empty");
                    return Response.ERROR;
                }
                String convertSrc = convertSrc(request, src);
                LogUtils.logInfo(TAG, "src:" + convertSrc);
                // Both scheme checks are case-sensitive prefix matches.
                if (convertSrc.startsWith("http://") || convertSrc.startsWith("https://")) {
                    LogUtils.logInfo(TAG, "src:" + convertSrc);
                    final File downloadFile;
                    if (mGameCachelru) {
                        downloadFile = request.getApplicationContext().getLruCacheDir();
                    } else {
                        downloadFile = request.getApplicationContext().getCacheDir();
                    }
                    // A null directory or a failed mkdirs stops the request before any download
                    // starts.
                    if (downloadFile == null || !FileUtils.mkdirs(downloadFile)) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "can't make download file"));
                        FaqStatisticsManager.getInstance().recordLoadImageFail("can't make download file");
                        return Response.ERROR;
                    }
                    // The cache file name is derived from the URL. The reuse path below depends on
                    // an earlier download having left a file under this name.
                    String fileName = UrlFileNameUtils.getFileName(convertSrc);
                    final File bitmapFile = new File(downloadFile, fileName);
                    if (!FileHelper.isValidUri(bitmapFile.getAbsolutePath())) {
                        request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Illegal filename: "
                                + fileName));
                        FaqStatisticsManager.getInstance().recordLoadImageFail("Illegal filename: "
                                + fileName);
                        return Response.ERROR;
                    }
                    // Reuse needs all of these: fluency mode, no pending update, a URL without
                    // that substring, an existing file, and an age under 3,600,000 ms. For
                    // example, a file modified 30 minutes ago (1,800,000 ms) is decoded from disk,
                    // while one modified 2 hours ago (7,200,000 ms) is downloaded again.
                    if (GameRuntime.getInstance().isFluencyMode() && !GameRuntime.getInstance().isUpdate()) {
                        if ((!convertSrc.contains("vendor.example")) && bitmapFile.exists()) {
                            long currentTimes = System.currentTimeMillis();
                            LogUtils.logInfo(TAG, "valid time ：" + String.valueOf(currentTimes - bitmapFile.lastModified()));
                            if (currentTimes - bitmapFile.lastModified() < 60 * 60 * 1000) {
                                // The decode is queued and SUCCESS is returned at once. The key
                                // arrives later through the callback.
                                EXECUTOR.INSTANCE.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNativeBytesImage(bitmapFile.getAbsolutePath(), request);
                                    }
                                });
                                // When the LRU directory is off, the reused file is recorded in
                                // the memory LRU under its internal URI, with its size and
                                // directory flag.
                                if (!mGameCachelru) {
                                    String uri = request.getApplicationContext().getInternalUri(bitmapFile);
                                    DiskCacheManager.getInstance().getMemoryLruCache()
                                            .put(uri, bitmapFile.length(), bitmapFile.isDirectory());
                                }
                                return Response.SUCCESS;
                            }
                        }
                    }
                    // The task writes to bitmapFile's absolute path on one thread and skips
                    // verification only when the LRU directory is in use. Completion is reported
                    // to a listener bound to this request.
                    final DownloadTaskBuilder downloadTaskBuilder = DownloadManager2.createBuilder().createTask(convertSrc)
                            .setMode(4).setThreadCount(1).setSkipVerify(mGameCachelru).setPath(bitmapFile.getAbsolutePath())
                            .addHeader("User-Agent", "qg.loadImage" + "-" + UserAgentHelper.getHttpUserAgentSegment())
                            .setListener(new FileDownloadListener(request, mGameCachelru));
                    //非调试模式下不做拦截
                    if (DebugManager.getInstance().isDebugMode()) {
                        // The task id makes the request id unique per download, so the inspector
                        // can match the header to the report made here.
                        String requestId = "loadImage" + "-" + downloadTaskBuilder.getTaskId();
                        downloadTaskBuilder.addHeader("requestId", requestId);
                        InspectorManager.getInstance().interceptReportPre(convertSrc, requestId);
                    }
                    DownloadTask downloadInfo = downloadTaskBuilder.start();
                    // invokeInner returns SUCCESS before the download finishes. The result reaches
                    // the script from FileDownloadListener.
                    downloadInfo.execute();
                    // Network reporting happens only for started downloads, not for the
                    // cache-reuse path.
                    HttpConfig.get().reportNetwork(TAG,convertSrc);
                } else if(isBase64(convertSrc)) {
                    // Base64 sources are decoded directly inside invokeInner rather than being
                    // queued.
                    getNativeBytesImage(convertSrc, request);
                } else {
                    //去除 file:/ 前缀
                    if (convertSrc.startsWith("file:/")) {
                        // Six characters is exactly the length of "file:/", so "file:/a/b.png"
                        // becomes "a/b.png".
                        convertSrc = convertSrc.substring(6);
                    }
                    //本地图片转换成绝对路径
                    File underlyingFile = request.getApplicationContext().getUnderlyingFile(convertSrc);
                    //convertSrc结尾必须为文件名不能为路径
                    if (convertSrc.endsWith("/") || (underlyingFile == null || !underlyingFile.exists())) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "underlyingFile is illegal"));
                        FaqStatisticsManager.getInstance().recordLoadImageFail("underlyingFile is illegal");
                        return Response.ERROR;
                    }
                    // From here on, the absolute path serves both as the memory LRU key and as the
                    // path given to the native loader.
                    convertSrc = underlyingFile.getAbsolutePath();
                    //添加快应用内部资源纳入缓存管理
                    DiskCacheManager.getInstance().getMemoryLruCache().put(convertSrc, underlyingFile.length(), underlyingFile.isDirectory());
                    getNativeBytesImage(convertSrc, request);
                }
            }
        }
        return Response.SUCCESS;
    }

    private String convertSrc(Request request, String convertSrc) {
        try {
            if(convertSrc.startsWith("internal://files/https/") ||
                    convertSrc.startsWith("internal://files/http/")) {
                File underlyingFile = request.getApplicationContext().getUnderlyingFile(convertSrc);
                if (convertSrc.endsWith("/") ||
                        (underlyingFile == null || !underlyingFile.exists())) {
                    int httpsIndex = convertSrc.indexOf("internal://files/https/");
                    if (httpsIndex != -1) {
                        String substring = convertSrc.substring(httpsIndex + 23);
                        convertSrc = "https://" + substring;
                    }
                    int httpIndex = convertSrc.indexOf("internal://files/http/");
                    if (httpIndex != -1) {
                        String substring = convertSrc.substring(httpIndex + 22);
                        convertSrc = "http://" + substring;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "convertSrc failed", e);
        }
        return convertSrc;
    }

    private boolean isBase64(String src) {
        // A data URI counts only if it has both the "data:" prefix and a "base64," marker
        // somewhere in it.
        return src.startsWith("data:") && src.contains("base64,");
    }

    /**
     * The holder class creates the pool on first use, and every instance of this feature shares
     * it.
     */
    private static class EXECUTOR {
        private static final Executor INSTANCE = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    @Override
    public Executor getExecutor(Request request) {
        return EXECUTOR.INSTANCE;
    }

    private void getNativeBytesImage(String file,Request request) {
        try {
            // The key hashes the path together with the current time, so loading the same file
            // twice yields different keys.
            String imgKey = StringUtils.md5Summary(file + System.currentTimeMillis());
            // The native loader returns true on success. The scale flag is read from ImageScaleOpt
            // at call time.
            boolean ret = JNI.nativeLoadImageData(file, imgKey,ImageScaleOpt.getInstance().isImageScaleOpen());
            if(ret) {
                JSONObject result = new JSONObject();
                result.put(RESULT_PARAMS_KEY,imgKey);
                request.getCallback().callback(new Response(result));
            } else {
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR,"native get imageinfo error") );
                FaqStatisticsManager.getInstance().recordLoadImageFail("native get imageinfo error");
            }
        } catch (OutOfMemoryError oom) {
            //oom捕获
            LogUtils.logWtf(TAG,"OutOfMemoryError failed!");
            FaqStatisticsManager.getInstance().recordLoadImageFail("OutOfMemoryError");
            System.gc();
            System.runFinalization();
            request.getCallback().callback(Response.ERROR);
        } catch (Exception e) {
            LogUtils.logWtf(TAG,"Exception occur!");
            // Any other exception is recorded by its message and answered with a bare ERROR.
            FaqStatisticsManager.getInstance().recordLoadImageFail(e.getMessage());
            request.getCallback().callback(Response.ERROR);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * One listener exists per download and keeps the request, the LRU flag, the reported total
     * size and the start time used in network monitoring.
     */
    private class FileDownloadListener implements DownloadListener2 {
        private Request mRequest;
        private long mSize;
        private boolean mOpenLru;
        private long mLoadImgStartTime;

        public FileDownloadListener(Request request, boolean openLru) {
            mRequest = request;
            mOpenLru = openLru;
            // The start time is taken when the builder is set up, just before the task starts, so
            // it includes task setup.
            mLoadImgStartTime = System.currentTimeMillis();
        }

        @Override
        public void onDownloadSuccess(final DownloadTask downloadInfo) {
            // An empty path is answered with an error instead of a decode.
            if (!TextUtils.isEmpty(downloadInfo.getPath())) {
                EXECUTOR.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        getNativeBytesImage(downloadInfo.getPath(), mRequest);
                    }
                });
                // Unlike the reuse path, this LRU entry is stored without a directory flag.
                if (!mOpenLru) {
                    File downloadFile = new File(downloadInfo.getPath());
                    String uri = mRequest.getApplicationContext().getInternalUri(downloadFile);
                    DiskCacheManager.getInstance().getMemoryLruCache()
                            .put(uri, downloadFile.length());
                }
            } else {
                mRequest.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "onDownload file data error"));
                FaqStatisticsManager.getInstance().recordLoadImageFail("onDownload file data error");
            }
            // The network monitor logs a success here even when the path was empty. mSize is zero
            // if no progress callback reported a total.
            NetworkMonitorManager.getInstance().dispatchNetHandle(downloadInfo.getName(), "loadImage", "", true, "0", mSize, mLoadImgStartTime);
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadInfo, int errcode, String msg) {
            mRequest.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "download file error" + msg));
            FixStateRecorder.getInstance().onCpRequestError(msg);
            // The failure is recorded in two places: the fix-state recorder gets the message, and
            // the FAQ statistics get the error code joined to the message.
            FaqStatisticsManager.getInstance().recordLoadImageFail(errcode + msg);
            //网络监控埋点
            NetworkMonitorManager.getInstance().dispatchNetHandle(downloadInfo.getName(),"loadImage",errcode + ":" + msg,false,String.valueOf(errcode), mSize, mLoadImgStartTime);
        }

        @Override
        public void onDownloadProgress(DownloadTask downloadInfo, long downloadSize, long total) {
            // Only the first nonzero total is kept. A total of zero leaves mSize at zero, so the
            // check repeats on the next progress callback.
            if (mSize == 0) {
                mSize = total;
            }
        }

        @Override
        public void onDownloadCancelled(DownloadTask downloadInfo) {
            // Cancellation replies with an error and records it, but sends no network monitor
            // report.
            mRequest.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "download file cancel"));
            FaqStatisticsManager.getInstance().recordLoadImageFail("download file cancel");
        }
    }
}
