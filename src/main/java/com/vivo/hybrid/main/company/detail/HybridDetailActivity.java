package com.vivo.hybrid.main.company.detail;

import android.os.Bundle;
import android.view.ViewGroup;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.main.activity.BaseActivity;

public class HybridDetailActivity extends BaseActivity {

    private DetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before DetailView looks up its views under
        // R.id.detail_layout_root.
        // the app icon is a drawee view: Fresco before the layout
        org.brivirel.common.utils.FrescoInitializer.initialize(this);
        setContentView(R.layout.activity_detail);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        getTitleBar().setStyleAndTitle(1, "");

        // A missing "DETAIL_IS_GAME" extra counts as not a game.
        detailView = new DetailView((ViewGroup) findViewById(R.id.detail_layout_root),
                getIntent().getStringExtra("DETAIL_APP"),
                getIntent().getBooleanExtra("DETAIL_IS_GAME", false));
        detailView.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the view drops any response that arrives after the activity is gone.
        if (detailView != null) {
            detailView.destroy();
        }
    }
}
