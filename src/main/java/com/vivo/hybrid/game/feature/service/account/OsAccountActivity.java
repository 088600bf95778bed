/*
 * Runs a silent OAuth request inside a full-screen, mostly empty activity and passes the result
 * back through the OsAccountProxy singleton. A caller uses launchLandscapeActivity or
 * launchPortraitActivity, which pick a subclass from the current process name and hand the OAuth
 * parameters to launch as intent extras. onCreate reads those extras, then posts work that builds
 * the Oauth client and asks for either a token or a code. The activity closes when the callback
 * fires, when the user taps after a three-second grace period, or shortly after a restart if no
 * account is logged in. Each close unregisters the Oauth callback once the client exists.
 */
package com.vivo.hybrid.game.feature.service.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameThemeUtils;
import com.vivo.logging.LogUtils;

public class OsAccountActivity extends Activity {
    /**
     * Process-name suffixes matched with endsWith; each one maps to its own landscape and portrait
     * subclass below.
     */
    private final static String PROCESS_GAMEAL0 = ":GameAL0";
    private final static String PROCESS_GAMEAL1 = ":GameAL1";
    private final static String PROCESS_GAMEAL2 = ":GameAL2";
    private final static String PROCESS_GAMEAL3 = ":GameAL3";
    private final static String PROCESS_GAMEOS0 = ":Gameos0";
    private final static String PROCESS_GAMEOS1 = ":Gameos1";
    private static final String TAG = "EmptyActivity";

    private static final String KEY_APP_ID = "appId";
    private static final String KEY_AUTH_SCOPE = "scope";
    private static final String KEY_AUTH_STATE = "state";
    private static final String AUTH_ACTION_TOKEN = "token";
    private static final String AUTH_ACTION_CODE = "code";
    private static final String KEY_AUTH_TYPE = "type";
    private static final String KEY_AUTH_REDIRECT_URI = "redirectUri";

    /**
     * Stays null until the runnable posted from onCreate has run, so finish must check it before
     * use.
     */
    private Oauth mOauth;

    /**
     * Set to true 3000 ms after onCreate; until then, touches pass through without closing the
     * activity.
     */
    private boolean mAllowAutoFinish;

    /**
     * These empty subclasses give each process suffix and orientation a distinct activity class to
     * start; they add no behavior.
     */
    public static class AccountLandscapeAL0 extends OsAccountActivity {
    }

    public static class AccountLandscapeAL1 extends OsAccountActivity {
    }

    public static class AccountLandscapeAL2 extends OsAccountActivity {
    }

    public static class AccountLandscapeAL3 extends OsAccountActivity {
    }

    public static class AccountLandscapeOs0 extends OsAccountActivity {
    }

    public static class AccountLandscapeOs1 extends OsAccountActivity {
    }

    public static class AccountPortraitAL0 extends OsAccountActivity {
    }

    public static class AccountPortraitAL1 extends OsAccountActivity {
    }

    public static class AccountPortraitAL2 extends OsAccountActivity {
    }

    public static class AccountPortraitAL3 extends OsAccountActivity {
    }

    public static class AccountPortraitOs0 extends OsAccountActivity {
    }

    public static class AccountPortraitOs1 extends OsAccountActivity {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_empty);
        GameThemeUtils.setStatusBarWhiteText(this);
        // Any of the five extras may be absent, in which case it is null and is passed to the
        // Oauth builder as null.
        final String appId = getIntent().getStringExtra(KEY_APP_ID);
        final String redirectUri = getIntent().getStringExtra(KEY_AUTH_REDIRECT_URI);
        final String scope = getIntent().getStringExtra(KEY_AUTH_SCOPE);
        final String type = getIntent().getStringExtra(KEY_AUTH_TYPE);
        final String state = getIntent().getStringExtra(KEY_AUTH_STATE);
        // Waiting for the delayed flag, rather than setting it at once, stops a stray tap right
        // after launch from ending the flow.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllowAutoFinish = true;
            }
        }, 3000);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mOauth =
                        new Oauth.Builder(OsAccountActivity.this)
                                .setAppID(appId)
                                .setRedirectUrl(redirectUri)
                                .setScope(scope)
                                .setSilentAuth(true)
                                .build();
                // Clears any callback already registered on this client before the request
                // registers a new DefaultOauthCallback.
                mOauth.unRegisterOauthCallback();
                // Only an exact "token" type asks for an access token; null, "code" or any other
                // value falls through to requestCode with the same scope.
                if (AUTH_ACTION_TOKEN.equals(type)) {
                    mOauth.requestAccesstoken(new DefaultOauthCallback(state));
                } else {
                    mOauth.requestCode(new DefaultOauthCallback(state), scope);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this activity, waits 300 ms and closes it only if GameAccountManager2 still
        // reports no login; a logged-in state leaves it open for the callback.
        MainThread.postDelayed(new Runnable() {
            public void run() {
                if (!GameAccountManager2.getInstance(OsAccountActivity.this).isLogin()) {
                    finish();
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(TAG, "xxxxx OsAccountActivity onDestroy");
    }

    /**
     * Forwards each result to OsAccountProxy and then closes the activity, so the proxy's callback
     * runs before finish.
     */
    private class DefaultOauthCallback implements OauthCallback {

        String mState;

        public DefaultOauthCallback(String state) {
            this.mState = state;
        }

        @Override
        public void onResult(OauthResult result) {
            LogUtils.logInfo(TAG, "xxxxx call mOauth callback! result:" + result);
            OsAccountProxy.getInstance().execute(result);
            finish();
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onEndLoading() {
        }
    }

    @Override
    public void finish() {
        if (mOauth != null) {
            mOauth.unRegisterOauthCallback();
        }
        super.finish();
        // Passing 0 for both animations makes the close instant, with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down event counts: any tap after the grace period asks to finish, and the event
        // is still dispatched as normal afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mAllowAutoFinish) {
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Chooses the landscape subclass whose suffix ends the current process name. For example, a
     * name ending in ":GameAL2" starts AccountLandscapeAL2, and a name that matches none of the
     * six suffixes keeps the AccountLandscapeAL0 default.
     */
    public static void launchLandscapeActivity(
            Context ctx,
            String appId,
            String redirectUri,
            String scope,
            String type,
            String state) {
        final String processName = ProcessUtils.getCurrentProcessName();
        Intent intent = new Intent(ctx, AccountLandscapeAL0.class);
        if (processName.endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(ctx, AccountLandscapeAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL1)) {
            intent = new Intent(ctx, AccountLandscapeAL1.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL2)) {
            intent = new Intent(ctx, AccountLandscapeAL2.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL3)) {
            intent = new Intent(ctx, AccountLandscapeAL3.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(ctx, AccountLandscapeOs0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS1)) {
            intent = new Intent(ctx, AccountLandscapeOs1.class);
        }
        launch(ctx, intent, appId, redirectUri, scope, type, state);
    }

    /**
     * Uses the same suffix-to-class mapping as the landscape variant, with the portrait subclasses
     * and AccountPortraitAL0 as the default.
     */
    public static void launchPortraitActivity(
            Context ctx,
            String appId,
            String redirectUri,
            String scope,
            String type,
            String state) {
        final String processName = ProcessUtils.getCurrentProcessName();
        Intent intent = new Intent(ctx, AccountPortraitAL0.class);
        if (processName.endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(ctx, AccountPortraitAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL1)) {
            intent = new Intent(ctx, AccountPortraitAL1.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL2)) {
            intent = new Intent(ctx, AccountPortraitAL2.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL3)) {
            intent = new Intent(ctx, AccountPortraitAL3.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(ctx, AccountPortraitOs0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS1)) {
            intent = new Intent(ctx, AccountPortraitOs1.class);
        }
        launch(ctx, intent, appId, redirectUri, scope, type, state);
    }

    /**
     * Copies the OAuth parameters under the same keys that onCreate reads, then starts the chosen
     * class.
     */
    private static void launch(
            Context ctx,
            Intent intent,
            String appId,
            String redirectUri,
            String scope,
            String type,
            String state) {
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_AUTH_REDIRECT_URI, redirectUri);
        intent.putExtra(KEY_AUTH_SCOPE, scope);
        intent.putExtra(KEY_AUTH_TYPE, type);
        intent.putExtra(KEY_AUTH_STATE, state);
        intent.putExtra("EXTRA_APP", "GAME_OFFSCREEN_OAUTH_PAGE");
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when ctx is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
