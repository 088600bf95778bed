/*
 * Serves the system.plugin feature for a hybrid app. A loadPlugin request is accepted only from a
 * fixed allow-list of packages. It reuses the newest installed plugin build under the app's data
 * directory, or else asks a server for a download URL. It then fetches the archive on a background
 * task, unpacks it into a name/version folder and creates its entry class behind a proxy. While
 * loadState is non-zero, further loadPlugin requests wait in pendingRequests, and finishRequests
 * answers them all with one code and sets the state back to idle. Once a load succeeds, hostApi is
 * set, and addCallback and execute requests reach plugin methods through it. The app's destroy
 * event tears down the plugin and its instance.
 */
package org.dornetor.features.plugin;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.lansabex.plugin.IPlugin;
import com.lansabex.plugin.IPluginInstance;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.io.TeeInputStream;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.bridge.CallbackHybridFeature;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.common.utils.FileUtils2;
import org.dornetor.render.jsruntime.value.ExifAttributes;
import org.dornetor.render.jsruntime.value.JsArray;
import org.dornetor.render.jsruntime.value.JsObject;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.apps.AppItem;

/**
 * 插件功能
 */
public class PluginFeature extends CallbackHybridFeature {

    private static final String TAG = "Plugin.PluginFeature";
    // 需加入到此列表中的包名才有权限访问
    private static final Set<String> allowedPackages = new HashSet<>();

    static {
        allowedPackages.add("com.tencent.wifiapp");
        allowedPackages.add("com.vivo.heartRate");
    }

    /**
     * Download location taken from the server reply in downloadPlugin and read by DownloadTask.
     */
    protected String pluginUrl;
    /**
     * Taken from the loadPlugin params. It is used to find installed builds and also as the folder
     * and file name for downloads.
     */
    protected String pluginName;
    // 宿主环境的一些路径配置信息
    private AppDataPaths hostEnvironment;
    // 插件
    private IPlugin plugin;
    // 插件实例
    private IPluginInstance pluginInstance;
    // 提供给插件使用的宿主api
    private PluginHostImpl hostApi;
    // 参数
    private String parameter;
    // 包名
    private String packageName;
    // 生命周期注册回调
    private NativeInterface lifecycleRegistry;
    // 请求队列
    private List<ApiRequest> pendingRequests = new CopyOnWriteArrayList<>();
    // 插件加载状态：0 空闲，1 开始加载，2 获取下载信息，3 下载中，4 安装中，5 加载中
    protected volatile int loadState = 0;

    /**
     * Takes the app paths, calling package and lifecycle registry from the first request only;
     * every later request reuses those values. loadPlugin and execute answer later through the
     * request callback, so they return null here, while addCallback returns its result directly.
     */
    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {

        if (hostEnvironment == null) {
            hostEnvironment = request.getAppDataPaths();
        }
        if (packageName == null) {
            packageName = request.getAppDataPaths().getPackage();
        }
        if (lifecycleRegistry == null) {
            lifecycleRegistry = request.getNativeInterface();
            // The listener is added once. On destroy it releases the plugin and removes itself
            // from the registry.
            lifecycleRegistry.addListener(new LifecycleListener() {
                @Override
                public void onDestroy() {
                    clearPlugin();
                    lifecycleRegistry.removeListener(this);
                }
            });
        }

        String action = request.getAction();
        if (TextUtils.equals("loadPlugin", action)) {
            // A caller outside the allow-list gets no callback at all: the request is never
            // queued, and only a statistic with code 1012 is sent.
            if (!allowedPackages.contains(packageName)) {
                SdkLogger.info(TAG, "Invalid invoke: " + packageName);
                reportFailure(1012);
                return null;
            }
            // The request is queued before the state check, so that if a load is already running,
            // this request is still answered when that load reaches finishRequests.
            pendingRequests.add(request);

            // Only an idle feature starts a load; any state from 1 to 5 means a load for an
            // earlier request is still in progress.
            if (loadState == 0) {
                // 开始处理loadPlugin请求
                try {
                    // Synchronous failures map to 1006 for bad JSON params and to 1005 for
                    // anything else. Both go through reportError, which answers every queued
                    // request and resets loadState to 0.
                    handleLoadPlugin(request);
                } catch (JSONException e) {
                    SdkLogger.error(TAG, "JSON exception", e);
                    reportError(1006, "Params error.");
                } catch (Throwable e) {
                    SdkLogger.error(TAG, "loadPlugin exception", e);
                    reportError(1005, "Load plugin failed.");
                }
            } else {
                // loadPlugin请求已经在处理中
                SdkLogger.debug(TAG, "The loadPlugin action is already running");
            }
        } else if (TextUtils.equals("addCallback", action)) {
            return addCallback(request);
        } else if (TextUtils.equals("execute", action)) {
            handleExecute(request);
        }
        return null;
    }

    @Override
    public String getName() {
        return "system.plugin";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Destroys the instance through the plugin, then the plugin, then the instance directly.
     * Clearing hostApi makes later execute and addCallback requests answer 1009, and lets the next
     * loadPlugin start a fresh load instead of reporting success at once.
     */
    private void clearPlugin() {
        SdkLogger.debug(TAG, "Clear plugin.");
        if (plugin != null) {
            plugin.destroyInstance(pluginInstance);
            plugin.destroy();
            plugin = null;
        }

        if (pluginInstance != null) {
            pluginInstance.destroy();
            pluginInstance = null;
        }

        hostApi = null;
    }

    /**
     * Gives the request's callback to the host API so the plugin can call back into the page. It
     * answers 1009 until a load has succeeded.
     */
    private ApiResult addCallback(ApiRequest request) {
        ApiResult result;
        try {
            if (hostApi != null) {
                hostApi.setBridge(request.getCallback());
                result = ApiResult.SUCCESS;
            } else {
                result = new ApiResult(1009, "Plugin do not init.");
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "execute exception", e);
            result = new ApiResult(1008, "Execute failed.");
        }

        return result;
    }

    /**
     * Invokes the plugin method named by packageName, className and methodName with the params
     * array. The answer always goes through the request callback in the finally block, errors
     * included.
     */
    private void handleExecute(ApiRequest request) {
        ApiResult result = null;
        try {
            if (hostApi != null) {
                ExifAttributes paramsMap = request.getParamsMap();
                final String invokePackageName = paramsMap.getString("packageName");
                final String className = paramsMap.getString("className");
                final String methodName = paramsMap.getString("methodName");
                final JsArray paramsArray = paramsMap.getArray("params");

                Object[] params;
                // Each JS value is passed through as is, except an ArrayBuffer, whose bytes are
                // copied into a byte[]. If the buffer is null or reading fails, that slot stays
                // null.
                if (paramsArray != null) {
                    params = new Object[paramsArray.length()];
                    for (int i = 0; i < paramsArray.length(); i++) {
                        Object unknownValue = paramsArray.get(i);
                        // unknownValue 可能是 ArrayBuffer，需转换为 byte[]
                        if (unknownValue != null && unknownValue instanceof ArrayBuffer) {
                            try {
                                ByteBuffer buffer = ((ArrayBuffer) unknownValue).getByteBuffer();
                                if (buffer != null) {
                                    // The array is sized by limit(), while the copy starts at the
                                    // buffer's current position. If fewer bytes remain, get throws
                                    // and the catch below leaves the slot null.
                                    byte[] bytes = new byte[buffer.limit()];
                                    buffer.get(bytes);
                                    params[i] = bytes;
                                } else {
                                    SdkLogger.error(TAG, "null of byte buffer.");
                                }
                            } catch (Exception e) {
                                // 读取buffer异常时仅记录日志
                                SdkLogger.error(TAG, "Exception of get byte buffer.", e);
                            }
                        } else {
                            params[i] = unknownValue;
                        }
                    }
                } else {
                    // A missing params array passes null to invoke, not an empty array.
                    params = null;
                }

                Object pluginInvokeResult = hostApi.invoke(invokePackageName, className, methodName, params);
                // Simple values come back as their string form under result; for example, an
                // Integer 42 becomes "42". A byte[] comes back as an ArrayBuffer, and any other
                // type answers 1011.
                if (PluginUtils.isSimpleValue(pluginInvokeResult)) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("result", String.valueOf(pluginInvokeResult));
                    result = new ApiResult(ApiResult.CODE_SUCCESS, resultJson);
                } else if (pluginInvokeResult instanceof byte[]) {
                    // 若返回的类型为byte[]，需封装成ArrayBuffer
                    JsObject resultObject = new JsObject();
                    resultObject.put("result", new ArrayBuffer((byte[]) pluginInvokeResult));
                    result = new ApiResult(ApiResult.CODE_SUCCESS, resultObject);
                } else {
                    result = new ApiResult(1011, "Returned value type is not supported");
                }
            } else {
                result = new ApiResult(1009, "Plugin do not init.");
            }
        } catch (JSONException e) {
            SdkLogger.error(TAG, "JSON exception", e);
            result = new ApiResult(1006, "Params error.");
        } catch (Exception e) {
            SdkLogger.error(TAG, "execute exception", e);
            // A PluginException keeps its own code and message; any other exception answers 1008.
            if (e instanceof PluginException) {
                PluginException pe = (PluginException) e;
                result = new ApiResult(pe.code, pe.getMessage());
            } else {
                result = new ApiResult(1008, "Execute failed.");
            }
        } catch (Error e) {
            SdkLogger.error(TAG, "execute error", e);
            if (e instanceof UnsatisfiedLinkError) {
                result = new ApiResult(1010, "SeLinux avc permission deny.");
            } else {
                result = new ApiResult(1008, "Execute failed.");
            }
        } finally {
            request.getCallback().callback(result);
        }
    }

    /**
     * Fills in the class name, version code and description from the APK metadata. When the
     * metadata can't be read, it returns false and leaves those fields as they were.
     */
    private boolean loadApkInfo(PluginInfo info) {
        Map<String, String> apkMetaData = PluginUtils.readApkMetadata(hostEnvironment.getContext(), info.apkPath);

        if (apkMetaData != null) {
            info.reflectionClassName = apkMetaData.get("reflection_classname");
            info.versionCode = apkMetaData.get("version_code");
            info.description = apkMetaData.get("description");
        } else {
            SdkLogger.error(TAG, "Failed to get apk info.");
            return false;
        }

        return true;
    }

    // 安装插件
    protected void installPlugin(PluginInfo info) {
        loadState = 4;
        // The boolean result is not checked; a failed read shows up as an empty
        // reflectionClassName on the next line, which ends the load with 1004.
        loadApkInfo(info); // 加载apk信息，包含class名称
        if (TextUtils.isEmpty(info.reflectionClassName)) {
            reportError(1004, "Failed to get plugin class name.");
            return;
        }

        // Installs into dataDir/name/versionCode, the layout findInstalledApk scans. For example,
        // plugin foo at version 3 ends up as foo/3/foo.apk.
        File pluginDir = new File(hostEnvironment.getDataDir(), info.name + File.separator + info.versionCode);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        // Unpacks into the same folder the APK is moved into, which is the path loadPlugin uses as
        // the dex output directory and passes to findNativeLibDir.
        PluginUtils.extractZip(info.apkPath, pluginDir.getAbsolutePath());
        File newFile = new File(pluginDir.getAbsolutePath(), info.name + ".apk");
        // If the move fails, apkPath still points at the downloaded file and loading goes on from
        // there.
        if (new File(info.apkPath).renameTo(newFile)) {
            new File(info.apkPath).deleteOnExit();
            info.apkPath = newFile.getAbsolutePath();
        }
        loadPlugin(info);
    }

    // 加载安装好的插件
    private void loadPlugin(PluginInfo info) {
        // The APK's parent folder is both the dex output directory and the base for the native
        // library lookup.
        loadState = 5;
        File apkFile = new File(info.apkPath);
        String path = apkFile.getParent();
        if (TextUtils.isEmpty(path)) {
            reportError(1005, "Failed to get parent path of apk file.");
            return;
        }
        // DEX文件输出路径
        String optimizedDirectory = path;
        // 查找library文件输出路路径
        String librarySearchPath = PluginUtils.findNativeLibDir(hostEnvironment.getContext(), path);
        // The parent is the system class loader, not this class's loader, so the plugin's
        // interface types are separate Class objects from the host's; PluginProxyHandler bridges
        // the two. getInstance hands back the loader from the first load in the process, so a
        // later load of a different APK path still uses that first loader.
        PluginClassLoader classLoader = PluginClassLoader.getInstance(apkFile.getAbsolutePath(), optimizedDirectory, librarySearchPath, ClassLoader.getSystemClassLoader());
        try {
            if (!TextUtils.isEmpty(info.reflectionClassName)) {
                Class<?> clazz = classLoader.loadClass(info.reflectionClassName);
                //反射初始化实例
                Constructor constructor = clazz.getConstructor();
                Object object = constructor.newInstance();
                // The entry class needs a public no-arg constructor. The raw object is wrapped in
                // an IPlugin proxy that forwards each call by method name and parameter types.
                plugin = (IPlugin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IPlugin.class}, new PluginProxyHandler(object));
            }
        } catch (Throwable e) {
            // Failures here are only logged; plugin stays null and the check below reports 1005.
            SdkLogger.error(TAG, "Exceptin of create ClassLoader", e);
        }

        if (plugin == null) {
            reportError(1005, "IPlugin is null");
            return;
        }
        // Start-up order: init the plugin with the caller's parameter string, create an instance,
        // init it with the app context, register hostApi under the name system, then invoke
        // registerAPI.
        plugin.init(parameter);
        pluginInstance = plugin.createInstance();
        if (pluginInstance == null) {
            reportError(1005, "IPluginInstance is null");
            return;
        }
        pluginInstance.init(hostEnvironment.getContext());
        hostApi = new PluginHostImpl();
        pluginInstance.registerHostAPI("system", hostApi);
        pluginInstance.invokeMethod("registerAPI");
        // Code 0 also goes through reportError, so success answers all queued requests, resets
        // loadState and sends a statistic with code 0.
        reportError(0, "success");
    }

    /**
     * Asks the server for the plugin's download location, keyed by the calling package. A reply
     * with a non-empty so path sets pluginUrl and starts the file download; any other outcome
     * gives every queued request code 1003.
     */
    protected void downloadPlugin(ApiRequest request) {
        loadState = 2;
        DataLoader2 dataLoader = new NetDataLoader<>(request.getNativeInterface().getContext());

        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", request.getAppDataPaths().getPackage());
        params = NetworkUtils.addRequestId(params, "Plugin.PluginFeature");

        dataLoader.load(ApiUrls.downloadUrl, params, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return toAppItem(jsonObject);
            }

            public AppItem toAppItem(JSONObject jsonObject) throws JSONException {
                // The item is read from the reply's value object.
                return AppItem.fromJson(jsonObject.optJSONObject("value"));
            }
        }, new DataLoader2.LoadCallback<AppItem>() {
            @Override
            public void onSuccess(LoadResult<AppItem> result) {
                AppItem appItem = result.getData();
                if (appItem == null || TextUtils.isEmpty(appItem.getSoPath())) {
                    reportError(1003, "Get plugin download info failed");
                    return;
                }
                setPluginUrl(appItem.getSoPath());
                downloadPluginFile(request);
            }

            @Override
            public void onFailure(LoadResult<AppItem> result) {
                reportError(1003, "Get plugin download info failed");
            }
        });
    }

    /**
     * Always returns true. Failures are either reported through reportError or thrown as
     * JSONException to handleRequest.
     */
    private boolean handleLoadPlugin(ApiRequest request) throws JSONException {
        loadState = 1;
        if (hostApi != null) { // 已经成功加载过插件
            // A plugin loaded earlier is reused: queued requests get success with no statistic,
            // and finishRequests sets loadState back to 0.
            finishRequests(0, "success", false);
        } else {
            JSONObject jsonObject = request.getJSONParams();
            pluginName = jsonObject.optString("name");
            // optInt gives 0 when versionCode is missing, so any installed numbered build then
            // qualifies.
            int versionCode = jsonObject.optInt("versionCode");
            parameter = jsonObject.optString("parameter");

            SdkLogger.info(TAG, "versionCode: " + versionCode + " -- name: " + pluginName);

            // 依据安装目录查找插件
            String installedApkPath = findInstalledApk(request, pluginName, versionCode);
            if (!TextUtils.isEmpty(installedApkPath)) {
                PluginInfo info = new PluginInfo(pluginName, installedApkPath);
                // The result is ignored; an empty class name makes loadPlugin skip reflection and
                // report 1005.
                loadApkInfo(info);
                loadPlugin(info);
            } else {
                downloadPlugin(request);
            }
        }

        return true;
    }

    protected boolean downloadPluginFile(ApiRequest request) {
        loadState = 3;
        // Refuses a missing name, a name containing a path separator, or "..", so the download
        // stays one folder below the data directory.
        if (pluginName == null || pluginName.contains(File.separator) || "..".equals(pluginName)) {
            reportError(1006, "Params error.");
            return false;
        }
        PluginInfo info = new PluginInfo();
        info.name = pluginName;
        // The download lands in dataDir/name/name.apk; installPlugin later moves it into the
        // version folder.
        File soFile = new File(request.getAppDataPaths().getDataDir() + File.separator + info.name, info.name + ".apk");
        info.targetPath = soFile.getAbsolutePath();
        info.apkPath = soFile.getAbsolutePath();
        // The download runs on an AsyncTask, and onPostExecute continues with installPlugin.
        new DownloadTask(info).execute();
        return true;
    }

    /**
     * Returns the APK in the highest-numbered version folder under dataDir/name, provided that
     * number is at least the requested versionCode and the file exists; otherwise it returns null.
     * For example, with folders 2 and 5 and a request for 4 it returns .../5/name.apk, while a
     * request for 6 returns null and a download follows.
     */
    private String findInstalledApk(ApiRequest request, String pluginName, int versionCode) {
        try {
            if (pluginName != null && !pluginName.contains(File.separator)) {
                File soFile = new File(request.getAppDataPaths().getDataDir() + File.separator + pluginName);
                if (soFile.exists() && soFile.isDirectory()) {
                    File[] fileList = soFile.listFiles();
                    // 宿主之前安装过该插件
                    if (fileList != null && fileList.length > 0) {
                        int latestVersionCode = -1; // 当前已经安装过的插件的最新版本
                        String name;
                        for (int i = 0; i < fileList.length; i++) {
                            name = fileList[i].getName();
                            // Only folder names are parsed. A non-numeric folder name throws
                            // NumberFormatException, which is caught below, so the method returns
                            // null.
                            if (fileList[i].isDirectory() && Integer.valueOf(name) > latestVersionCode) {
                                latestVersionCode = Integer.valueOf(name);
                            }
                        }
                        // 使用已经安装的插件
                        if (versionCode <= latestVersionCode) {
                            File file = new File(soFile, String.valueOf(latestVersionCode) + File.separator + pluginName + ".apk");
                            if (file.exists()) {
                                return file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "Exception of check plugin download info.", e);
        }

        return null;
    }

    protected void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }

    /**
     * Same as finishRequests with statistics turned on; it is used for success as well.
     */
    protected void reportError(int code, String msg) {
        finishRequests(code, msg, true);
    }

    /**
     * Answers every queued request with the same code and message, then empties the queue and sets
     * loadState back to 0. With an empty queue, loadState is left unchanged.
     */
    protected void finishRequests(int code, String msg, boolean statistic) {
        SdkLogger.debug(TAG, "code = " + code + " -- msg = " + msg);
        // 处理请求列表中的所有请求
        if (pendingRequests != null && pendingRequests.size() > 0) {
            for (ApiRequest req : pendingRequests) {
                if (req != null) {
                    req.getCallback().callback(new ApiResult(code, msg));
                } else {
                    SdkLogger.error(TAG, "request is null.");
                }
            }
            pendingRequests.clear();

            loadState = 0;
        } else {
            SdkLogger.error(TAG, "Do not have request in list.");
        }

        if (statistic) {
            reportFailure(code);
        }
    }

    /**
     * Sends a statistics event with the calling package and the code. It reads hostEnvironment,
     * which handleRequest sets on the first request.
     */
    private void reportFailure(int error) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("app_pkg", packageName);
        hashMap.put("failure_type", String.valueOf(error));

        StatisticsReporter.reportEvent(hostEnvironment.getContext(), "00097|022", hashMap, true);
    }

    /**
     * Carries one plugin through download and install. targetPath is where the download is
     * written, apkPath is where the APK currently sits, and the last three fields come from the
     * APK metadata.
     */
    public class PluginInfo {
        public String name;
        public String apkPath;
        public String targetPath;

        public String reflectionClassName;
        public String versionCode;
        public String description;

        public PluginInfo() {
        }

        public PluginInfo(String name, String apkPath) {
            this.name = name;
            this.apkPath = apkPath;
        }
    }

    /**
     * Downloads pluginUrl to pluginInfo.targetPath in the background, then continues with the
     * install in onPostExecute on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private PluginInfo pluginInfo;

        public DownloadTask(PluginInfo info) {
            pluginInfo = info;
        }

        /**
         * execute() passes no arguments, so the varargs array is empty and download ignores it.
         */
        protected Boolean doInBackground(String... paramsArrayOfString) {
            return download(paramsArrayOfString);
        }

        protected Boolean download(String... paramsArrayOfString) {
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(pluginUrl);
                conn = (HttpURLConnection) url.openConnection();
                int code = conn.getResponseCode();
                // Only 2xx responses open the stream. Any other code disconnects, and the method
                // returns false.
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                    inputStream = conn.getInputStream();
                } else {
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                SdkLogger.error(TAG, "url connection failed.", e);
                return false;
            } catch (IOException e) {
                SdkLogger.error(TAG, "io failed.", e);
                return false;
            } catch (Exception e) {
                SdkLogger.error(TAG, "download rpk stream failed", e);
                return false;
            }
            if (inputStream != null) {
                File file = new File(this.pluginInfo.targetPath);
                // Creates the plugin's folder and replaces any earlier file at the same path.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete(); // 覆盖原文件
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        SdkLogger.error(TAG, "IO Exception.", e);
                    }
                }
                TeeInputStream tee = null;
                try {
                    tee = new TeeInputStream(inputStream, file);
                    // readAll reads the whole response through the tee stream, which was given the
                    // target file.
                    tee.readAll();
                } catch (FileNotFoundException e) {
                    SdkLogger.error(TAG, "TeeInputStream: file not found.", e);
                    return false;
                } catch (IOException e) {
                    SdkLogger.error(TAG, "TeeInputStream: io failed.", e);
                    return false;
                } finally {
                    FileUtils2.closeQuietly(tee);
                    // The raw stream is closed directly only when the tee was never built.
                    if (tee == null) {
                        FileUtils2.closeQuietly(inputStream);
                    }
                    conn.disconnect();
                }
                return true;
            } else {
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            onDownloadResult(result);
        }

        /**
         * Install failures, Errors included, are caught and reported as 1005, so queued requests
         * are still answered.
         */
        protected void onDownloadResult(Boolean success) {
            if (success) {
                try {
                    installPlugin(this.pluginInfo);
                } catch (Throwable e) {
                    SdkLogger.error(TAG, "loadPlugin exception", e);
                    reportError(1005, "Load plugin failed.");
                }
            } else {
                reportError(1003, "Download failed.");
            }
        }
    }

}
