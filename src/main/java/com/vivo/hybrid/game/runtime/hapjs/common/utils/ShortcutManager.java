package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desktop shortcuts of games, pinned through the system's ShortcutManager: each launches the
 * platform's launch action with the game in EXTRA_APP and its launch source in EXTRA_SOURCE.
 */
public class ShortcutManager {

    private static final String TAG = "ShortcutManager";
    private static final String EXTRA_APP = "EXTRA_APP";
    private static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    public static boolean hasShortcutInstalled(Context context, String pkg) {
        return ShortcutUtils.hasShortcutInstalled(context, pkg);
    }

    /** Asks the launcher to pin a shortcut of pkg; false when it cannot be asked. */
    public static boolean install(Context context, String pkg, String name, Bitmap icon, Source source) {
        return installAboveOreo(context, pkg, name, icon, source, null, null);
    }

    /** Pins a shortcut of pkg with the icon the URI points at. */
    public static boolean install(Context context, String pkg, String name, Uri iconUri, Source source) {
        return install(context, pkg, name, IconUtils.getIconBitmap(context, iconUri), source);
    }

    /** Updates the label and icon of pkg's pinned shortcut; false when it cannot be updated. */
    public static boolean update(Context context, String pkg, String name, Uri iconUri) {
        android.content.pm.ShortcutManager shortcutManager =
                context.getSystemService(android.content.pm.ShortcutManager.class);
        if (shortcutManager == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, pkg)
                .setShortLabel(TextUtils.isEmpty(name) ? pkg : name);
        Bitmap icon = IconUtils.getIconBitmap(context, iconUri);
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        try {
            return shortcutManager.updateShortcuts(java.util.Collections.singletonList(builder.build()));
        } catch (IllegalStateException e) {
            LogUtils.logError(TAG, "updateShortcuts failed", e);
            return false;
        }
    }

    /**
     * Asks the launcher to pin a shortcut of pkg with the given extras; callback is told when the
     * launcher pinned it. False when pinning is not supported or the request failed.
     */
    public static boolean installAboveOreo(Context context, String pkg, String name, Bitmap icon, Source source,
            IntentSender callback, PersistableBundle extras) {
        android.content.pm.ShortcutManager shortcutManager =
                context.getSystemService(android.content.pm.ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported() || TextUtils.isEmpty(pkg)) {
            LogUtils.logWarning(TAG, "pin shortcut not supported, pkg: " + pkg);
            return false;
        }
        Intent intent = new Intent(IntentUtils.getLaunchAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_APP, pkg);
        if (source != null) {
            intent.putExtra(EXTRA_SOURCE, source.toJson().toString());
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
            LogUtils.logError(TAG, "requestPinShortcut failed", e);
            return false;
        }
    }

    /** The games the launcher has pinned shortcuts of, by package; null when none can be read. */
    public static Map<String, GameTransferShortcutInfo> getInstalledShortcutInfos(Context context) {
        android.content.pm.ShortcutManager shortcutManager =
                context.getSystemService(android.content.pm.ShortcutManager.class);
        if (shortcutManager == null) {
            return null;
        }
        List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
        if (pinned == null) {
            return null;
        }
        String launchAction = IntentUtils.getLaunchAction(context);
        Map<String, GameTransferShortcutInfo> infos = new HashMap<>();
        for (ShortcutInfo shortcutInfo : pinned) {
            Intent intent = shortcutInfo.getIntent();
            if (intent == null || !launchAction.equals(intent.getAction())) {
                continue;
            }
            String pkg = intent.getStringExtra(EXTRA_APP);
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            GameTransferShortcutInfo info = new GameTransferShortcutInfo(pkg, null, intent.getStringExtra(EXTRA_SOURCE));
            CharSequence label = shortcutInfo.getShortLabel();
            info.setName(label == null ? pkg : label.toString());
            infos.put(pkg, info);
        }
        return infos;
    }
}
