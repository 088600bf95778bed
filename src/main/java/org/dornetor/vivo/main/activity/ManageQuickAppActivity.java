/*
 * Shows a five-column grid of recommended quick apps above a list of installed quick apps.
 * onCreate inflates the layout and calls initViews, which starts a RecommendPresenter over a
 * HotRecommendView and sets up an InstalledAppsList. Each resume refreshes that list and reports a
 * trace event tagged with the caller's source. initViews must run before onResume, because
 * onResume uses the list controller that initViews creates.
 */
package org.dornetor.vivo.main.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.view.BaseRecyclerView;

import java.util.HashMap;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.company.recommend.HotRecommendView;
import org.dornetor.vivo.main.company.recommend.InstalledAppsList;
import org.dornetor.vivo.main.company.recommend.RecommendPresenter;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class ManageQuickAppActivity extends BaseActivity implements HybridConstants.MarketConstants {
    private static final String TAG = ManageQuickAppActivity.class.getSimpleName();

    //Controller
    private InstalledAppsList quickAppListController;
    RecommendPresenter hotRecommendController;

    /**
     * Read from the "source" intent extra in initViews. If the caller omits it, this is null, and
     * the null value still goes into the report params.
     */
    private String source;//等入口调用时，需要传入来源标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_manage_quick_app_activity);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        initViews();
    }

    private void initViews() {
        source = getIntent().getStringExtra("source");
        getTitleBar().setStyleOnly(2);
        BaseRecyclerView hotRecommendListView = (BaseRecyclerView) findViewById(R.id.hot_recommend_list_apps);
        ListView quickAppListView = (ListView) findViewById(R.id.quick_app_listview);

        // Five recommended apps per row.
        hotRecommendListView.setLayoutManager(new GridLayoutManager(this, 5));

        HotRecommendView hotRecommendView = new HotRecommendView(hotRecommendListView);
        hotRecommendController = new RecommendPresenter(hotRecommendView);

        hotRecommendController.start();

        quickAppListController = new InstalledAppsList(this, quickAppListView);
        quickAppListController.setupList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume lets the list show apps that were installed or removed while
        // another screen was in front.
        quickAppListController.refresh();
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        ReportHelper2.reportTraceImmediateEvent("007|000|02|022", 1,params);
    }
}
