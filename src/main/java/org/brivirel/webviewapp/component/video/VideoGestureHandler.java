/*
 * Turns touches on a video view into one of three drag gestures: a horizontal drag seeks, a
 * vertical drag on the left half changes window brightness, and a vertical drag on the right half
 * changes the music stream volume. ACTION_DOWN records the start point and clears the gesture
 * flags. The first ACTION_MOVE past the threshold picks a gesture and snapshots its start value,
 * and later moves apply the offset from the down point to that snapshot. Each gesture has its own
 * lazily built, untouchable dialog. ACTION_UP or ACTION_CANCEL dismisses all of them and, after a
 * seek, sends the position to the player and resumes playback.
 */
package org.brivirel.webviewapp.component.video;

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

import org.brivirel.webviewapp.R;

public class VideoGestureHandler {
    /**
     * Brightness is tracked on the 0 to 255 scale of the system SCREEN_BRIGHTNESS setting and
     * divided by this to get the window's 0 to 1 screenBrightness.
     */
    private static final float MAX_BRIGHTNESS = 255f;
    /**
     * Distance in the event's pixel coordinates that a drag must reach on one axis before a
     * gesture is chosen.
     */
    private static final float GESTURE_MOVE_THRESHOLD = 80f;

    private final View view;
    private final VideoPlayer player;
    protected boolean touching;

    protected float downX;
    protected float downY;

    /**
     * Stream volume read when a volume gesture starts; each move adds its offset to this value,
     * not to the current volume.
     */
    protected int startVolume;
    protected AudioManager audioManager;
    protected boolean volumeAdjusting;

    /**
     * Brightness on the 0 to 255 scale when a brightness gesture starts.
     */
    protected float startBrightness;
    protected boolean brightnessAdjusting;
    private BrightnessListener brightnessListener;

    protected boolean seeking;
    /**
     * Measured on ACTION_DOWN, so every move in a gesture is scaled against the size the view had
     * when the touch began.
     */
    private float viewWidth;
    private float viewHeight;

    // the timestamp where seek should start from when a seek gesture end
    protected int seekPosition;
    // the timestamp of video when a seek gesture start
    protected int seekStartPosition;

    protected Dialog progressDialog;
    protected ProgressBar durationProgress;
    protected TextView currentTimeText;
    protected TextView durationText;
    protected ImageView durationImage;

    protected Dialog volumeDialog;
    protected ProgressBar volumeProgress;
    protected TextView volumeText;
    protected ImageView volumeImage;

    protected Dialog brightnessDialog;
    protected ProgressBar brightnessProgress;
    protected TextView brightnessText;

    public VideoGestureHandler(View view, VideoPlayer player) {
        this.view = view;
        audioManager = (AudioManager) (view.getContext().getSystemService(Context.AUDIO_SERVICE));
        this.player = player;
    }

    public void setBrightnessListener(BrightnessListener brightnessListener) {
        this.brightnessListener = brightnessListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Raw screen y, unlike x and y, which are relative to the view; used only for the top-edge
        // check.
        float realY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                // A seek is applied only on release; during the drag the moves only update
                // seekPosition and the dialog.
                if (seeking) {
                    player.seekTo(seekPosition);
                    if (!player.isPlaying()) {
                        player.play();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = x;
                downY = y;

                // Touches starting near the top edge of the screen are not handled
                if (realY < 15) {
                    return false;
                }

                volumeAdjusting = false;
                seeking = false;
                brightnessAdjusting = false;
                viewWidth = view.getMeasuredWidth();
                viewHeight = view.getMeasuredHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);

                // Once a gesture is chosen, each move recomputes from the down point and the start
                // snapshot instead of accumulating, so the value follows the finger and moving
                // back undoes the change.
                if (seeking || volumeAdjusting || brightnessAdjusting) {
                    // in adjusting
                    if (seeking) {
                        // in seeking
                        int duration = player.getDuration();
                        // A full-width drag spans at most 300000 position units, or the whole
                        // duration if that is shorter. Example: duration 1200000, width 1000,
                        // deltaX 250 gives an offset of 75000 from seekStartPosition, and the
                        // result is clamped to [0, duration].
                        int maxSeek = Math.min(5 * 60 * 1000, duration);
                        float timeOffset = maxSeek * deltaX / viewWidth;
                        seekPosition = (int) (seekStartPosition + timeOffset);
                        if (seekPosition > duration) {
                            seekPosition = duration;
                        } else if (seekPosition < 0) {
                            seekPosition = 0;
                        }

                        String currentTimeStr = TimeFormatter.format(seekPosition);
                        String durationStr = TimeFormatter.format(duration);
                        showProgressDialog(deltaX, currentTimeStr, seekPosition, durationStr, duration);
                    }

                    if (volumeAdjusting) {
                        // in volume adjusting
                        deltaY = -deltaY;

                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // The 0.8 factor makes a drag over the full view height change the volume
                        // by 80% of the maximum. Example: max 15, height 1000, upward drag 500
                        // gives (int) 6.0 = 6 steps.
                        int volumeOffset = (int) (maxVolume * deltaY * 0.8f / viewHeight);
                        int volume = startVolume + volumeOffset;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        // Show volume change dialog
                        float deltaVolumeValue = ((deltaY * 0.8f * 100) / viewHeight);
                        int totalVolume = (int) ((startVolume * 100 / maxVolume)
                                + deltaVolumeValue);
                        showVolumeDialog(totalVolume);
                    }

                    if (brightnessAdjusting) {
                        // in brightness adjusting
                        deltaY = -deltaY;
                        // Example: height 1000, upward drag 500 gives (int)(255 * 500 * 0.8 /
                        // 1000) = 102. With a start of 128, the window gets 230 / 255, about 0.90.
                        int brightness = (int) (MAX_BRIGHTNESS * deltaY * 0.8f / viewHeight);

                        Window window = ((Activity) view.getContext()).getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Values at or above full give 1. Values at or below zero give 0.01, never
                        // 0.
                        if ((startBrightness + brightness) / MAX_BRIGHTNESS >= 1) {
                            lp.screenBrightness = 1;
                        } else if ((startBrightness + brightness) / MAX_BRIGHTNESS <= 0) {
                            lp.screenBrightness = 0.01f;
                        } else {
                            lp.screenBrightness = (startBrightness + brightness) / MAX_BRIGHTNESS;
                        }
                        if (brightnessListener != null) {
                            // The listener gets the new 0 to 1 window value together with the
                            // start value on the 0 to 255 scale.
                            brightnessListener.onBrightnessChange(lp.screenBrightness, startBrightness);
                        }
                        ((Activity) view.getContext()).getWindow().setAttributes(lp);
                        float deltaBrightnessValue = ((deltaY * 0.8f * 100)
                                / viewHeight);
                        // Computed the same way as the volume percentage and clamped to 0 to 100
                        // by showBrightnessDialog.
                        int totalBrightness = (int) (((startBrightness * 100) / MAX_BRIGHTNESS)
                                + deltaBrightnessValue);
                        showBrightnessDialog(totalBrightness);
                    }

                    return true;
                }

                // Movement inside the threshold on both axes is consumed without choosing a
                // gesture, so a small jitter starts nothing.
                if (absDeltaX <= GESTURE_MOVE_THRESHOLD && absDeltaY <= GESTURE_MOVE_THRESHOLD) {
                    return true;
                }

                // Horizontal wins whenever it reaches the threshold, even if the vertical distance
                // is larger. If canSeek is false, no flag is set, and each later move of this drag
                // repeats this check.
                if (absDeltaX >= GESTURE_MOVE_THRESHOLD) {
                    if (canSeek()) {
                        seeking = true;
                        seekStartPosition = player.getCurrentPosition();
                        seekPosition = seekStartPosition;
                    }
                } else {
                    // The side is taken from where the touch went down, not from where the finger
                    // is now.
                    if (downX < viewWidth * 0.5f) {
                        // Adjust brightness
                        brightnessAdjusting = true;
                        Window window = ((Activity) view.getContext()).getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // A negative window screenBrightness means the window follows the system
                        // setting, so the start is read from Settings on its 0 to 255 scale. If
                        // that setting is missing, startBrightness keeps the value from the
                        // previous gesture.
                        if (lp.screenBrightness < 0) {
                            try {
                                startBrightness = Settings.System.getInt(view.getContext()
                                                .getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS);
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Converts the window's 0 to 1 value to the 0 to 255 scale used in the
                            // move arithmetic.
                            startBrightness = lp.screenBrightness * MAX_BRIGHTNESS;
                        }
                    } else {
                        // Adjust volume
                        volumeAdjusting = true;
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
        }

        return true;
    }


    private boolean canSeek() {
        // Seeking is refused while preparing or in error. It is also refused until onPrepared
        // finds a positive duration, because only then are both seek flags set.
        if (player.getState() == VideoPlayer.STATE_ERROR
                || player.getState() == VideoPlayer.STATE_PREPARING) {
            return false;
        }

        return player.canSeekForwardNow() && player.canSeekBackwardNow();
    }

    /**
     * Inflates the layout and caches its views on the first call. Every call then shows the dialog
     * if it is hidden and updates the time text, the percent bar and the direction icon.
     */
    public void showProgressDialog(float deltaX, String currentTime, int newPosition, String duration, int maxPosition) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this.view.getContext())
                    .inflate(R.layout.media_dialog_progress, null);
            durationProgress =
                    (ProgressBar) view.findViewById(R.id.duration_progressbar);
            currentTimeText = (TextView) view.findViewById(R.id.tv_current);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            durationImage =
                    (ImageView) view.findViewById(R.id.duration_image_tip);
            progressDialog = createDialog(view);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        currentTimeText.setText(currentTime);
        durationText.setText(" / " + duration);
        // guard divide by zero
        durationProgress.setProgress(maxPosition <= 0 ? 0 : (newPosition * 100 / maxPosition));

        // The icon follows the drag direction relative to the down point. A deltaX of exactly 0
        // shows the backward icon.
        if (deltaX > 0) {
            durationImage
                    .setBackgroundResource(R.drawable.ic_media_dialog_forward);
        } else {
            durationImage
                    .setBackgroundResource(R.drawable.ic_media_dialog_backward);
        }
    }


    public void showVolumeDialog(int volumePercent) {
        if (volumeDialog == null) {
            View localView =
                    LayoutInflater.from(view.getContext()).inflate(R.layout.media_dialog_volume, null);
            volumeImage = (ImageView) localView.findViewById(R.id.volume_image_tip);
            volumeText = (TextView) localView.findViewById(R.id.tv_volume);
            volumeProgress = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
            volumeDialog = createDialog(localView);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        // The icon is chosen before clamping, so any percent at or below zero shows the muted
        // icon.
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
        volumeProgress.setProgress(volumePercent);
    }


    public void showBrightnessDialog(int brightnessPercent) {
        if (brightnessDialog == null) {
            View view = LayoutInflater.from(this.view.getContext())
                    .inflate(R.layout.media_dialog_brightness, null);
            brightnessText = (TextView) view.findViewById(R.id.tv_brightness);
            brightnessProgress = (ProgressBar) view.findViewById(R.id.brightness_progressbar);
            brightnessDialog = createDialog(view);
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
        brightnessProgress.setProgress(brightnessPercent);
    }


    /**
     * The flags make the dialog unfocusable and untouchable, so touches pass through to the video
     * view underneath and the drag in progress keeps receiving moves.
     */
    public Dialog createDialog(View view) {
        Dialog videoDialog =
                new Dialog(this.view.getContext(), R.style.Media_Dialog_Progress);
        videoDialog.setContentView(view);
        Window window = videoDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        return videoDialog;
    }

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

    /**
     * The value is the new window brightness, from 0.01 to 1. The originValue is the gesture's
     * start on the 0 to 255 scale.
     */
    public interface BrightnessListener {
        void onBrightnessChange(float value, float originValue);
    }

}
