/*
 * Turns drag gestures on a video view into one of three controls: a horizontal drag seeks, a
 * vertical drag on the left half changes window brightness, and a vertical drag on the right half
 * changes music-stream volume. onTouchEvent records the touch-down point and the view size, picks
 * one mode once the finger has moved more than 80 px, and on each later move recomputes the target
 * from the total offset against a baseline taken when the mode was picked. Each mode shows a
 * centered, non-touchable dialog created on first use. On release all dialogs are dismissed and a
 * pending seek is sent to the player. Brightness changes need the host view's context to be an
 * Activity.
 */
package com.vivo.widget.view.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.widget.R;

import org.brivirel.widgets.video.TimeFormatter;

public class VideoTouchHelper {

    private final View hostView;
    /**
     * Queried for position, duration, state and seekability; receives the final seek and, if
     * paused, a start.
     */
    private final MediaController.MediaPlayerControl playerControl;

    protected AudioManager audioManager;

    /**
     * Touch-down coordinates; each move measures its offset from these, so targets come from the
     * total drag rather than from summed steps.
     */
    protected float downX;
    protected float downY;
    /**
     * Baseline captured when volume mode is chosen; startBrightness below is its brightness
     * counterpart on a 0–255 scale.
     */
    protected int startVolume;
    protected boolean isTouching;
    protected float startBrightness;

    protected boolean isSeeking;
    /**
     * Position when seeking began and the clamped position the drag currently points to; the
     * target reaches the player only on release.
     */
    protected long seekStartPosition;
    protected long seekTargetPosition;

    /**
     * A normal ACTION_DOWN clears all three mode flags, and the selection branch then sets at most
     * one of them per gesture.
     */
    protected boolean isVolumeAdjusting;
    protected boolean isBrightnessAdjusting;

    /**
     * Measured size cached on touch-down; drag offsets are divided by these to scale seek, volume
     * and brightness changes.
     */
    private float viewWidth;
    private float viewHeight;

    /**
     * Optional; notified on every brightness move while in brightness mode.
     */
    private BrightnessChangeListener brightnessListener;

    /**
     * Dialog views are inflated by the show methods on first use and reused by later gestures.
     */
    protected Dialog progressDialog;
    protected ProgressBar durationProgressBar;
    protected TextView currentTimeText;
    protected TextView durationText;
    protected ImageView durationImage;

    protected Dialog volumeDialog;
    protected ProgressBar volumeProgressBar;
    protected TextView volumeText;
    protected ImageView volumeImage;

    protected Dialog brightnessDialog;
    protected ProgressBar brightnessProgressBar;
    protected TextView brightnessText;

    public VideoTouchHelper(View hostView, MediaController.MediaPlayerControl playerControl) {
        this.hostView = hostView;
        this.audioManager =
                (AudioManager) hostView.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.playerControl = playerControl;
    }

    public void setBrightnessChangeListener(BrightnessChangeListener brightnessChangeListener) {
        this.brightnessListener = brightnessChangeListener;
    }

    /**
     * Returns false only for a touch-down within 15 px of the top of the screen; every other event
     * returns true. ACTION_UP and ACTION_CANCEL are handled alike, so a cancelled seek still jumps
     * to its target.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                downX = x;
                downY = y;
                //过滤消息栏触发的事件
                if (rawY < 15.0f) {
                    // Returning here leaves the previous gesture's mode flags and cached view size
                    // unchanged.
                    return false;
                }
                isVolumeAdjusting = false;
                isSeeking = false;
                isBrightnessAdjusting = false;
                viewWidth = hostView.getMeasuredWidth();
                viewHeight = hostView.getMeasuredHeight();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // isSeeking is not cleared on release; it stays true until the next normal
                // touch-down.
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (isSeeking) {
                    // A seek made while paused also starts playback.
                    playerControl.seekTo(seekTargetPosition);
                    if (!playerControl.isPlaying()) {
                        playerControl.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // A mode is chosen only once per gesture; after that every move goes to the else
                // branch and the mode never switches.
                if (!isSeeking && !isVolumeAdjusting && !isBrightnessAdjusting) {
                    if (absDeltaX > 80.0f || absDeltaY > 80.0f) {
                        // When both offsets pass 80 px the horizontal test wins. If seeking is not
                        // allowed no mode is set, and while the horizontal offset stays at or
                        // above 80 px later moves choose nothing.
                        if (absDeltaX >= 80.0f) {
                            if (isSeekAllowed()) {
                                isSeeking = true;
                                seekStartPosition = playerControl.getCurrentPosition();
                                seekTargetPosition = seekStartPosition;
                            }
                        } else {
                            // The touch-down x, not the current x, decides the side: left half for
                            // brightness, right half for volume.
                            if (downX < viewWidth * 0.5f) {
                                isBrightnessAdjusting = true;
                                WindowManager.LayoutParams lp =
                                        ((Activity) hostView.getContext()).getWindow().getAttributes();
                                // A negative window brightness means the window follows the system
                                // setting, so the baseline is read from that setting; if it is
                                // missing, the exception is printed and startBrightness keeps its
                                // earlier value.
                                if (lp.screenBrightness < 0) {
                                    try {
                                        startBrightness =
                                                Settings.System.getInt(
                                                        hostView.getContext().getContentResolver(),
                                                        Settings.System.SCREEN_BRIGHTNESS);
                                    } catch (Settings.SettingNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Converts the window's 0–1 brightness to the 0–255 scale used
                                    // for the baseline.
                                    startBrightness = lp.screenBrightness * 255;
                                }
                            } else {
                                isVolumeAdjusting = true;
                                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                } else {
                    if (isSeeking) {
                        long duration = playerControl.getDuration();
                        // A drag across the full view width moves by the whole duration, or by
                        // 300000 if the duration is longer. Example: duration 600000, width 1080,
                        // deltaX 540 gives 300000 * 540 / 1080 = 150000 past the start.
                        float factor = Math.min(300000l, duration);
                        seekTargetPosition = (int) (seekStartPosition + factor * deltaX / viewWidth);
                        // Clamped to the range 0 to duration.
                        if (seekTargetPosition > duration) {
                            seekTargetPosition = duration;
                        } else if (seekTargetPosition < 0) {
                            seekTargetPosition = 0;
                        }
                        String currentStr = TimeFormatter.formatTime(seekTargetPosition);
                        String durationStr = TimeFormatter.formatTime(duration);
                        showProgressDialog(deltaX, currentStr, seekTargetPosition, durationStr,
                                duration);
                    }
                    if (isVolumeAdjusting) {
                        // Screen y grows downward, so the offset is negated to make an upward drag
                        // positive.
                        deltaY = -deltaY;
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // A drag over the full view height changes the volume by 80% of its range.
                        // Example: max 15, height 1000, upward drag 250 gives (int)(15 * 250 * 0.8
                        // / 1000) = 3 steps.
                        int deltaVolume = (int) (maxVolume * deltaY * 0.8f / viewHeight);
                        int finalVolume = startVolume + deltaVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);
                        // The percentage uses the unrounded drag, so it can differ from the volume
                        // actually set: start 5 of 15 gives 500 / 15 = 33 in integer math, plus
                        // 250 * 0.8 * 100 / 1000 = 20, shown as 53%.
                        int volumePercent =
                                (int) (startVolume * 100 / maxVolume + deltaY * 0.8f * 100 / viewHeight);
                        showVolumeDialog(volumePercent);
                    }
                    if (isBrightnessAdjusting) {
                        // Negated so an upward drag brightens.
                        deltaY = -deltaY;
                        // Example: start 128, height 1000, upward drag 500 gives (int)(500 * 255 *
                        // 0.8 / 1000) = 102, so the window brightness becomes 230 / 255, about
                        // 0.90.
                        int deltaBrightness = (int) (deltaY * 255 * 0.8f / viewHeight);
                        WindowManager.LayoutParams lp =
                                ((Activity) hostView.getContext()).getWindow().getAttributes();
                        // Results at or above full brightness are held at 1, and results at or
                        // below zero are held at 0.01 rather than 0.
                        if ((startBrightness + deltaBrightness) / 255.0f >= 1) {
                            lp.screenBrightness = 1;
                        } else if ((startBrightness + deltaBrightness) / 255.0f <= 0) {
                            lp.screenBrightness = (float) 0.01;
                        } else {
                            lp.screenBrightness = (startBrightness + deltaBrightness) / 255.0f;
                        }
                        if (brightnessListener != null) {
                            // The new value is on the window's 0–1 scale, while the baseline is on
                            // the 0–255 scale.
                            brightnessListener.onBrightnessChange(lp.screenBrightness,
                                    startBrightness);
                        }
                        ((Activity) hostView.getContext()).getWindow().setAttributes(lp);
                        // Computed from the unrounded drag like the volume percentage; it is
                        // clamped to 0–100 only in showBrightnessDialog.
                        int brightnessPercent =
                                (int) (startBrightness * 100 / 255 + deltaY * 0.8f * 100 / viewHeight);
                        showBrightnessDialog(brightnessPercent);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Seeking needs a seekable player whose state is neither -1 nor 1.
     */
    private boolean isSeekAllowed() {
        return playerControl.getPlayerState() != -1 &&
                playerControl.getPlayerState() != 1 &&
                playerControl.isSeekable();
    }

    /**
     * Inflates and binds the seek dialog's views on the first call only; every call then updates
     * the times, the percentage bar and the direction icon.
     */
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition,
            String totalTime, long totalTimeDuration) {
        if (progressDialog == null) {
            View localView = LayoutInflater
                    .from(hostView.getContext())
                    .inflate(R.layout.media_dialog_progress, null);
            durationProgressBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            currentTimeText = (TextView) localView.findViewById(R.id.tv_current);
            durationText = (TextView) localView.findViewById(R.id.tv_duration);
            durationImage = (ImageView) localView.findViewById(R.id.duration_image_tip);
            progressDialog = createDialog(localView);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        currentTimeText.setText(seekTime);
        durationText.setText(" / " + totalTime);
        // Example: target 150000 of 600000 gives 25; a non-positive duration shows 0 instead of
        // dividing by zero.
        durationProgressBar
                .setProgress(
                        totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100 / totalTimeDuration));
        // A zero deltaX shows the backward icon.
        if (deltaX > 0) {
            durationImage.setBackgroundResource(R.drawable.ic_media_dialog_forward);
        } else {
            durationImage.setBackgroundResource(R.drawable.ic_media_dialog_backward);
        }
    }

    public void showVolumeDialog(int volumePercent) {
        if (volumeDialog == null) {
            View localView = LayoutInflater
                    .from(hostView.getContext())
                    .inflate(R.layout.media_dialog_volume, null);
            volumeImage = (ImageView) localView.findViewById(R.id.volume_image_tip);
            volumeText = (TextView) localView.findViewById(R.id.tv_volume);
            volumeProgressBar = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
            volumeDialog = createDialog(localView);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        // The icon is picked before clamping, so any value at or below zero shows the muted icon.
        if (volumePercent <= 0) {
            volumeImage.setBackgroundResource(R.drawable.ic_media_dialog_close_volume);
        } else {
            volumeImage.setBackgroundResource(R.drawable.ic_media_dialog_add_volume);
        }
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        volumeText.setText(volumePercent + "%");
        volumeProgressBar.setProgress(volumePercent);
    }

    /**
     * Follows the same create-once, show, clamp-to-0–100 pattern as the volume dialog, with no
     * icon.
     */
    public void showBrightnessDialog(int brightnessPercent) {
        if (brightnessDialog == null) {
            View localView = LayoutInflater
                    .from(hostView.getContext())
                    .inflate(R.layout.media_dialog_brightness, null);
            brightnessText = (TextView) localView.findViewById(R.id.tv_brightness);
            brightnessProgressBar =
                    (ProgressBar) localView.findViewById(R.id.brightness_progressbar);
            brightnessDialog = createDialog(localView);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (brightnessPercent > 100) {
            brightnessPercent = 100;
        } else if (brightnessPercent < 0) {
            brightnessPercent = 0;
        }
        brightnessText.setText(brightnessPercent + "%");
        brightnessProgressBar.setProgress(brightnessPercent);
    }

    /**
     * Builds a wrap-content dialog centered on screen, using the host view's context and the
     * shared media dialog style.
     */
    public Dialog createDialog(View view) {
        Dialog dialog = new Dialog(hostView.getContext(), R.style.Media_Dialog_Progress);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // These flags keep the dialog window from taking focus or touches, so the finger keeps
            // driving the host view's gesture while the dialog is showing.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Each dismiss helper does nothing before its dialog's first show.
     */
    private void dismissBrightnessDialog() {
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
        }
    }

    private void dismissVolumeDialog() {
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public interface BrightnessChangeListener {
        public void onBrightnessChange(float newBrightness, float oldBrightness);
    }
}
