/*
 * Extends the audio adapter so that it keeps the player it creates and, when a "__setSrc" action
 * arrives, ties that player to the host lifecycle before the parent handles the request. The
 * overridden factory a stores the player in a volatile field, and the lifecycle listener reads
 * that field. On resume the listener calls q on the player. On destroy it calls a(true) on the
 * player and this.a with the captured action, then unregisters itself and clears its field.
 */
package com.vivo.hybrid.audio;

import android.content.Context;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.features.adapter.audio.AudioAdapter;

public class Audio extends AudioAdapter {

    private SimpleHostLifecycleListener mSrcListener;
    /**
     * Volatile so that lifecycle callbacks see the player most recently stored by a.
     */
    private volatile org.brivirel.features.audio.a_2 mPlayer;

    @Override
    protected org.brivirel.features.audio.a_2 a(Context context, 
    	String packageName, 
    	org.brivirel.common.resident.BaseResidentManager hybridSdkCallback) {
        // Keeps the parent's player for the listener, which checks for null in case this factory
        // has not run yet.
        mPlayer = super.a(context, packageName, hybridSdkCallback);;
        return mPlayer;
    }

    @Override
     protected ActionResponse invokeAction(ActionRequest request)
            throws Exception {
        String action = request.action();
        // The listener is registered before delegating, so it is in place whatever the parent does
        // with the request; all other actions go straight to the parent.
        if ("__setSrc".equals(action)) {
            registerSrcListener(request);
        }
        return super.invokeAction(request);
    }

    private void registerSrcListener(final ActionRequest request) {
        // At most one listener is registered at a time, so "__setSrc" requests before its
        // completion reuse it along with the request it captured first.
        if (mSrcListener == null) {
            mSrcListener = new SimpleHostLifecycleListener() {
                @Override
                public void onHostResume() {
                    if (mPlayer != null) {
                        mPlayer.q();
                    }
                    super.onHostResume();
                }

                @Override
                public void onHostDestroy() {
                    if (mPlayer != null) {
                        mPlayer.a(true);
                    }
                    Audio.this.a(request.action());
                    // Unregistering and clearing the field lets the next "__setSrc" create a new
                    // listener that captures that newer request.
                    request.hybridManager().unregister(mSrcListener);
                    mSrcListener = null;
                    super.onHostDestroy();
                }
            };
            request.hybridManager().register(mSrcListener);
        }
    } 
}
