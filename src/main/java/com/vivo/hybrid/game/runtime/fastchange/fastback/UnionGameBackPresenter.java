package com.vivo.hybrid.game.runtime.fastchange.fastback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.logging.LogUtils;

/**
 * The "back" button over the game for a game opened from another app: the launch path
 * (EXTRA_PATH) carries the caller's backurl and the button's text (btn_name). The button shows
 * only when the backurl resolves to an activity, and tapping it opens that url.
 */
public class UnionGameBackPresenter {
    private static final String TAG = "UnionGameBackPresenter";

    private final Activity mActivity;
    private TextView mBackButton;

    public UnionGameBackPresenter(Activity activity) {
        mActivity = activity;
    }

    public void show(Intent launchIntent, View gameView) {
        if (launchIntent == null || gameView == null || !(gameView.getParent() instanceof ViewGroup)) {
            return;
        }
        String path = launchIntent.getStringExtra("EXTRA_PATH");
        if (TextUtils.isEmpty(path) || !path.contains("backurl")) {
            hide();
            return;
        }
        Uri uri = Uri.parse(path);
        String backurl = uri.getQueryParameter("backurl");
        String btnName = uri.getQueryParameter("btn_name");
        if (TextUtils.isEmpty(backurl)) {
            hide();
            return;
        }
        final Intent backIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(backurl));
        if (mActivity.getPackageManager().resolveActivity(backIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            LogUtils.logInfo(TAG, "no activity for backurl");
            hide();
            return;
        }
        if (mBackButton == null) {
            mBackButton = new TextView(mActivity);
            ((ViewGroup) gameView.getParent()).addView(mBackButton, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.START));
        }
        mBackButton.setText(TextUtils.isEmpty(btnName) ? "<" : btnName);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mActivity.startActivity(backIntent);
                }
            }
        });
    }

    private void hide() {
        if (mBackButton != null) {
            mBackButton.setVisibility(View.GONE);
        }
    }
}
