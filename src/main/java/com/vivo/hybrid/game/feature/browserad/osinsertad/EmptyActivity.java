/*
 * Hosts the interstitial ad in a full-screen activity. onCreate registers the activity with the
 * shared InsertHelper, and onStart asks the helper to show the ad into it. The activity finishes
 * when showing cannot start, when the helper reports a failure or close, or when it is paused
 * while the ad is still open. The three empty nested subclasses let InsertHelper start a distinct
 * activity class for each process name suffix.
 */
package com.vivo.hybrid.game.feature.browserad.osinsertad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.browser.mobilead.c.a_2;

public class EmptyActivity extends Activity implements a_2 {

    public static class GameAL0 extends EmptyActivity {
    }

    public static class Gameos0 extends EmptyActivity {
    }

    public static class Gameos1 extends EmptyActivity {
    }

    private InsertHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mHelper = InsertHelper.getInstance();
            if (mHelper != null) {
                mHelper.addListener(this);
            }
        } catch (Exception e) {
            // Any exception while getting or registering with the helper ends the activity at
            // once, before any ad is shown.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // This runs on every start, so coming back from the background asks the helper to show
            // again. A false result means the helper holds no ad object.
            if (mHelper == null) {
                finish();
                return;
            }
            if (!mHelper.show(this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setGameFullScreen();
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdFailed(com.vivo.browser.mobilead.e.a_2 errorMsg) {
        finish();
    }

    @Override
    public void onAdShow() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while the ad is still open counts as a close. The helper marks the ad closed and
        // notifies every listener, including this activity, which then finishes.
        if (mHelper != null && !mHelper.isIsClosed()) {
            mHelper.onAdClosed();
            finish();
        }
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClosed() {
        finish();
    }

    /**
     * Called from onResume, so the immersive flags are set again each time the activity returns to
     * the foreground.
     */
    public void setGameFullScreen() {
        Window window = getWindow();
        // The navigation bar color setter exists only from API 21, which is why the version is
        // checked.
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
