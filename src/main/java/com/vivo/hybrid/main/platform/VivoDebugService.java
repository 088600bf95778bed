/*
 * Serves debugger requests for the platform: installing a package handed over as a content Uri,
 * launching or debugging an installed app, and uninstalling it. Install requests arrive as a
 * Message, are checked and routed to the game or the regular debug installer by subMode, and the
 * error code goes back through the message's replyTo messenger. Launch and debug both build a
 * LaunchSource of type "debugger" and an argument Bundle in mode 4, then hand them to
 * LaunchHelper.launchWithPackage. Uninstall treats card packages, which have their own cache,
 * apart from regular packages in PackageCache.
 */
package com.vivo.hybrid.main.platform;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.game.debug.GameDebugInstaller;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.util.PlatformProcessUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.debug.SrpkDebugService;
import org.brivirel.debug.DebugInstaller;
import org.brivirel.debug.DebugUtils;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.j.a.a.PackageUtils2;

public class VivoDebugService extends SrpkDebugService {
    @Override
    protected void handleInstall(Message message) {
        // The request Bundle carries "package", the "file" Uri and the int "subMode"; a missing
        // subMode reads as 0 and so selects the regular installer.
        Bundle data = message.getData();
        String pkg = data.getString("package");
        int errorCode = installPackage(pkg, (Uri) data.getParcelable("file"), data.getInt("subMode"), data);
        Bundle result = new Bundle();
        result.putString("package", pkg);
        result.putBoolean("result", errorCode == 0);
        result.putInt("errorCode", errorCode);
        // Message.obtain(message) copies the incoming message's fields, so the reply keeps them
        // while what becomes 1 and the data is replaced; "result" is true only for error code 0.
        Message response = Message.obtain(message);
        response.what = 1;
        response.setData(result);
        try {
            // A RemoteException here means the reply could not be delivered to the caller's
            // messenger, so it is only logged.
            message.replyTo.send(response);
        } catch (RemoteException e) {
            Logger.warn("VivoDebugService", "Fail to send reply message", e);
        }
    }

    /**
     * Returns 0 on success or an installer error code; 1 is returned before any copying when the
     * package name is empty or the Uri is null.
     */
    private int installPackage(String pkg, Uri uri, int subMode, Bundle data) {
        if (TextUtils.isEmpty(pkg)) {
            Logger.error("VivoDebugService", "Invalid package: " + pkg + "  uri:" + uri);
            return 1;
        }
        if (uri == null) {
            Logger.error("VivoDebugService", "package uri can't be null");
            return 1;
        }
        // The copy is null when the temp file could not be created; both installers below still
        // receive the original Uri, not this file.
        File file = copyToTempFile(pkg, uri);
        try {
            // subMode 1 routes to the game installer, which also gets the whole request Bundle;
            // any other value uses DebugInstaller.
            if (1 == subMode) {
                return GameDebugInstaller.installPackage(this, pkg, uri, data);
            } else {
                return DebugInstaller.install(this, pkg, uri);
            }
        } finally {
            // Runs whether the install returned or threw; a failed delete is only logged.
            if (file != null && !file.delete()) {
                Logger.info("VivoDebugService", "tmpFile delete fail:" + pkg);
            }
        }
    }

    private File copyToTempFile(String pkg, Uri uri) {
        InputStream inputStream = null;
        File tmpFile = null;
        try {
            File cacheDir = getCacheDir();
            // File.createTempFile throws IllegalArgumentException when the prefix is shorter than
            // three characters, so a package name such as "ab" lands in the second catch and null
            // is returned.
            tmpFile = File.createTempFile(pkg, ".rpk", cacheDir);
            inputStream = getContentResolver().openInputStream(uri);
            // After an IOException from opening or copying the stream, the already created file is
            // still returned so the caller can delete it.
            PlatformFileUtils.saveToFile(inputStream, tmpFile);
        } catch (IOException e) {
            Logger.warn("VivoDebugService", "Fail to install package", e);
        } catch (IllegalArgumentException e) {
            Logger.warn("VivoDebugService", "Prefix string too short:prefix=" + pkg,
                    e);
        } finally {
            // Runs on every path so an opened stream is closed even when saveToFile throws.
            PlatformFileUtils.closeQuietly(inputStream);
        }
        return tmpFile;
    }

    /**
     * Rewrites path through DebugUtils.appendSiteSpecificTrusted before launching with mode 4 and the debugger flag set.
     */
    @Override
    protected boolean launchApp(String pkg, String path, boolean shouldReload, boolean webDebugEnabled, boolean siteSpecificTrustedEnabled) {
        // An empty package is the only case that returns false; otherwise true means the launch
        // was handed off, not that the app has started.
        if (TextUtils.isEmpty(pkg)) {
            Logger.error("VivoDebugService", "Invalid package: " + pkg);
            return false;
        }
        path = DebugUtils.appendSiteSpecificTrusted(pkg, path, siteSpecificTrustedEnabled);
        LaunchSource source = new LaunchSource();
        // The source names this host app and tags the request as coming from the debugger, exactly
        // as debugApp does.
        source.setPackageName(getApplicationContext().getPackageName());
        source.setType("debugger");
        source.putInternal("channel", "debuger");

        Bundle args = new Bundle();
        args.putString("EXTRA_APP", pkg);
        args.putString("EXTRA_PATH", path);
        args.putInt("EXTRA_MODE", 4);
        args.putBoolean("SHOULD_RELOAD", shouldReload);
        args.putBoolean("WEB_DEBUG_ENABLED", webDebugEnabled);
        args.putBoolean("EXTRA_FROM_DEBUGGER", true);
        LaunchHelper.launchWithPackage(this, pkg, path, source, args);
        return true;
    }

    @Override
    protected boolean debugApp(String pkg, String path, String urlPattern, boolean debug, String jvmOpts,
                        int fixTabs, boolean useHermes, boolean webDebugEnabled,
                        String debugServer, String profileTraceDir, boolean siteSpecificTrustedEnabled) {
        // Returns false only for an empty package.
        if (TextUtils.isEmpty(pkg)) {
            Logger.error("VivoDebugService", "Invalid package: " + pkg);
            return false;
        }

        LaunchSource source = new LaunchSource();
        source.setPackageName(getApplicationContext().getPackageName());
        source.setType("debugger");
        source.putInternal("channel", "debuger");

        Bundle args = new Bundle();
        args.putString("EXTRA_APP", pkg);
        args.putInt("EXTRA_MODE", 4);
        args.putBoolean("WEB_DEBUG_ENABLED", webDebugEnabled);

        // ENABLE_DEBUG and the debug parameters are added only when a URL pattern is given, with
        // an empty path first replaced by "/". Without a pattern EXTRA_PATH is never put into
        // args, and jvmOpts, debug, fixTabs, useHermes, debugServer and profileTraceDir go unused.
        if (!TextUtils.isEmpty(urlPattern)) {
            args.putBoolean("ENABLE_DEBUG", true);
            path = DebugUtils.appendDebugParams(TextUtils.isEmpty(path) ? "/" : path, urlPattern, pkg, jvmOpts, debug, fixTabs, useHermes, debugServer, profileTraceDir);
            args.putString("EXTRA_PATH", path);
        }
        // This runs after EXTRA_PATH was stored, so args holds the path with debug parameters
        // only, while launchWithPackage receives it with the site-specific addition as well.
        path = DebugUtils.appendSiteSpecificTrusted(pkg, path, siteSpecificTrustedEnabled);

        args.putBoolean("EXTRA_FROM_DEBUGGER", true);
        LaunchHelper.launchWithPackage(this, pkg, path, source, args);
        return true;
    }

    /**
     * A card's package is uninstalled from the card cache and nothing else runs.
     * Otherwise, apps whose info reports isGame() false are uninstalled, their process is killed and
     * they are removed from AppManager. removePackage(pkg) on the cache runs in every such case.
     */
    @Override
    protected void uninstallPackage(String pkg) {
        if (PackageUtils2.isVivoCardPackage(pkg)) {
            // Card ids are cut to their package part before the card cache uninstall; this branch
            // leaves PackageCache untouched.
            pkg = PackageUtils2.getPackagePart(pkg);
            CacheManager2.getInstance(this).uninstall(pkg);
        } else {
            org.brivirel.cache.PackageCache cacheManager = org.brivirel.cache.PackageCache.getInstance(this);
            BaseAppInfo appInfo = null;
            // App info is read only for packages PackageCache reports as installed; otherwise it
            // stays null and only the cache removal below follows.
            if (cacheManager.isInstalled(pkg)) {
                appInfo = cacheManager.getCachedPackage(pkg).readAppInfo();
            }
            // Games skip the permission clear, process kill and AppManager uninstall, yet are
            // still removed from PackageCache below.
            if (appInfo != null && !appInfo.isGame()) {
                Logger.info("VivoDebugService", "Uninstall quick app: pkg = " + pkg);
                org.brivirel.g.AppPermissionStore.clear(this, pkg);
                PlatformProcessUtils.killApp(this, pkg);
                AppManager.getInstance().uninstallApp(pkg);
            }
            org.brivirel.cache.PackageCache.getInstance(this).removePackage(pkg);
        }
    }
}
