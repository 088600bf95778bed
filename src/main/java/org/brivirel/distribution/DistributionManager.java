package org.brivirel.distribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.brivirel.cache.CacheException;
import org.brivirel.cache.CacheManager2;
import org.brivirel.cache.PackageZipExtractor;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.AppInstallType;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.source.AppSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Installs app packages through the distribution provider the platform registers as "package",
 * keeps each app's install source, tells an app's install state (getStatus: 0 none, 1 update,
 * 2 ready) and hands preview info and install results to the listeners on the main thread.
 */
public class DistributionManager {
    private static final String TAG = "DistributionManager";
    public static final String PROVIDER_NAME = "package";

    public static final int APP_STATUS_NONE = 0;
    public static final int APP_STATUS_UPDATE = 1;
    public static final int APP_STATUS_READY = 2;

    public static final int CODE_INSTALL_OK = 0;
    public static final int CODE_INSTALLING = 1;
    public static final int CODE_INSTALL_ERROR = 2;
    public static final int CODE_INSTALL_CANCEL = 5;

    private static volatile DistributionManager sInstance;

    private final Map<String, AppSource> installSources = new ConcurrentHashMap<>();
    private final Set<String> installing = ConcurrentHashMap.newKeySet();
    private final List<PreviewListener> previewListeners = new CopyOnWriteArrayList<>();
    private final List<InstallListener> installListeners = new CopyOnWriteArrayList<>();
    private final List<InstallStatusListener> installStatusListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected DistributionManager() {
    }

    public static DistributionManager getInstance() {
        if (sInstance == null) {
            synchronized (DistributionManager.class) {
                if (sInstance == null) {
                    sInstance = new DistributionManager();
                }
            }
        }
        return sInstance;
    }

    public interface PreviewListener {
        void onPreviewInfo(String packageName, PreviewInfo previewInfo);

        void onLoadProgress(String packageName, int step, int percent);
    }

    public interface InstallListener {
        void onInstallResult(String packageName, int statusCode, int errorCode);

        void onInstallInfoChanged(String packageName, InstallInfo installInfo);
    }

    public interface InstallStatusListener {
        void onPreviewInfo(String packageName, PreviewInfo previewInfo);

        void onInstallResult(String packageName, int statusCode, int errorCode);
    }

    public void registerListener(PreviewListener listener) {
        if (listener != null && !previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    public void unregisterListener(PreviewListener listener) {
        previewListeners.remove(listener);
    }

    public void addInstallListener(InstallListener listener) {
        if (listener != null && !installListeners.contains(listener)) {
            installListeners.add(listener);
        }
    }

    public void removeInstallListener(InstallListener listener) {
        installListeners.remove(listener);
    }

    public void addInstallStatusListener(InstallStatusListener listener) {
        if (listener != null && !installStatusListeners.contains(listener)) {
            installStatusListeners.add(listener);
        }
    }

    public void removeInstallStatusListener(InstallStatusListener listener) {
        installStatusListeners.remove(listener);
    }

    private Context context() {
        return Runtime.getInstance().getContext();
    }

    private DistributionProvider provider() {
        return ProviderManager.getDefault().getProvider(PROVIDER_NAME);
    }

    /** 0: not installed or installing; 1: installed with an update due; 2: ready to run. */
    public int getStatus(String packageName) {
        Context context = context();
        if (TextUtils.isEmpty(packageName) || context == null
                || !CacheManager2.getInstance(context).hasCache(packageName)) {
            return APP_STATUS_NONE;
        }
        if (installing.contains(packageName)) {
            return APP_STATUS_NONE;
        }
        DistributionProvider provider = provider();
        if (provider != null && provider.needUpdate(packageName)) {
            return APP_STATUS_UPDATE;
        }
        return APP_STATUS_READY;
    }

    /** The source the app was last installed or launched from, null when none is known. */
    public LaunchSource getInstallSource(String packageName) {
        AppSource source = packageName == null ? null : installSources.get(packageName);
        if (source == null || source instanceof LaunchSource) {
            return (LaunchSource) source;
        }
        return LaunchSource.parseSource(source.toJson().toString());
    }

    public LaunchSource getPerformanceInfo(String packageName) {
        return getInstallSource(packageName);
    }

    public void setInstallSource(String packageName, AppSource source) {
        if (packageName != null && source != null) {
            installSources.put(packageName, source);
        }
    }

    public DistributionInfo getDistributionInfo(String packageName) {
        DistributionProvider provider = provider();
        if (provider == null) {
            return null;
        }
        try {
            return provider.getInfo(packageName);
        } catch (Exception e) {
            Log.w(TAG, "getDistributionInfo failed: " + packageName, e);
            return null;
        }
    }

    public void scheduleInstall(String packageName, AppSource source, boolean background) {
        scheduleInstall(packageName, null, source, background);
    }

    public void scheduleInstall(String packageName, String path, AppSource source) {
        scheduleInstall(packageName, path, source, false);
    }

    /**
     * Installs packageName on the install thread from what the provider downloads. path is the
     * page the launch opens ("/Detail"), not a package file: the whole package (each subpackage
     * still due) is installed, so the page is in it. A package file a caller hands (a remote
     * install, the debugger) goes through CacheManager2.install. A package already being
     * installed is not queued twice.
     */
    public void scheduleInstall(final String packageName, final String path, AppSource source,
                                final boolean background) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        setInstallSource(packageName, source);
        if (!installing.add(packageName)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int statusCode;
                int errorCode = CODE_INSTALL_ERROR;
                try {
                    statusCode = install(packageName, background) ? CODE_INSTALL_OK : CODE_INSTALL_ERROR;
                } catch (Exception e) {
                    Log.w(TAG, "install failed: " + packageName, e);
                    statusCode = CODE_INSTALL_ERROR;
                    if (e instanceof CacheException) {
                        errorCode = ((CacheException) e).getCode();
                    }
                } finally {
                    installing.remove(packageName);
                }
                notifyInstallResult(packageName, statusCode, statusCode == CODE_INSTALL_OK ? 0 : errorCode);
            }
        });
    }

    private boolean install(String packageName, boolean background) throws Exception {
        Context context = context();
        if (context == null) {
            return false;
        }
        boolean updated = CacheManager2.getInstance(context).hasCache(packageName);
        File appDir = CacheManager2.getInstance(context).getEntry(packageName).getPackageDir();
        DistributionProvider provider = provider();
        if (provider == null) {
            Log.w(TAG, "no distribution provider registered");
            return false;
        }
        if (!background) {
            DistributionInfo info = provider.getInfo(packageName);
            if (info instanceof PreviewInfo) {
                notifyPreviewInfo(packageName, (PreviewInfo) info);
            }
        }
        DistributionMeta meta = provider.fetchDistribution(packageName, 0);
        if (meta == null) {
            return false;
        }
        List<AppInstallType> toInstall = meta.needUpdateSubpackages;
        if (toInstall == null || toInstall.isEmpty()) {
            InputStream stream = provider.openStream(meta, null);
            if (stream == null) {
                return false;
            }
            extract(stream, context, appDir);
        } else {
            for (AppInstallType subpackage : toInstall) {
                InputStream stream = provider.openStream(meta, subpackage.getName());
                if (stream == null) {
                    return false;
                }
                extract(stream, context, appDir);
                DistributionStore.getInstance().addSubpackage(context, packageName, subpackage.getName(), meta.version);
            }
        }
        return installed(context, packageName, updated);
    }

    /** Whether packageName is installed now; when it is, the cache's listeners hear of it. */
    private boolean installed(Context context, String packageName, boolean updated) {
        if (!CacheManager2.getInstance(context).hasCache(packageName)) {
            return false;
        }
        CacheManager2.getInstance(context).notifyInstalled(packageName, updated);
        return true;
    }

    /** Copies the package stream to a temporary file and extracts it into the app's directory. */
    private void extract(InputStream stream, Context context, File appDir) throws IOException {
        File archive = File.createTempFile("install", ".rpk", context.getCacheDir());
        try {
            OutputStream out = new FileOutputStream(archive);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                stream.close();
            }
            if (!appDir.isDirectory() && !appDir.mkdirs()) {
                throw new IOException("can't create " + appDir);
            }
            PackageZipExtractor.create(archive).extract(appDir);
        } finally {
            archive.delete();
        }
    }

    private void notifyPreviewInfo(final String packageName, final PreviewInfo previewInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PreviewListener listener : previewListeners) {
                    listener.onPreviewInfo(packageName, previewInfo);
                }
                for (InstallStatusListener listener : installStatusListeners) {
                    listener.onPreviewInfo(packageName, previewInfo);
                }
            }
        });
    }

    private void notifyInstallResult(final String packageName, final int statusCode, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (InstallListener listener : installListeners) {
                    listener.onInstallResult(packageName, statusCode, errorCode);
                }
                for (InstallStatusListener listener : installStatusListeners) {
                    listener.onInstallResult(packageName, statusCode, errorCode);
                }
            }
        });
    }
}
