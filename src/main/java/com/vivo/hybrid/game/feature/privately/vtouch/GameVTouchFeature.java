/*
 * Exposes the game.vtouch feature to games. An openVTouch request is allowed only when the request
 * is platform-signed and the game is one specific pet package; it then checks the host activity
 * and device support. Game cards and off-screen rendering pass the work to the hybrid service
 * through Hybrid.execute. Otherwise the VTouch screen is launched from the game activity, and a
 * temporary lifecycle listener catches its result. Results travel through request.getCallback(),
 * while invokeInner itself returns SUCCESS right away.
 */
package com.vivo.hybrid.game.feature.privately.vtouch;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.feature.privately.GamePrivateFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class GameVTouchFeature extends GamePrivateFeature{
    protected static final String FEATURE_NAME = "game.vtouch";
    protected static final String ACTION_OPEN_VTOUCH = "openVTouch";
    private static final String TAG = "GameVTouchFeature";
    private static final int CODE_CUTE_PTE = 1;
    /**
     * Two minutes in milliseconds, passed as the timeout for the remote game card call.
     */
    private static final int REMOTE_TIME_OUT = 1000 * 120;
    /**
     * Captured when the feature is constructed, and may be null then, so invokeInner fetches it
     * again.
     */
    private Activity mActivity = GameRuntime.getInstance().getActivity();

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if ( mActivity == null) {
            mActivity = GameRuntime.getInstance().getActivity();
        }
        String action = request.getAction();
        if (ACTION_OPEN_VTOUCH.equals(action)) {
            if (isPlatformSignature(request) && isCutePet()) {
                invokeOpenVTouch(request);
            }else {
                // Refused requests get code 804 through the callback, which is skipped when the
                // request has none.
                Response response = new Response(804, "feature not permitted");
                if (request.getCallback() != null) {
                    request.getCallback().callback(response);
                }
            }

        }
        // Returned for every action, including refused or unknown ones; the real outcome arrives
        // later through the callback.
        return Response.SUCCESS;
    }


    private void invokeOpenVTouch(final Request request) {
        // A missing, finishing or destroyed activity cannot start another activity for a result,
        // so the request fails early.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR,"context is null"));
            return;
        }else if (!VTouchUtils.isSupportCutePet(mActivity)) {
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR,"VTouch not support"));
            return;
        }

        // In these two modes the launch is handed to the hybrid service instead of this activity.
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            openVTouchOtherMode(request);
        }else {
            openVTouch(request);
        }
    }

    private void openVTouchOtherMode(final Request request){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remote request names gameCardVTouch and carries the app's device
                // orientation.
                com.vivo.hybrid.sdk.Request requestRemote = new com.vivo.hybrid.sdk.Request("gameCardVTouch");
                requestRemote.addParam("orientation",GameRuntime.getInstance().getAppInfo().getDeviceOrientation());
                int timeOut = REMOTE_TIME_OUT;
                Hybrid.execute(mActivity, requestRemote, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                        LogUtils.debug(TAG, "callback: " + data);
                        // On code 0 the data is a JSON object whose string code becomes the
                        // response code and whose content becomes the payload; for example
                        // {"code":"0","content":"x"} yields Response(0, "x").
                        if (code == 0) {
                            try {
                                JSONObject json = new JSONObject(data);
                                String errCode = json.getString("code");
                                String result = json.optString("content");
                                request.getCallback().callback(new Response(Integer.valueOf(errCode).intValue(), result));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            request.getCallback().callback(Response.ERROR);
                        }
                    }
                }, timeOut);
            }
        });
    }

    private void openVTouch(final Request request){
        // Waits for the VTouch result on the game activity and unregisters itself on destroy, on
        // page change, or when the matching result arrives.
        LifecycleListener listener = new LifecycleListener() {
            @Override
            public void onDestroy() {
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onDestroy();
            }

            @Override
            public void onPageChange() {
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onPageChange();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == CODE_CUTE_PTE) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    // Anything other than RESULT_OK, including a cancel, reports the generic error
                    // response.
                    Response response = Response.ERROR;
                    if (resultCode == Activity.RESULT_OK) {
                        String resultMsg = data.getStringExtra("data");
                        response = new Response(Response.CODE_SUCCESS, resultMsg);
                    }
                    request.getCallback().callback(response);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        };
        // Registered before launching so that no result can arrive while nothing is listening, and
        // removed again if the launch fails.
        GameRuntime.getInstance().addLifecycleListener(listener);
        if (!VTouchUtils.openVTouch(mActivity, CODE_CUTE_PTE)) {
            GameRuntime.getInstance().removeLifecycleListener(listener);
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "open VTouch err."));
        }

    }

    /**
     * Only one fixed package qualifies; with no app info the check fails.
     */
    private boolean isCutePet() {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return false;
        } else {
            return "com.jwetech.vivopet2.vivo".equals(appInfo.getPackage());
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
