/*
 * Base preference activity that sets up the title bar according to the system's OS version.
 * onCreate reads that version into apiLevel and turns off the window title from version 11 onward.
 * Subclasses then call setupTitle after super.onCreate; it either loads a custom layout with its
 * own back button and title text, or uses the built-in title methods.
 */
package org.dornetor.vivo.main.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.app.VivoPreferenceActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;

import org.dornetor.vivo.R;

public class PreferenceActivityCompat extends VivoPreferenceActivity  {
    private HoldingLayout headerLayout;
    protected boolean immersiveEnabled = false;
    private float apiLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unsupported devices get finish(), but the rest of onCreate still runs.
        if (!SystemPropertiesUtils.isBbkSupported()) {
            finish();
        }

        apiLevel = (float) SystemPropertiesUtils.getOsVersion();
        if (apiLevel >= 11.0f) {
            // Requested before super.onCreate, because window features have to be set before any
            // content view exists.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (apiLevel >= 9.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Set only when the OS version is at least 9 and the platform is Android 9 (P) or
            // newer.
            immersiveEnabled = true;
        }

        super.onCreate(savedInstanceState);
    }

    protected void setupTitle(CharSequence title) {
        if (apiLevel >= 11.0f) {
            setContentView(R.layout.dornetor_activity_preference_compat_layout);

            headerLayout = (HoldingLayout) findViewById(R.id.ceil);
            // The title view is looked up by the "BbkTitleView" key among the header's sub views;
            // if it is absent, no button or text is set.
            Map titles = headerLayout.getHeaderSubViews();
            BbkTitleView bbkTitleView = null;
            if (titles != null) {
                bbkTitleView = (BbkTitleView) titles.get("BbkTitleView");
            }

            if (bbkTitleView != null) {
                bbkTitleView.showLeftButton();
                bbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);

                if (title != null) {
                    bbkTitleView.setCenterText(title);
                }

                bbkTitleView.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This guard keeps a repeated tap on the back button from calling finish
                        // on an activity that is already closing.
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }
                });
            }
        } else {
            setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
            showTitleLeftButton();
            setTitleCenterText(title);
        }
    }
}
