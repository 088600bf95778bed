/*
 * Asks whether to keep playing or close a video. The positive button calls callback.onPlay and the
 * negative one calls callback.onClose. callback is assigned after setupDialog in the constructor,
 * but the listeners read the field when clicked, so they see it. show() makes the shown dialog not
 * cancelable by an outside tap or back, so the two buttons are the only exits offered to the user.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class VideoCloseDialog extends AbstractGameOsBuilder {
    /**
     * May be null; both button clicks check it and then do nothing.
     */
    private VideoCloseListener callback;

    /**
     * Receives exactly one call per button click: onPlay for positive, onClose for negative.
     */
    public interface VideoCloseListener {
        void onPlay();

        void onClose();
    }

    public VideoCloseDialog(Context context, VideoCloseListener callback) {
        super(context);
        setupDialog();
        this.callback = callback;
    }

    private void setupDialog() {
        mIsOutsideDismiss = false;
        setTitle(R.string.game_local_video_close_title);
        setMessage(R.string.game_local_video_close_content);
        setPositiveButton(R.string.game_local_video_close_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPlay();
                }
            }
        });

        setNegativeButton(R.string.game_local_video_close_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            // Applied to the shown dialog after super.show(), and only when one is returned.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        return dialog;
    }
}
