/*
 * Launches an activity for a card host, deferring the launch behind the lock screen when the
 * device is locked. A host first registers a listener under its id. openActivityAfterUnlock then
 * either starts the intent at once or stores it as the pending launch and reflectively asks that
 * host's listener for an authentication screen. moveToLauncher is the follow-up call that starts
 * or drops the pending intent and always clears the pending state. One shared instance holds this
 * state for every host.
 */
package org.brivirel.vcard.bridge;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.reflect.ReflectUtils;
import org.brivirel.vcard.common.utils.ActivityStarter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyguardHelper {
    private final String tag = "KeyguardUtil";
    private static KeyguardHelper instance;
    /**
     * Maps host id to listener; an empty host id is stored under "-1".
     */
    private Map listeners = new ConcurrentHashMap();
    private KeyguardManager keyguardManager;
    private Context context;
    /**
     * Only one pending launch is kept, so a second locked request replaces the first before
     * moveToLauncher runs.
     */
    private Intent pendingIntent;
    private String pendingPackage;
    private final String defaultHostId = "-1";

    private KeyguardHelper() {
    }

    public static synchronized KeyguardHelper getInstance() {
        if(instance == null) {
            instance = new KeyguardHelper();
        }

        return instance;
    }

    /**
     * A null listener removes the entry for that host, since the ConcurrentHashMap cannot hold
     * null values.
     */
    public void setEngineStatusListener(Object listener, String hostId) {
        if(TextUtils.isEmpty(hostId)) {
            hostId = "-1";
        }

        if(listener != null) {
            this.listeners.put(hostId, listener);
        } else if(this.listeners.containsKey(hostId)) {
            this.listeners.remove(hostId);
        }

        CardLogger.debug("KeyguardUtil", "setEngineStatusListener   hostId：" + hostId + " listener:" + listener + " size:" + this.listeners.size());
    }

    /**
     * The KeyguardManager is fetched from the first non-null context and cached, and later calls
     * ignore their context. With no cached manager and a null context, the device is reported as
     * unlocked.
     */
    public boolean isDeviceLocked(Context context) {
        if(this.keyguardManager == null) {
            if(context == null) {
                CardLogger.error("KeyguardUtil", "isDeviceLock context   null ");
                return false;
            }

            this.keyguardManager = (KeyguardManager)context.getSystemService("keyguard");
        }

        return this.keyguardManager.isKeyguardLocked();
    }

    /**
     * Returns true when the activity started or the listener was asked for the authentication
     * screen. Returns false for a null context or intent, a host without a listener, or a failed
     * reflective call.
     */
    public boolean openActivityAfterUnlock(Context context, Intent intent, String hostId, String packageName) {
        CardLogger.debug("KeyguardUtil", "openActivityAfterUnlock hostID：" + hostId + " context: intent:" + intent);
        if(context != null && intent != null) {
            if(!this.isDeviceLocked(context)) {
                return this.startActivitySafely(intent, context, packageName);
            } else {
                CardLogger.info("KeyguardUtil", "openActivityAfterUnlock device lock hostID: " + hostId);
                this.context = context;
                this.pendingIntent = intent;
                this.pendingPackage = packageName;
                if(TextUtils.isEmpty(hostId)) {
                    hostId = "-1";
                }

                if(this.listeners.containsKey(hostId)) {
                    Object listener = this.listeners.get(hostId);
                    if(listener == null) {
                        CardLogger.info("KeyguardUtil", "openActivityAfterUnlock null listener.skip open app");
                        return false;
                    } else {
                        try {
                            // Ask the registered listener to show the authentication screen
                            ReflectUtils.invokeMethod(listener.getClass(), listener, "requestAuthenticationScreen");
                            return true;
                        } catch (Exception e) {
                            CardLogger.error("KeyguardUtil", "openActivityAfterUnlock Exception unlock", e);
                            return false;
                        }
                    }
                } else {
                    CardLogger.info("KeyguardUtil", "openActivityAfterUnlock null listener.skip open app");
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Error codes 0 and 1 start the pending intent, and any other code just discards it. The
     * broadcast is sent only after a successful start, which also implies the stored context is
     * non-null.
     */
    public void moveToLauncher(int errorCode) {
        if(errorCode == 1 || errorCode == 0) {
            boolean starSuc = this.startActivitySafely(this.pendingIntent, this.context, this.pendingPackage);
            if(starSuc) {
                Intent intent = new Intent();
                intent.setAction("action_move_to_launcher_hiboard");
                this.context.sendBroadcast(intent);
            }
        }

        this.pendingIntent = null;
        this.context = null;
        this.pendingPackage = "";
    }

    /**
     * A null from resolveActivity means no activity can handle the intent. The context must be an
     * Activity; any other context throws a ClassCastException, which the catch turns into false.
     */
    private boolean startActivitySafely(Intent intent, Context context, String packageName) {
        if(intent != null && context != null) {
            try {
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if(info == null) {
                    return false;
                } else {
                    Activity activity = (Activity)context;
                    return ActivityStarter.startActivity(activity, packageName, intent, info);
                }
            } catch (Exception e) {
                CardLogger.error("KeyguardUtil", "startActivity e ", e);
                return false;
            }
        } else {
            CardLogger.error("KeyguardUtil", "startActivity  mContext ==null || mIntent==null");
            return false;
        }
    }
}
