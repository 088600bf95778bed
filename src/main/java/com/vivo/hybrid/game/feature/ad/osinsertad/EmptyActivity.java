/*
 * A blank activity that hosts an interstitial ad through the shared InsertHelper singleton.
 * onCreate registers the activity as an ad listener, and onStart asks the helper to show the ad
 * inside it. A failure, an ad error or a close finishes the activity. onPause treats leaving the
 * screen as a close unless the helper has already recorded one. The three nested subclasses add
 * nothing; InsertHelper picks one by process-name suffix.
 */
package com.vivo.hybrid.game.feature.ad.osinsertad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class EmptyActivity extends Activity implements IAdListener {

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
            // An exception from getInstance or addListener leaves mHelper null, which onStart also
            // checks.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (mHelper == null) {
                finish();
                return;
            }
            // show returns false when no ad has been created, so nothing would appear and the
            // blank activity is closed.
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
    public void onAdShow() {

    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        finish();
    }

    @Override
    public void onAdClick(com.vivo.mobilead.listener.ClickInfo clickInfo) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHelper == null) {
            return;
        }
        // If the ad is still open when the screen is left, a close is reported to the helper. The
        // helper notifies every listener, including this activity, whose onAdClosed also calls
        // finish.
        if (!mHelper.isIsClosed()) {
            mHelper.onAdClosed();
            finish();
        }
    }

    @Override
    public void onAdClosed() {
        finish();
    }

    public void setGameFullScreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Hides the status and navigation bars in sticky immersive mode; this is applied again on
        // each resume.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static class GameAL0 extends EmptyActivity {
    }

    public static class Gameos0 extends EmptyActivity {
    }

    public static class Gameos1 extends EmptyActivity {
    }
}
