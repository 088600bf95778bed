/*
 * Renders one page of the deep-link chooser. With three or fewer packages it places fixed item
 * views side by side in a plain layout with right margins; with more it fills a four-column grid
 * with the slice of PAGE_NUM packages picked by the page index passed as the first extra. Both
 * paths report a tapped package through PackageNameCallback. onViewCreate builds the item
 * presenters and the adapter, so it must run before onBind.
 */
package com.vivo.hybrid.game.feature.deeplink.deeplinkdialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.common.base2.PrimaryRecyclerView;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkPagePresenter extends PresenterViewHolder<List<String>> {
    /**
     * Right gap in dp between small-layout items: 53 when there are two apps and 28 when there are
     * three; the last item gets none.
     */
    private static final int MARGIN_RIGHT_DP_VALUE_TWO = 53;
    private static final int MARGIN_RIGHT_DP_VALUE_THREE = 28;
    private static final int APP_NUM_TWO = 2;
    private static final int APP_NUM_THREE = 3;
    private static final int GRID_LAYOUT_NUM = 4;
    private PrimaryRecyclerView mRecyclerView;
    private PresenterAdapter<String> mPresenterAdapter;
    private ViewGroup mDeepLinkPageLayout;
    private int mCurrentPosition;
    /**
     * Item presenters for the small layout; onBind reads them by index, so the list must hold at
     * least as many entries as packages.
     */
    private List<DeepLinkItemPresenter> mItemPresenters;
    private PackageNameCallback mPackageNameCallback;

    public interface PackageNameCallback {
        void onPackageNameCallback(String pkgName);
    }

    public DeepLinkPagePresenter(Context context, ViewGroup parent) {
        super(context, R.layout.game_deeplink_page_view, parent, false);
    }

    @Override
    protected void onViewCreate(View view) {
        mItemPresenters = new ArrayList<>();
        mDeepLinkPageLayout = (ViewGroup) ((ViewGroup) view).findViewById(R.id.deeplink_page_layout);
        mRecyclerView = (PrimaryRecyclerView) ((ViewGroup) view).findViewById(R.id.deeplink_page_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(mContext, GRID_LAYOUT_NUM);
        mRecyclerView.setLayoutManager(manager);
        // The adapter starts with no items and is filled by setItems in onBind.
        mPresenterAdapter = new PresenterAdapter<String>(null, new PresenterAdapter.ViewHolderFactory<String>() {
            @Override
            public PresenterViewHolder create(ViewGroup parent, int viewType) {
                return new DeepLinkItemPresenter(mContext, R.layout.game_deeplink_page_item, parent, false);
            }
        });
        mRecyclerView.setAdapter(mPresenterAdapter);

        mPresenterAdapter.setItemClickListener(new PresenterAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String pkgName, int position) {
                // Grid taps go to the same callback as taps in the small layout.
                mPackageNameCallback.onPackageNameCallback(pkgName);
            }
        });

        // Three presenters are built up front, one per small-layout slot; attachToRoot is false,
        // so onBind attaches their views itself.
        DeepLinkItemPresenter deepLinkItemPresenter = new DeepLinkItemPresenter(mContext,
                R.layout.game_deeplink_page_item, (ViewGroup)getView(), false);
        mItemPresenters.add(deepLinkItemPresenter);

        deepLinkItemPresenter = new DeepLinkItemPresenter(mContext,
                R.layout.game_deeplink_page_item, (ViewGroup)getView(), false);
        mItemPresenters.add(deepLinkItemPresenter);

        deepLinkItemPresenter = new DeepLinkItemPresenter(mContext,
                R.layout.game_deeplink_page_item, (ViewGroup)getView(), false);
        mItemPresenters.add(deepLinkItemPresenter);
    }

    public void setPackageNameCallback(PackageNameCallback packageNameCallback) {
        mPackageNameCallback = packageNameCallback;
    }

    @Override
    protected void onBind(List<String> pkgNames, Object... extras) {
        if (ListUtils.isEmpty(pkgNames)) {
            return;
        }
        if (pkgNames.size() <= APP_NUM_THREE) {
            mDeepLinkPageLayout.setVisibility(View.VISIBLE);
            // Detaches item views added by an earlier bind, so the same presenters' views can be
            // added again without a second parent.
            mDeepLinkPageLayout.removeAllViews();
            int lastMargin =IconUtils.dip2px(mContext,MARGIN_RIGHT_DP_VALUE_THREE);
            // An earlier two-app bind removed the third presenter; one is recreated so three slots
            // exist again, and one suffices because at most one is ever removed.
            if (mItemPresenters.size() < APP_NUM_THREE) {
                mItemPresenters.add(new DeepLinkItemPresenter(mContext,
                        R.layout.game_deeplink_page_item, (ViewGroup)getView(), false));
            }
            // Exactly two apps drop the third presenter and widen the gap; a single app keeps
            // three presenters but uses only index 0.
            if (pkgNames.size() == APP_NUM_TWO) {
                mItemPresenters.remove(2);
                lastMargin =IconUtils.dip2px(mContext,MARGIN_RIGHT_DP_VALUE_TWO);
            }
            for (int i = 0; i < pkgNames.size(); i++) {
                String pkgName = pkgNames.get(i);
                // An empty name leaves its slot out, but the zero margin still goes only to index
                // size - 1.
                if (!TextUtils.isEmpty(pkgName)) {
                    mItemPresenters.get(i).bind(pkgName);
                    // For example, three apps get margins of 28 dp, 28 dp and 0; two apps get 53
                    // dp and 0.
                    int lastedMargin = lastMargin;
                    if (i == pkgNames.size() - 1) {
                        lastedMargin = 0;
                    }
                    View view = mItemPresenters.get(i).getView();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)(view.getLayoutParams());
                    lp.setMargins(0, 0, lastedMargin, 0);
                    view.setLayoutParams(lp);
                    // Each bind replaces the click listener, capturing this slot's package name.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPackageNameCallback.onPackageNameCallback(pkgName);
                        }
                    });
                    mDeepLinkPageLayout.addView(view);
                }
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            // Without an Integer page index as the first extra, the grid is not refilled.
            if (extras != null && extras[0] instanceof Integer) {
                mCurrentPosition = (int) extras[0];
                // With 20 packages and PAGE_NUM 8, maxPosition is 19 / 8 = 2; page 1 takes indices
                // 8 to 16, and the last page, 2, takes 16 to 20.
                int maxPosition = (pkgNames.size() - 1) / GameDeepLinkDialog.PAGE_NUM;
                int startIndex = GameDeepLinkDialog.PAGE_NUM * mCurrentPosition;
                int endIndex = (maxPosition == mCurrentPosition) ?
                        pkgNames.size() : GameDeepLinkDialog.PAGE_NUM * (mCurrentPosition + 1);
                // subList is a view backed by pkgNames, so changes to that list show through in
                // the adapter.
                List<String> packageNames = pkgNames.subList(startIndex, endIndex);
                mPresenterAdapter.setItems(packageNames);
            }
        }
    }
}
