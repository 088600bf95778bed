/*
 * Answers the "game.share" bridge action by opening GameShareDialog and passing the user's choice
 * back through the request's callback. invokeInner rejects the action in game-card mode, and any
 * other action name returns success without doing anything. share returns an error at once if the
 * activity is gone, or if no platform is available; in that case it also shows a toast chosen by
 * font level. Otherwise it closes any dialog still open, builds a new one on the UI thread and
 * returns success straight away. The real outcome arrives later through the listener as success, a
 * generic error with message, or cancel.
 */
package com.vivo.hybrid.game.feature.service.share;

import android.app.Activity;
import android.widget.Toast;

import com.vivo.hybrid.game.feature.service.share.platform.Platform;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

public class GameShare extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.share";
    protected static final String ACTION_SHARE = "share";
    private static final String TAG = "GameShare";

    /**
     * Read when the feature object is created, which may be before an activity exists. invokeInner
     * fetches it again while it is null.
     */
    private Activity mActivity = GameRuntime.getInstance().getActivity();
    private GameShareDialog mGameShareDialog;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (mActivity == null) {
            mActivity = GameRuntime.getInstance().getActivity();
        }
        if (ACTION_SHARE.equals(request.getAction())) {
            if (GameRuntime.getInstance().isGameCard()) {
                return Response.ERROR;
            }

            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                return share(request, true);
            } else {
                return share(request, false);
            }
        }
        return Response.SUCCESS;
    }

    private Response share(final Request request, final boolean isOffscreen) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return Response.ERROR;
        }

        if (!PlatformManager.isShareSupport()) {
            // At font level 6 or above a separate big-font message string is used.
            if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                ToastUtils.makeToast(mActivity, R.string.game_share_not_support_msg_big_font, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(mActivity, R.string.game_share_not_support_msg, Toast.LENGTH_SHORT).show();
            }
            return Response.ERROR;
        }

        // Any earlier dialog is closed here. The field is replaced by the new dialog only when the
        // UI-thread runnable runs.
        if (mGameShareDialog != null && mGameShareDialog.isShowing()) {
            mGameShareDialog.dismiss();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameShareDialog = new GameShareDialog(mActivity, GameRuntime.getInstance()
                    .getAppInfo().getDeviceOrientation());
                mGameShareDialog.setShareListener(new ShareListener() {
                    @Override
                    public void onShareSuccess(Platform platform) {
                        // Each listener outcome is delivered through the original request's
                        // callback, after invokeInner has already returned.
                        request.getCallback().callback(Response.SUCCESS);
                    }

                    @Override
                    public void onShareFailed(Platform androidPlatform, String message) {
                        request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, message));
                    }

                    @Override
                    public void onShareCancel() {
                        request.getCallback().callback(Response.CANCEL);
                    }
                });
                mGameShareDialog.show();
                ShareUtils.sendShowDialogDataReport(mActivity, true);
            }
        });

        // Success here only means the dialog was scheduled, not that anything was shared.
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
