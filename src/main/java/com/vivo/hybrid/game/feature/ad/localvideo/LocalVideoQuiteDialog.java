/*
 * A modal game dialog that offers close or play, reports the choice to an ILovalVieoQuiteListener
 * and then dismisses itself. mIsLand decides whether the landscape or portrait layout is used.
 * initView turns off cancelling by the back key and by touching outside, so the dialog's own
 * controls for leaving are the two buttons.
 */
package com.vivo.hybrid.game.feature.ad.localvideo;

import android.app.Activity;
import android.view.View;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;

public class LocalVideoQuiteDialog extends AbstractGameDialog {

    private String TAG = "LocalVideoQuiteDialog";

    private ILovalVieoQuiteListener mQuiteListener;

    public LocalVideoQuiteDialog(Activity activity, ILovalVieoQuiteListener listener) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameRealNameDialogStyle);
        mQuiteListener = listener;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_local_video_quite_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_local_video_quite_dialog, null);
        }
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Both layouts must contain these two ids, because the views are used without a null
        // check.
        final View closeBtn = mView.findViewById(R.id.tv_local_video_close);
        final View playBtn = mView.findViewById(R.id.tv_local_video_play);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told before dismiss runs; with a null listener the button still
                // closes the dialog.
                if (mQuiteListener != null) {
                    mQuiteListener.onClose();
                }
                dismiss();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQuiteListener != null) {
                    mQuiteListener.onPlay();
                }
                dismiss();
            }
        });

    }

    /**
     * Receives the user's choice; the chosen method runs on the button click, before the dialog is
     * dismissed.
     */
    public interface ILovalVieoQuiteListener {
        void onClose();

        void onPlay();
    }
}
