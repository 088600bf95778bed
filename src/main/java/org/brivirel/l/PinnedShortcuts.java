package org.brivirel.l;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.brivirel.cache.CachedPackage;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.AppInfo;

import java.io.InputStream;
import java.util.List;

/**
 * Desktop shortcuts of quick apps, pinned through the system's ShortcutManager under the app's
 * package as id: each opens the app's deep link (hap://app/pkg) with its launch source in
 * EXTRA_SOURCE. requestPin(context, pkg, source) asks the launcher to pin one, isPinned(context, pkg) whether one
 * is pinned.
 */
public class PinnedShortcuts {
    private static final String TAG = "ShortcutManager";

    public static boolean requestPin(Context context, String pkg, LaunchSource source) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported() || TextUtils.isEmpty(pkg)) {
            Log.w(TAG, "pin shortcut not supported, pkg: " + pkg);
            return false;
        }
        CachedPackage cache = org.brivirel.cache.PackageCache.getInstance(context).getCachedPackage(pkg);
        AppInfo appInfo = cache.getAppInfo();
        String name = appInfo == null ? null : appInfo.getName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + pkg));
        intent.setPackage(context.getPackageName());
        if (source != null) {
            intent.putExtra("EXTRA_SOURCE", source.toReportJson().toString());
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, pkg)
                .setShortLabel(TextUtils.isEmpty(name) ? pkg : name)
                .setIntent(intent);
        Bitmap icon = loadIcon(context, cache.getIconUri());
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        try {
            return shortcutManager.requestPinShortcut(builder.build(), null);
        } catch (IllegalStateException e) {
            Log.e(TAG, "requestPinShortcut failed", e);
            return false;
        }
    }

    public static boolean isPinned(Context context, String pkg) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
        if (pinned != null) {
            for (ShortcutInfo shortcutInfo : pinned) {
                if (pkg.equals(shortcutInfo.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap loadIcon(Context context, Uri iconUri) {
        if (iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "fail to load icon " + iconUri, e);
            return null;
        }
    }
}
