/*
 * Waiting dialog shown during authorization. It inflates a landscape or portrait layout, sets a
 * fixed title and tips, spins a progress image and connects a cancel button to the base cancel
 * listener. A back press goes straight to the host activity. dismiss notifies an optional
 * AuthDialogListener after the base dismiss runs.
 */
package com.vivo.hybrid.game.feature.account;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.view.os.GameOsButton;

/**
 * 加载等待弹框
 */
public class GameAuthLoadingDialog extends AbstractGameOsDialog {

    private static final String TAG = "GameAuthLoadingDialog";
    /**
     * Optional listener set through setAuthDialogListener; dismiss calls its onDismiss when it is
     * set.
     */
    private GameAuthLoadingDialog.AuthDialogListener mListener;

    public interface AuthLoadingDialogClickListener {

        void onAccept();

        void onCancel();
    }

    public GameAuthLoadingDialog(Activity app, String title, String message) {
        super(app, message);
        mDialogTag = TAG;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_auth_loading_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_auth_loading_dialog, null);
        }
    }

    @Override
    protected void initView() {

        setCanceledOnTouchOutside(false);
        LinearLayout rejectBtn = (LinearLayout) mView.findViewById(R.id.cancel_auth);
        GameOsButton cancelBtn = (GameOsButton) mView.findViewById(R.id.cancel_auth_loading);
        ImageView imageView = (ImageView) mView.findViewById(R.id.loading_auth_progress_image);
        // The rotation is loaded with the application context, and the animation is attached only
        // if loading returned one.
        Animation animation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.rotate_progress_anim);
        TextView authTitle = (TextView) mView.findViewById(R.id.font_75s_title);
        authTitle.setText(R.string.game_auth_loading_dialog_msg);
        TextView authToast = (TextView) mView.findViewById(R.id.game_auth_loading_tips);
        authToast.setText(R.string.game_auth_loading_dialog_tips);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(onCancelListener);
        }
        if (animation != null) {
            imageView.setAnimation(animation);
        }
    }

    @Override
    public void onBackPressed() {
        // Forwards directly to the host activity.
        mActivity.onBackPressed();
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, so the listener is notified after the dialog is already
        // dismissed.
        super.dismiss();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public interface AuthDialogListener {

        void onBackPressed();

        void onDismiss();

    }

    public void setAuthDialogListener(GameAuthLoadingDialog.AuthDialogListener listener) {
        this.mListener = listener;
    }

}
