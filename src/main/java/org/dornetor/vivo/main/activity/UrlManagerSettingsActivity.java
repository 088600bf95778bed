/*
 * Shows a single switch bound to the stored URL service setting, and a back icon that closes the
 * page.
 */
package org.dornetor.vivo.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.StatusBarUtils;

import org.dornetor.vivo.R;

public class UrlManagerSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_activity_url_settings);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        findViewById(R.id.iv_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlManagerSettingsActivity.this.finish();
            }
        });
        Switch switchCompat = (Switch) findViewById(R.id.url_switch);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setUrlServiceSwitch(UrlManagerSettingsActivity.this, isChecked);
            }
        });
        // The listener is attached before this call, so if the stored value differs from the
        // switch's initial state it fires once and writes that same value back.
        switchCompat.setChecked(AppPrefs.isUrlServiceSwitch(this));
    }
}
