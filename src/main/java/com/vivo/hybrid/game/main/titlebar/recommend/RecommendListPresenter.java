/*
 * Builds the 4-column recommendation grid and fills it with the games to suggest on exit. initView
 * finds the RecyclerView, adds a grid decoration and an adapter whose cells are
 * RecommendItemPresenter, and links a fast scrollbar to the surrounding nested-scroll layout.
 * onBind passes the bound list to updateRecommendList, which filters it and hands the result to
 * the adapter. initView has to run first, because updateRecommendList does nothing while the
 * adapter is null.
 */
package com.vivo.hybrid.game.main.titlebar.recommend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.FastScrollbar;
import com.torviria.widget.scrollbar.FastScrollbarBuilder;
import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.dialog.ActivityPresenter;
import com.vivo.hybrid.game.main.titlebar.distribute.DistributeGridDecoration;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendListPresenter extends ActivityPresenter {
    /**
     * The package of the game being exited. Matching items are left out of the grid.
     */
    private String currentPkgName;
    private PresenterAdapter<GameListItemBean> adapter;
    private RecyclerView recyclerView;
    private List<GameListItemBean> recommendList;
    private PresenterAdapter.OnItemClickListener<GameListItemBean> itemListener;

    public RecommendListPresenter(View parent, Activity activity, String currentPkgName,
                                  PresenterAdapter.OnItemClickListener<GameListItemBean> listener) {
        super(parent, activity);
        this.currentPkgName = currentPkgName;
        this.itemListener = listener;
    }

    @Override
    protected void initView(View parent) {
        // The parent must be a ViewGroup that contains quit_recommend_recycler_view, or this cast
        // and the calls after it fail.
        recyclerView = ((RecyclerView) ((ViewGroup) parent).findViewById(R.id.quit_recommend_recycler_view));
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DistributeGridDecoration());
        // The adapter starts with no items. Rows appear only after updateRecommendList calls
        // setItems.
        adapter = new PresenterAdapter<>(null, new PresenterAdapter.ViewHolderFactory<GameListItemBean>() {
            @Override
            public PresenterViewHolder create(ViewGroup parent, int viewType) {
                // Every view type gets the same cell layout, inflated without attaching it to the
                // parent.
                return new RecommendItemPresenter(context, R.layout.game_quit_item_recom, parent, false);
            }
        });
        recyclerView.setAdapter(adapter);

        initScrollbar(parent);
    }

    private void initScrollbar(View root) {
        // The scrollbar is tied to the RecyclerView and has zero thumb insets. It moves only
        // through onContentScrolled below.
        FastScrollbar s = new FastScrollbarBuilder(recyclerView)
                .setThumbInsets(0, 0, 0, 0)
                .build();
        // Assumes the root view contains a nestedScrollLayout. A missing id would make
        // setNestedListener fail.
        NestedScrollLayout nestedRoot = root.findViewById(R.id.nestedScrollLayout);
        nestedRoot.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollCancel() {
            }

            @Override
            public void onScrollOffset(float offset) {
                // Only the scroll offset is forwarded, so the scrollbar follows the elastic nested
                // scroll. The other callbacks are left empty.
                s.onContentScrolled(offset);
            }

            @Override
            public void onNestedScrolled(View target, int velocityX, int velocityY, int dx,
                          int dy) {
            }
        });
    }

    @Override
    protected void onBind(Object object, Object... args) {
        // Unchecked cast: the bound object must be a List of GameListItemBean.
        updateRecommendList((List<GameListItemBean>) object, args);
    }

    /**
     * Null or empty data, or no adapter yet, leaves the grid unchanged. Items with no package or
     * with the current game's package are skipped, and collection stops once 8 are held. For
     * example, 10 items including the current game give the first 8 others. The list is kept
     * across calls and refilled on each one.
     */
    public void updateRecommendList(List<GameListItemBean> data, Object... args) {
        if (!ListUtils.isEmpty(data) && adapter != null) {
            // The click listener is attached again on each non-empty update, and only at that
            // point.
            adapter.setItemClickListener(itemListener);
            if (recommendList == null) {
                recommendList = new ArrayList<>();
            }
            recommendList.clear();
            for (GameListItemBean item : data) {
                if (item.getPkgName() == null || item.getPkgName().equals(this.currentPkgName)) {
                    continue;
                }
                recommendList.add(item);
                if (recommendList.size() >= 8) {
                    break;
                }
            }
            // The same list instance is handed to the adapter on every update.
            adapter.setItems(recommendList);
        }
    }
}
