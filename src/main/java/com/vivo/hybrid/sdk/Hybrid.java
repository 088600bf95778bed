package com.vivo.hybrid.sdk;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import vivo.util.LogUtils;

/**
 * Static entry point; the execute overloads only forward to HybridManager2.getInstance(), and
 * results arrive only through the given callback.
 */
public class Hybrid {

    private static final String TAG = "SDK.Hybrid";

    /********************************************
     *****************Error Code***************
     *******************************************/
    public static final int SUCCESS = 0;
    /**
     * Shares the value 0 with SUCCESS, so compare a code only against the constant meant for that
     * context.
     */
    public static final int CLIENT_TYPE_NORMAL = 0;

    /**
     * 接口调用超时.
     */
    public static final int ERR_CALLBACK_TIMEOUT = -1;
    /**
     * 容器未安装.
     */
    public static final int ERR_PLATFORM_NOT_INSTALLED = -2;
    /**
     * 容器绑定Service失败.
     */
    public static final int ERR_BIND_SERVICE = -3;
    /**
     * 参数校验不通过，请按照提示修复代码.
     */
    public static final int ERR_CHECK_REQUEST = -4;
    /**
     * 连续重复调用.
     */
    public static final int ERR_CHECK_REPEAT = -5;
    /**
     * 跳转环境不支持.
     */
    public static final int ERR_CHECK_CONTEXT = -6;
    /**
     * 接口执行失败.
     */
    public static final int ERR_EXECUTE = -7;
    /**
     * 通用接口执行失败.
     */
    public static final int ERR_EXECUTE_REMOTE = -8;
    /**
     * Undocumented; it sits with the container-side codes -404, -500, -501 and -600, while -1 to
     * -8 are the local codes above.
     */
    public static final int ERR_REMOTE_COMPATIBLE = -404;
    /**
     * 通用接口执行失败.
     */
    public static final int ERR_REMOTE_EXECUTE = -500;
    /**
     * 参数不合法.
     */
    public static final int ERR_PARAM_ILLEGAL = -501;

    /**
     * 接口需更新
     */
    public static final int STICKY_UPDATE = -600;

    /********************************************
     **************API回调Callback**************
     *******************************************/
    public static interface AbsCallback {
    }

    /**
     * AbsCallback is an empty marker; its three subtypes differ only in what the result carries:
     * text, text plus one file descriptor, or an array of descriptors.
     */
    public static interface Callback extends AbsCallback {
        void callback(int code, String result);
    }

    public static interface SingleFileCallback extends AbsCallback {
        void callback(int code, String result, ParcelFileDescriptor fd);
    }

    public static interface MultiFilesCallback extends AbsCallback {
        void callback(int code, ParcelFileDescriptor[] fds);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context 执行的上下文
     * @param request 封装的请求
     * @param cb      回调
     */
    public static void execute(Context context,
                               Request request, Callback cb) {
        // Delegates with a callback timeout of 0; use the four-argument overload to pass a custom
        // value.
        execute(context, request, cb, 0L);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context         执行的上下文
     * @param request         封装的请求
     * @param cb              回调
     * @param callbackTimeout 自定义超时
     */
    public static void execute(Context context,
                               Request request, Callback cb, long callbackTimeout) {
        HybridManager2.getInstance().execute(context, request, cb, callbackTimeout);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context            执行的上下文
     * @param request            封装的请求
     * @param singleFileCallback 回调
     */
    public static void executeSingleFile(Context context, Request request,
                                         SingleFileCallback singleFileCallback) {
        // Delegates with a callback timeout of 0; use the four-argument overload to pass a custom
        // value.
        executeSingleFile(context, request, singleFileCallback, 0L);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context            执行的上下文
     * @param request            封装的请求
     * @param singleFileCallback 回调
     * @param callbackTimeout    自定义超时
     */
    public static void executeSingleFile(Context context, Request request,
                                         SingleFileCallback singleFileCallback, long callbackTimeout) {
        HybridManager2.getInstance().execute(context, request, singleFileCallback, callbackTimeout);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context            执行的上下文
     * @param request            封装的请求
     * @param cb                 回调
     */
    public static void executeMultiFiles(Context context, Request request,
                                         MultiFilesCallback cb) {
        // Delegates with a callback timeout of 0; use the four-argument overload to pass a custom
        // value.
        executeMultiFiles(context, request, cb, 0L);
    }

    /**
     * 和快应用容器之间的通用接口.
     *
     * @param context         执行的上下文
     * @param request         封装的请求
     * @param cb              回调
     * @param callbackTimeout 自定义超时
     */
    public static void executeMultiFiles(Context context, Request request,
                                         MultiFilesCallback cb, long callbackTimeout) {
        HybridManager2.getInstance().execute(context, request, cb, callbackTimeout);
    }

    /**
     * 是否已安装快应用容器.
     *
     * @param context 执行的上下文
     */
    public static boolean isHybridPlatformInstalled(Context context) {
        // A null context is logged and reported as not installed instead of throwing.
        if (context == null) {
            LogUtils.error(TAG, "Null of context.");
            return false;
        }
        return HybridManager2.isHybridInstalled(context);
    }

    /**
     * 获取快应用容器信息.
     *
     * @param context 执行的上下文
     */
    public static HybridPlatformInfo getHybridPlatformInfo(Context context) {
        // Returns null for a null context, so callers must check the result.
        if (context == null) {
            LogUtils.error(TAG, "Null of context.");
            return null;
        }
        return HybridManager2.getPlatformInfo(context);
    }

    /**
     * 断开快应用容器连接.
     *
     * @param context 执行的上下文
     */
    public static void disconnect(Context context) {
        // Unlike the install queries, this passes context on without a null check.
        HybridManager2.getInstance().disconnect(context);
    }

    /**
     * 是否是快应用deeplink.
     *
     * @param context 执行的上下文
     * @param uri     待判断的uri
     * @deprecated
     */
    @Deprecated
    public static boolean isHybridDeepLink(Context context, String uri) {
        // The context argument is ignored; only the uri is examined.
        return HybridManager2.isHybridUrl(uri);
    }

    /**
     * 获取快应用容器包名.
     *
     * @param context 执行的上下文
     */
    public static String getHybridPlatformPkgName(Context context) {
        // The context argument is ignored.
        return HybridManager2.getServerPackage();
    }
}
