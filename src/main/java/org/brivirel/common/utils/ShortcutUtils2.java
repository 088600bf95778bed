package org.brivirel.common.utils;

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

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.brivirel.source.AppSource;

/**
 * Desktop shortcuts of quick apps, pinned through the system's ShortcutManager under the app's
 * package as id: each launches the platform's launch action with the app in EXTRA_APP.
 */
public class ShortcutUtils2 {
    private static final String TAG = "ShortcutUtils2";

    private static String getLaunchAction(Context context) {
        return context.getPackageName() + ".action.LAUNCH";
    }

    public static boolean hasShortcutInstalled(Context context, String pkg) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
        String action = getLaunchAction(context);
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            Intent intent = shortcutInfo.getIntent();
            if (intent != null && action.equals(intent.getAction())
                    && pkg.equals(intent.getStringExtra("EXTRA_APP"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShortcutInstalled(Context context, String pkg) {
        return hasShortcutInstalled(context, pkg);
    }

    /** Asks the launcher to pin a shortcut of pkg; false when it cannot be asked. */
    public static boolean installShortcut(Context context, String pkg, String name, Uri iconUri, AppSource source) {
        return installShortcut(context, pkg, "", name, loadIcon(context, iconUri), source);
    }

    static boolean installShortcut(Context context, String pkg, String path, String name, Bitmap icon,
                                   AppSource source) {
        return installShortcut(context, pkg, path, name, icon, source, null, null);
    }

    /** As above; callback is told when the user pinned it, extras go with the shortcut. */
    static boolean installShortcut(Context context, String pkg, String path, String name, Bitmap icon,
                                   AppSource source, android.content.IntentSender callback,
                                   android.os.PersistableBundle extras) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported() || TextUtils.isEmpty(pkg)) {
            Log.w(TAG, "pin shortcut not supported, pkg: " + pkg);
            return false;
        }
        Intent intent = buildIntent(context, pkg, path);
        if (source != null) {
            intent.putExtra("EXTRA_SOURCE", source.toJson().toString());
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, pkg)
                .setShortLabel(TextUtils.isEmpty(name) ? pkg : name)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        if (extras != null) {
            builder.setExtras(extras);
        }
        try {
            return shortcutManager.requestPinShortcut(builder.build(), callback);
        } catch (IllegalStateException e) {
            Log.e(TAG, "installShortcut failed, pkg: " + pkg, e);
            return false;
        }
    }

    /**
     * Updates the label, the page path (when not empty) and, with updateIcon, the icon of the
     * pinned shortcut of pkg; false when pkg has none.
     */
    public static boolean updateShortcut(Context context, String pkg, String path, String name, Uri iconUri,
                                         boolean updateIcon) {
        return updateShortcut(context, pkg, path, name, updateIcon ? loadIcon(context, iconUri) : null);
    }

    /** As above; a null icon keeps the shortcut's icon. */
    static boolean updateShortcut(Context context, String pkg, String path, String name, Bitmap icon) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !hasShortcutInstalled(context, pkg)) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            path = getPinnedPath(shortcutManager, pkg);
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, pkg)
                .setShortLabel(TextUtils.isEmpty(name) ? pkg : name)
                .setIntent(buildIntent(context, pkg, path));
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        return shortcutManager.updateShortcuts(Collections.singletonList(builder.build()));
    }

    private static String getPinnedPath(ShortcutManager shortcutManager, String pkg) {
        for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
            Intent intent = shortcutInfo.getIntent();
            if (intent != null && pkg.equals(shortcutInfo.getId())) {
                return intent.getStringExtra("EXTRA_PATH");
            }
        }
        return null;
    }

    private static Intent buildIntent(Context context, String pkg, String path) {
        Intent intent = new Intent(getLaunchAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_APP", pkg);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("EXTRA_PATH", path);
        }
        return intent;
    }

    private static Bitmap loadIcon(Context context, Uri iconUri) {
        if (iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "load shortcut icon failed: " + iconUri, e);
            return null;
        }
    }
}
