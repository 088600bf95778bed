/*
 * Hosts the rpk detail page. It sets up the layout, status bar and title, builds a DetailView from
 * the "DETAIL_APP" and "DETAIL_IS_GAME" intent extras, starts the load at once, and destroys the
 * view when the activity is destroyed.
 */
package org.dornetor.vivo.main.company.detail;

import android.os.Bundle;
import android.view.ViewGroup;

import com.vivo.hybrid.common.util.StatusBarUtils;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.activity.BaseActivity;

/**
 * The detail page of rpk
 */
public class HybridDetailActivity extends BaseActivity {
    private DetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_activity_detail);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        getTitleBar().setStyleAndTitle(1, "");

        detailView = new DetailView((ViewGroup) this.findViewById(R.id.detail_layout_root),
                getIntent().getStringExtra("DETAIL_APP"), getIntent().getBooleanExtra("DETAIL_IS_GAME", false));
        detailView.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailView != null) {
            // Marks the view destroyed and releases its presenter, so late results don't touch
            // this screen.
            detailView.destroy();
        }
    }
}
