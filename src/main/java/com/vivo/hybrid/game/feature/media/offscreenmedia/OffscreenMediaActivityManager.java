/*
 * Holds at most one pending OffscreenMedia request and delivers its result once. A launch is
 * refused while another request is pending; callback hands over the response and clears the slot,
 * and any later responses are ignored. The flag read by OffscreenMediaActivity's lifecycle
 * listener is also stored here.
 */
package com.vivo.hybrid.game.feature.media.offscreenmedia;

import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public class OffscreenMediaActivityManager {

    private static OffscreenMediaActivityManager instance;
    private OffscreenMedia mOffscreenMedia;
    private boolean mflag;

    private OffscreenMediaActivityManager() {
    }

    public static synchronized OffscreenMediaActivityManager getInstance() {
        if (instance == null) {
            instance = new OffscreenMediaActivityManager();
        }
        return instance;
    }

    public void setFlag(boolean flag) {
        mflag = flag;
    }

    public boolean getFlag(){
        return mflag;
    }

    /**
     * An empty action is ignored without any reply. A second request while one is pending gets a
     * "last action not end" error right away, and the pending one is kept.
     */
    public void launchActivity(String action, String params, String internalUri, OffscreenMedia offscreenMedia) {
        if(TextUtils.isEmpty(action)){
            return;
        }
        if (null != mOffscreenMedia) {
            offscreenMedia.onGetResult(new Response(Response.CODE_GENERIC_ERROR, "last action not end"));
        } else {
            mOffscreenMedia = offscreenMedia;
            OffscreenMediaActivity.launchActivity(GameRuntime.getInstance().getActivity(), action, params, internalUri);
        }
    }

    /**
     * Delivers only the first response for a request, then clears the slot so a new launch can
     * start.
     */
    public void callback(Response response) {
        if(mOffscreenMedia != null){
            mOffscreenMedia.onGetResult(response);
            mOffscreenMedia = null;
        }
    }
}
