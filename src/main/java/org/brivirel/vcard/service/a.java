package org.brivirel.vcard.service;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.support.CardInstallerProxy;
import org.brivirel.card.support.InstallItem;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.cache.CardPackageInstaller;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.common.utils.UriUtils2;
import org.brivirel.vcard.distribution.CardDistributionProvider;
import org.brivirel.vcard.runtime.ActionHandler;
import org.brivirel.vcard.runtime.SharedObjectStore;

/**
 * The card installs of a host that installs card packages itself (HapEngine.sHostInstallRpk),
 * registered by the card service as "card_provider_install_host": a request's package (a local
 * file, an asset, a content uri, or fetched by the "card_provider" fetcher) is installed into this
 * process's card cache, and the result goes back to the card installer. handle(package) drops an
 * installed card, handle(InstallItem) installs one.
 */
public class a implements ActionHandler {
    private static final String TAG = "HostCardInstaller";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void handle(String args) {
        clear(args);
    }

    @Override
    public void handle(Object args) {
        if (args instanceof InstallItem) {
            requestInstall((InstallItem) args);
        }
    }

    @Override
    public void requestInstall(final InstallItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                install(item);
            }
        });
    }

    @Override
    public void clear(String packageName) {
        CacheManager2.getInstance(context).uninstall(packageName);
    }

    private void install(final InstallItem item) {
        final File archive;
        try {
            archive = File.createTempFile("host_card", ".rpk", context.getCacheDir());
        } catch (IOException e) {
            CardLogger.error(TAG, "Cannot create temp file", e);
            notifyInstallResult(item, 997);
            return;
        }
        if (UriUtils2.isNetworkUri(item.downloadUrl)) {
            CardDistributionProvider provider =
                    (CardDistributionProvider) SharedObjectStore.getInstance().get("card_provider");
            if (provider == null) {
                CardLogger.info(TAG, "Cannot find CardDistributionProvider.");
                archive.delete();
                notifyInstallResult(item, 997);
                return;
            }
            provider.fetch(item.packageName, archive.getAbsolutePath(), item, new InstallListener() {
                @Override
                public void onInstallResult(String pkg, int resultCode) {
                    if (resultCode == 0) {
                        installArchive(item, archive);
                    } else {
                        archive.delete();
                        notifyInstallResult(item, resultCode);
                    }
                }
            });
            return;
        }
        try (InputStream in = open(item.downloadUrl)) {
            if (!UriFileUtils.saveToFile(in, archive)) {
                archive.delete();
                notifyInstallResult(item, 997);
                return;
            }
        } catch (IOException | SecurityException e) {
            CardLogger.error(TAG, "Cannot read " + item.downloadUrl, e);
            archive.delete();
            notifyInstallResult(item, 100);
            return;
        }
        installArchive(item, archive);
    }

    private InputStream open(String uri) throws IOException {
        if (UriUtils2.isAssetUri(uri)) {
            return context.getAssets().open(UriUtils2.getAssetPath(uri));
        }
        Uri parsed = Uri.parse(uri);
        if (UriUtils2.isContentUri(parsed)) {
            InputStream in = context.getContentResolver().openInputStream(parsed);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return in;
        }
        return new FileInputStream(UriUtils2.isFileUri(parsed) ? parsed.getPath() : uri);
    }

    private void installArchive(final InstallItem item, final File archive) {
        final CacheManager2 cacheManager = CacheManager2.getInstance(context);
        final CardCache cardCache = (CardCache) cacheManager.getCache(item.packageName);
        final boolean existed = cardCache.getManifestFile().exists();
        new CardPackageInstaller(context, item.packageName, item.versionCode, archive, new InstallListener() {
            @Override
            public void onInstallResult(String pkg, int resultCode) {
                archive.delete();
                if (resultCode == 0) {
                    cacheManager.notifyInstalled(pkg, cardCache.loadCardInfo(), existed);
                }
                notifyInstallResult(item, resultCode);
            }
        }).install(cardCache.getPackageDir(), cardCache.getSignatureFile());
    }

    private void notifyInstallResult(InstallItem item, int resultCode) {
        CardLogger.info(TAG, "install result of " + item.packageName + ": " + resultCode);
        CardInstallerProxy.getInstance().notifyInstallResult(item, resultCode);
    }
}
