/*
 * Shows ad material either as an animated GIF or as a still bitmap in a rounded image view, and
 * runs the GIF only while it can be seen. Every attach, detach, screen-state, visibility and
 * window-visibility callback recomputes one condition in updatePlayback. The GifDrawable is
 * started or stopped only when that condition changes.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.vivo.ad.mobilead.GifDrawable;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdUtils2;

public class AdGifImageView extends RoundImageView {

    /**
     * Last applied playback state; updatePlayback compares against it so that start and stop are
     * issued only on transitions.
     */
    private boolean animating;
    /**
     * Starts at 1, the value of View.SCREEN_STATE_ON, so playback is allowed until a screen-off
     * callback arrives.
     */
    private int screenState = 1;

    private void updatePlayback() {
        // All four checks must pass; for example, a VISIBLE view inside an invisible window stays
        // stopped.
        boolean shouldAnimate = this.screenState == 1 && this.getVisibility() == VISIBLE && this.getWindowVisibility() == VISIBLE && this.isAttachedToWindow();
        if(shouldAnimate != this.animating) {
            this.animating = shouldAnimate;
            Drawable drawable = this.getDrawable();
            // For drawables other than GifDrawable, only the flag changes.
            if(drawable instanceof GifDrawable) {
                if(shouldAnimate) {
                    ((GifDrawable)drawable).start();
                } else {
                    ((GifDrawable)drawable).stop();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.updatePlayback();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.updatePlayback();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        this.screenState = screenState;
        this.updatePlayback();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.updatePlayback();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.updatePlayback();
    }

    public AdGifImageView(Context context, int radius) {
        this(context, radius, true);
    }

    public AdGifImageView(Context context, int cornerRadius, boolean isAdImage) {
        super(context, cornerRadius, isAdImage);
        this.configure(context);
    }

    void configure(Context context) {
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Non-empty bytes take precedence: AdUtils2 decides whether they are a GIF, and otherwise they
     * are decoded as a bitmap. result.bitmap is used only when the bytes are null or empty, and if
     * both are missing the current image stays.
     */
    public void setImageMaterial(ImageLoadResult result) {
        byte[] bytes = result.bytes;
        if(bytes != null && bytes.length > 0) {
            if(AdUtils2.isGifBytes(bytes)) {
                GifDrawable e = new GifDrawable();
                e.setGifData(bytes);
                this.setImageDrawable(e);
                e.start();
            } else {
                // BitmapFactory returns null for undecodable bytes, which leaves the view with no
                // image.
                this.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        } else {
            Bitmap bt = result.bitmap;
            if(bt != null) {
                this.setImageBitmap(bt);
            }
        }

    }
}
