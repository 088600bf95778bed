package org.brivirel.vcard.common.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import org.brivirel.card.sdk.utils.CardLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the launcher to pin a desktop shortcut for an app and hands the launcher's answer, the
 * broadcast that {@link ShortcutReceiver} gets once the shortcut stands, to the caller waiting on it.
 */
public class ShortcutResultHandler {

    private static final String TAG = "ShortcutResultHandler";

    public interface Callback {
        void onResult(boolean success);
    }

    private static final ShortcutResultHandler INSTANCE = new ShortcutResultHandler();

    private final Map<String, Callback> mCallbacks = new ConcurrentHashMap<>();

    public static ShortcutResultHandler getInstance() {
        return INSTANCE;
    }

    /** Returns false when the launcher takes no pin request; the callback then is not kept. */
    public boolean install(Context context, String appId, String name, Bitmap icon, Intent launchIntent,
                           Callback callback) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            CardLogger.d(TAG, "pin shortcut not supported");
            return false;
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, appId)
                .setShortLabel(name)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(launchIntent)
                .build();
        mCallbacks.put(appId, callback);
        boolean requested = shortcutManager.requestPinShortcut(info,
                ShortcutReceiver.buildPendingIntent(context, appId).getIntentSender());
        if (!requested) {
            mCallbacks.remove(appId);
        }
        return requested;
    }

    public void onResult(String appId) {
        Callback callback = mCallbacks.remove(appId);
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
