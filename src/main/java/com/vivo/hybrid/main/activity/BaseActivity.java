/*
 * Base activity that checks privacy consent on creation and opens PrivacyGuideActivity for a
 * result when consent is missing. It finishes itself unless that screen returns result code 10. It
 * also marks the app as started by the user and, on Android 10 and later, applies the app's
 * night-mode type to this activity.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity;
import com.vivo.hybrid.main.view.TitleBar;

import org.brivirel.runtime.NightModes;

public class BaseActivity extends AppCompatActivity {
    private final int REQUEST_CODE_PRIVACY_CHECK = 18885;
    protected TitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在这里检查下隐私情况
        if (!HybridUtils.isPrivacyAgreedCompat(this)) {
            Intent guideIntent = new Intent(this, PrivacyGuideActivity.class);
            startActivityForResult(guideIntent, REQUEST_CODE_PRIVACY_CHECK);
        }
        // Runs even while the privacy guide is pending, since startActivityForResult returns
        // immediately.
        AppPrefs.markStartedByUser(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getDelegate().setLocalNightMode(NightModes.toNightModeFlag(NightModes.getNightModeType()));
        }
    }

    /**
     * Looks the view up lazily and caches it. This returns null until a layout containing
     * R.id.title_bar has been set.
     */
    protected TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = findViewById(R.id.title_bar);
        }
        return titleBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled guide, finishes this activity.
        if (requestCode == REQUEST_CODE_PRIVACY_CHECK && resultCode != 10) {
            finish();
        }
    }
}
