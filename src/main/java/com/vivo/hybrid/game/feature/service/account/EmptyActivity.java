/*
 * Host activity that runs a silent OAuth request for a caller that has no activity of its own.
 * launch packs appId, redirect URI, scope, type and state into intent extras, and onCreate reads
 * them back and posts the request to the main thread. DefaultOauthCallback turns the OauthResult
 * into a JSON or error string, hands it to AccountManagerProxy and closes the page. The two empty
 * subclasses are the landscape and portrait launch targets. After three seconds a touch-down
 * closes the page, and finish drops the OAuth callback registration once an Oauth exists.
 */
package com.vivo.hybrid.game.feature.service.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evmerel.account.oauth.OauthResult;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyActivity extends Activity {

    private static final String TAG = "EmptyActivity";

    /**
     * These exact strings are passed on instead of JSON, and GameAccount compares the returned
     * data against them, so changing either text breaks that match.
     */
    public static final String USER_ABORT = "user abort!";
    public static final String UNKNOW_ERROR = "unknow error!";

    private static final String KEY_AUTH_STATE = "state";
    private static final String KEY_AUTH_CODE = "code";
    private static final String KEY_AUTH_ACCESS_TOKEN = "accessToken";
    private static final String KEY_AUTH_TOKEN_TYPE = "tokenType";
    private static final String KEY_AUTH_EXPIRESIN = "expiresIn";
    private static final String KEY_AUTH_SCOPE = "scope";
    private static final String KEY_AUTH_TYPE = "type";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_AUTH_REDIRECT_URI = "redirectUri";

    private static final String AUTH_ACTION_TOKEN = "token";
    private static final String AUTH_ACTION_CODE = "code";

    private static final String SCOPE_USER_INFO = "scope.baseProfile";

    // 只允许点击自动关闭，控制点击onTouch一直自动关闭
    private boolean mAllowAutoFinish;
    /**
     * Built inside the posted runnable, so it stays null until that runs; finish checks for that.
     */
    private com.evmerel.account.oauth.Oauth mOauth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_empty);
        GameThemeUtils.setStatusBarWhiteText(this);
        String appId = getIntent().getStringExtra(KEY_APP_ID);
        String redirectUri = getIntent().getStringExtra(KEY_AUTH_REDIRECT_URI);
        String scope = getIntent().getStringExtra(KEY_AUTH_SCOPE);
        final String type = getIntent().getStringExtra(KEY_AUTH_TYPE);
        final String state = getIntent().getStringExtra(KEY_AUTH_STATE);
        // Until this flips after 3000 ms, a tap does not end the page, so an early touch cannot
        // close it before the request has started.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllowAutoFinish = true;
            }
        }, 3000L);
        // Posted rather than run inline, so the request starts only after onCreate has returned
        // and the layout is set.
        MainThread.post(new Runnable() {

            @Override
            public void run() {
                mOauth = new com.evmerel.account.oauth.Oauth.Builder(com.vivo.hybrid.game.feature.service.account.EmptyActivity.this)
                        .setAppID(appId).setRedirectUrl(redirectUri).setScope(scope)
                        .setSilentAuth(true).build();
                // Clears any callback registration before issuing the new request.
                mOauth.unRegisterOauthCallback();
                // Only type "token" asks for an access token; any other value, including null,
                // requests an authorization code for the given scope.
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
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GameAccountManager2.getInstance(EmptyActivity.this).isLogin()) {
                    EmptyActivity.this.finish();
                }
            }
        }, 300);
    }

    @Override
    public void finish() {
        if (mOauth != null) {
            mOauth.unRegisterOauthCallback();
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent t) {
        if (t.getAction() == MotionEvent.ACTION_DOWN) {
            if(mAllowAutoFinish) {
                finish();
            }
        }
        return super.dispatchTouchEvent(t);
    }

    private class DefaultOauthCallback implements com.evmerel.account.oauth.OauthCallback {
        String mState;

        public DefaultOauthCallback(String state) {
            mState = state;
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onResult(OauthResult result) {
            LogUtils.logInfo(TAG, "call mOauth callback! result:" + result);
            AccountManagerProxy.getInstance().excute(buildResponse(result, mState));
            finish();
        }

        @Override
        public void onEndLoading() {
        }
    }

    /**
     * Maps null and the literal text "null" in any case to an empty string, e.g. "NULL" becomes ""
     * while "abc" is kept.
     */
    private static String nullToEmpty(String str) {
        return (str == null || "null".equalsIgnoreCase(str)) ? "" : str;
    }

    /**
     * Status 200 gives a JSON object with state, code, accessToken, an empty tokenType, expiresIn
     * and scope; status 12 gives USER_ABORT and any other status UNKNOW_ERROR. A JSONException is
     * swallowed, and the keys already put are still serialized.
     */
    private String buildResponse(OauthResult result, String state) {
        if (result.getStatusCode() == 200) {
            JSONObject data = new JSONObject();
            try {
                data.put(KEY_AUTH_STATE, nullToEmpty(state));
                data.put(KEY_AUTH_CODE, nullToEmpty(result.getCode()));
                data.put(KEY_AUTH_ACCESS_TOKEN, nullToEmpty(result.getAccesstoken()));
                data.put(KEY_AUTH_TOKEN_TYPE, "");
                data.put(KEY_AUTH_EXPIRESIN, result.getExpireIn());
                String scope = result.getScope();
                // The requested scope user_baseinfo is reported back as scope.baseProfile; other
                // scopes pass through unchanged.
                if ("user_baseinfo".equals(result.getScope())) {
                    scope = "scope.baseProfile";
                }
                data.put(KEY_AUTH_SCOPE, nullToEmpty(scope));
            } catch (JSONException e) {
            }
            return data.toString();
        } else if (result.getStatusCode() == 12) {
            return USER_ABORT;
        } else {
            return UNKNOW_ERROR;
        }
    }

    public static void launchLandscapeActivity(Context context, String appId, String redirectUri, String scope, String type, String state) {
        launch(context, new Intent(context, EmptyLandscapeActivity.class), appId, redirectUri, scope, type, state);
    }

    public static void launchPortraitActivity(Context context, String appId, String redirectUri, String scope, String type, String state) {
        launch(context, new Intent(context, EmptyPortraitActivity.class), appId, redirectUri, scope, type, state);
    }

    /**
     * NEW_TASK is needed because the context can be a non-activity context, such as the
     * application context that AccountManagerProxy passes.
     */
    private static void launch(Context context, Intent intent, String appId, String redirectUri, String scope, String type, String state) {
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_AUTH_REDIRECT_URI, redirectUri);
        intent.putExtra(KEY_AUTH_SCOPE, scope);
        intent.putExtra(KEY_AUTH_TYPE, type);
        intent.putExtra(KEY_AUTH_STATE, state);
        intent.putExtra("EXTRA_APP", "GAME_CARD_OAUTH_PAGE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class EmptyLandscapeActivity extends EmptyActivity {
    }

    public static class EmptyPortraitActivity extends EmptyActivity {
    }

    private interface Action1<T> {
        void call(T t);
    }
}
