/*
 * Hosts the playback of a loaded video ad in an activity of its own. On create it registers itself
 * with the shared VideoHelper and asks the helper to play into it, finishing at once if nothing
 * can be played. Resume, pause and back events are forwarded to the helper. The helper's ad
 * callbacks come back here to close the screen, and on destroy other listeners get a close event
 * only if none was seen.
 */
package com.vivo.hybrid.game.feature.ad.osvideoad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.model.VivoAdError;

/**
 * 空白Activity
 *
 */
public class EmptyActivity extends Activity implements BackVideoAdListener {
    /**
     * One empty subclass per process: VideoHelper starts GameAL0 or Gameos0 when the process name
     * ends with that name, and Gameos1 for any other process.
     */
    public static class Gameos0 extends EmptyActivity {
    }

    public static class Gameos1 extends EmptyActivity {
    }

    public static class GameAL0 extends EmptyActivity {
    }

    VideoHelper mHelper;
    /**
     * Set by both completion callbacks; together with closeReported it decides in onDestroy
     * whether listeners still need a close event.
     */
    boolean isCompleted;
    private boolean closeReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mHelper = VideoHelper.getInstance();
            if (mHelper != null) {

                mHelper.addListener(this);
                // False means the helper has no bridge or no loaded response, so there is nothing
                // to show and the activity closes rather than staying blank.
                if (!mHelper.playVideoAD(this)) {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mHelper != null) {
                mHelper.onResume();
            }
            // Reapplied on each resume, so the status and navigation bars are hidden again after
            // the activity comes back to the front.
            setGameFullScreen();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // After a normal completion, a close or an error the ad has already reported its
            // close. Otherwise listeners are told the video closed, with a fixed play percent of 50.
            if (mHelper != null) {
                mHelper.removeListener(this);
                if (!isCompleted && !closeReported) {
                    mHelper.onVideoClose(50);
                }
            }
        } catch (Exception e) {
            finish();
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mHelper != null) {
                mHelper.onPause();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            try {
                // The ad sees the back press first; when its bridge consumes it (returns true),
                // the activity stays open.
                if (mHelper != null && mHelper.onBackPressed()) {
                    return;
                }
            } catch (Exception e) {
                finish();
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAdLoad(VideoAdResponse response) {
        //DO NOTHING
    }

    @Override
    public void onAdFailed(VivoAdError errorCode) {
        //DO NOTHING

    }

    @Override
    public void onVideoStart() {
        //DO NOTHING
    }

    @Override
    public void onVideoCompletion() {
        isCompleted = true;
    }

    @Override
    public void onVideoClose(int playPercent) {
        closeReported = true;
        closeByAd();
    }

    @Override
    public void onVideoCloseAfterComplete() {
        isCompleted = true;
        closeByAd();
    }

    @Override
    public void onVideoError(VivoAdError error) {
        closeReported = true;
        closeByAd();
    }

    /**
     * Finishes the activity when the ad ends, unless the bridge consumes the event as a back
     * press; exceptions from the bridge are swallowed, so the activity still finishes.
     */
    private void closeByAd() {
        if (!isFinishing()) {
            try {
                if (mHelper != null && mHelper.onBackPressed()) {
                    return;
                }
            } catch (Exception e) {
            }
            finish();
        }
    }

    public void setGameFullScreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // Lays content out beneath the system bars and hides both; sticky immersive mode lets a
        // swipe reveal them briefly without leaving full screen.
        int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // hide navigation bars
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(newUiOptions);
    }
}
