/*
 * Hosts the rewarded video in a full-screen activity. onCreate registers the activity with the
 * shared VideoHelper and asks it to play into this activity, finishing if it cannot. Resume, pause
 * and back presses are forwarded to the helper, which may consume the back press. Video callbacks
 * record whether playback completed or a close was already reported, and onDestroy uses those
 * flags to report a close itself when the activity goes away early. The nested subclasses let
 * VideoHelper start a distinct class per process name suffix.
 */
package com.vivo.hybrid.game.feature.browserad.osvideoad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.browser.ad.c.b_2;
import com.vivo.browser.ad.c.c_2;
import com.vivo.browser.mobilead.e.a_2;

public class EmptyActivity extends Activity implements b_2 {
    public static class GameAL0 extends EmptyActivity {
    }

    public static class Gameos0 extends EmptyActivity {
    }

    public static class Gameos1 extends EmptyActivity {
    }

    /**
     * Set in onCreate and null only if getting it threw. When it is null, every forwarding step is
     * skipped.
     */
    VideoHelper mHelper;
    /**
     * Set by the completion callbacks; onDestroy reports a close only when it is still false
     * and no close or error was already reported.
     */
    boolean isCompleted = false;
    /**
     * Set when onVideoClose or onVideoError arrives, so that onDestroy does not send another
     * close.
     */
    private boolean closeReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mHelper = VideoHelper.getInstance();
            if (mHelper != null) {
                mHelper.addListener(this);
                // Playback is attempted here rather than in onStart, so it happens once per
                // activity instance.
                if (!mHelper.playVideoAD(this)) {
                    finish();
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
            setGameFullScreen();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mHelper != null) {
                mHelper.removeListener(this);
                // The listener is removed first, so this activity does not receive its own close
                // report. For example, if the user leaves before completion and no close or error
                // has arrived, both flags are false and the remaining listeners get
                // onVideoClose(50).
                if (!isCompleted && !closeReported) {
                    int msg = 50;
                    mHelper.onVideoClose(msg);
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
                // When the helper reports true, the back press is consumed and the activity stays.
                // An exception ends the activity instead of running the default handler.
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
    public void onAdLoad(c_2 adResponse) {

    }

    @Override
    public void onAdFailed(a_2 adError) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoCompletion() {
        // Marks completion, so onDestroy skips its own close report.
        isCompleted = true;
    }

    @Override
    public void onVideoClose(int percent) {
        closeReported = true;
        closeByAd();
    }

    @Override
    public void onVideoCloseAfterComplete() {
        isCompleted = true;
        closeByAd();
    }

    @Override
    public void onVideoError(a_2 footError) {
        closeReported = true;
        closeByAd();
    }

    /**
     * Gives the helper's bridge a chance to handle the close the same way as a back press. The
     * activity finishes only if the bridge declines or throws. The isFinishing check stops
     * repeated callbacks from doing this twice.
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

    /**
     * Called from onResume, so the immersive flags are set again each time the activity returns.
     * The API 21 check guards the navigation bar color setter.
     */
    public void setGameFullScreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 21:5.0
        {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
