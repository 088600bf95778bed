package com.vivo.widget.view.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.widget.R;

import org.brivirel.widgets.video.TimeFormatter;

/**
 * The video view's control bar: play/pause, the position bar and the times, working on the
 * player it is given.
 */
public class MediaController extends LinearLayout {

    /**
     * The player the control bar and the touch gestures work on; times in milliseconds.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isSeekable();

        int getPlayerState();
    }

    private final MediaPlayerControl playerControl;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;

    public MediaController(Context context, MediaPlayerControl playerControl) {
        super(context);
        this.playerControl = playerControl;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        playButton = new ImageView(context);
        playButton.setContentDescription(context.getString(R.string.media_controller_play));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaController.this.playerControl.isPlaying()) {
                    MediaController.this.playerControl.pause();
                } else {
                    MediaController.this.playerControl.start();
                }
                update();
            }
        });
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(playButton, new LayoutParams(size, size));
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && MediaController.this.playerControl.isSeekable()) {
                    MediaController.this.playerControl.seekTo(
                            MediaController.this.playerControl.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    /**
     * Shows the player's state: the play or pause icon, the position and the times.
     */
    public void update() {
        boolean playing = playerControl.isPlaying();
        playButton.setImageResource(playing ? R.drawable.ic_media_controller_pause : R.drawable.ic_media_controller_play);
        playButton.setContentDescription(getContext().getString(
                playing ? R.string.media_controller_pause : R.string.media_controller_play));
        long duration = playerControl.getDuration();
        long position = playerControl.getCurrentPosition();
        seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        timeText.setText(TimeFormatter.formatTime(position) + " / " + TimeFormatter.formatTime(Math.max(duration, 0)));
    }
}
