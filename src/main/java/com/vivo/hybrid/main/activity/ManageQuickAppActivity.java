/*
 * Screen showing a five-column grid of recommended apps above a list of recently used quick apps.
 * initViews builds both: the grid through RecommendPresenter over a HotRecommendView, and the list
 * through RecentAppListView. Each onResume refreshes the recent list and reports the source the
 * screen was opened from.
 */
package com.vivo.hybrid.main.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.view.BaseRecyclerView;
import com.vivo.hybrid.main.company.recommend.HotRecommendView;
import com.vivo.hybrid.main.company.recommend.RecentAppListView;
import com.vivo.hybrid.main.company.recommend.RecommendPresenter;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;

public class ManageQuickAppActivity extends BaseActivity implements HybridConstants.MarketConstants {

    private static final String TAG = ManageQuickAppActivity.class.getSimpleName();
    RecommendPresenter recommendPresenter;
    private RecentAppListView quickAppListPresenter;

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the recommended apps' icons are drawee views: Fresco before the layout
        org.brivirel.common.utils.FrescoInitializer.initialize(this);
        setContentView(R.layout.manage_quick_app_activity);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        initViews();
    }

    private void initViews() {
        // Read from the launching intent's "source" extra and may be null; onResume reports it.
        source = getIntent().getStringExtra("source");
        getTitleBar().setStyleOnly(2);
        BaseRecyclerView recommendApps = (BaseRecyclerView) findViewById(R.id.hot_recommend_list_apps);
        ListView quickAppList = (ListView) findViewById(R.id.quick_app_listview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recommendApps.setLayoutManager(gridLayoutManager);
        HotRecommendView hotRecommendView = new HotRecommendView(recommendApps);
        recommendPresenter = new RecommendPresenter(hotRecommendView);
        // Recommendations load once per creation, while the recent list is refreshed on every
        // resume.
        recommendPresenter.start();
        quickAppListPresenter = new RecentAppListView(this, quickAppList);
        quickAppListPresenter.setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the recent list is current when the user comes back to the
        // screen.
        quickAppListPresenter.refresh();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        ReportHelper2.reportTraceImmediate("", 1, params);
    }

}
