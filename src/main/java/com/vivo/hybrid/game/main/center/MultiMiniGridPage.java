/*
 * Shows a list of grid modules in a ViewPager with a page indicator. Exposure reporting treats
 * page index i as module i. setData stores the list, sizes the pager to one or two rows, refreshes
 * the indicator, creates the adapter on first use and reports exposure for the current page. Page
 * changes update the shared currentPage field, move the indicator and report the newly visible
 * module, so currentPage has to stay within the list size set by setData.
 */
package com.vivo.hybrid.game.main.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vivo.hybrid.common.utils.CollectionUtils;
import com.vivo.hybrid.common.utils.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.center.model.GridModule;
import com.vivo.hybrid.game.main.mygame.model.GameItem;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.view.Indicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以小图标网格分页展示游戏模块的视图
 */
public class MultiMiniGridPage extends FrameLayout {
    /**
     * Holds the caller's list itself after setData. An empty input leaves the previous list here
     * while only the adapter is cleared.
     */
    private List<GridModule> data = new ArrayList<>();

    private ViewPager viewPager;
    private ViewGroup loadingLayout, indicatorLayout;
    private TextView titleText;
    private Indicator indicator;

    /**
     * Index of the selected page, used as the module index for exposure. It is reset to 0 when the
     * new list has one page, or too few pages to reach it.
     */
    private int currentPage = 0;
    /**
     * While true, reportExposure sends nothing.
     */
    private boolean paused = false;

    private GridPagerAdapter adapter;

    public MultiMiniGridPage(Context context) {
        this(context, null);
    }

    public MultiMiniGridPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiMiniGridPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Empty input only clears the adapter and returns early, so height, indicators and exposure
     * stay as they were. The adapter is created once, on the first non-empty list, and reused for
     * later lists.
     */
    public void setData(List<GridModule> moduleList) {
        if (CollectionUtils.isEmpty(moduleList)) {
            if (adapter != null) {
                adapter.setItems(null);
            }
            return;
        }
        data = moduleList;

        // Height scales with the row count: for example, two modules give 2 rows, so the pager is
        // twice the height46 dimension.
        setViewPagerHeight(getRowCount(moduleList));
        updateIndicators(moduleList.size());

        if (adapter == null) {
            // Built once against this pager; later calls only swap items through setItems.
            adapter = new GridPagerAdapter(viewPager, 3);
            viewPager.setAdapter(adapter);
        }
        adapter.setItems(data);
        reportExposure();
    }

    public ViewGroup getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Returns the same per-row dimension that setViewPagerHeight multiplies, so callers can match
     * one row's height.
     */
    public int getRowHeight() {
        return getResources().getDimensionPixelSize(R.dimen.height46);
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.multi_grid_page_layout, this, false);
        this.addView(contentView);

        this.viewPager = contentView.findViewById(R.id.game_view_pager);
        this.titleText = contentView.findViewById(R.id.page_title_text);
        this.indicatorLayout = contentView.findViewById(R.id.indicator_layout);
        this.loadingLayout = contentView.findViewById(R.id.page_loading_layout);
        this.indicator = contentView.findViewById(R.id.page_indicator);

        // currentPage is set before reportExposure because that method reads it to pick the module
        // to report.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentIndicator(position);
                }
                currentPage = position;
                reportExposure();
            }
        });
    }

    private void setViewPagerHeight(int rowCount) {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Changes the existing layout params object in place; a row count of 2 makes the pager
        // exactly two row heights tall.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.height46) * rowCount;
    }

    /**
     * With 0 or 1 pages the indicator row is hidden. Otherwise the indicator is rebuilt for count
     * pages, and currentPage is kept unless it is past the last page: for example, currentPage 3
     * with a new count of 2 gives 1 < 3, so it resets to 0.
     */
    private void updateIndicators(int count) {
        if (count <= 1) {
            indicatorLayout.setVisibility(View.GONE);
            currentPage = 0;
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            indicator.setIndicators(count);
            if (count - 1 < currentPage) {
                currentPage = 0;
            }
            indicator.setCurrentIndicator(currentPage);
        }
    }

    /**
     * 多于一页或单页超过3个图标时显示两行，否则显示一行
     */
    private int getRowCount(List<GridModule> moduleList) {
        if (moduleList.size() > 1) {
            return 2;
        }
        // Any exception while reading the first module's items, such as a missing item list, falls
        // through to one row. For example, one module of 5 items gives 2 rows and one of 3 items
        // gives 1.
        try {
            if (moduleList.get(0).getItems().size() > 3) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Sends one trace for each real item of the module on the current page. Nothing is sent while
     * paused, with no data, or when currentPage is beyond the list.
     */
    private void reportExposure() {
        if (paused || ListUtils.isEmpty(data) || data.size() <= currentPage) {
            return;
        }
        GridModule gameModule = data.get(currentPage);
        List<GameItem> gameItemList = gameModule.getItems();
        if (gameItemList == null) {
            return;
        }
        for (int i = 0; i < gameItemList.size(); i++) {
            GameItem gameItem = gameItemList.get(i);
            // Placeholders are skipped but still counted, so position is the item's index in the
            // full list: items [A, PLACEHOLDER, B] report A at 0 and B at 2.
            if (gameItem == GameItem.PLACEHOLDER) {
                continue;
            }
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("package", gameItem.getPackageName());
            eventMap.put("position", String.valueOf(i));
            eventMap.put("module", String.valueOf(gameModule.getModuleId()));
            GameReportHelper.reportTrace(getContext(), 1, "004|001|02|068", eventMap, true);
        }
    }
}
