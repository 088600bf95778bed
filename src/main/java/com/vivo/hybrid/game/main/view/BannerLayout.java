/*
 * Hosts the menu banner carousel: a pager plus an indicator, filled by init and advanced every 5
 * seconds by a callback re-posted on the main thread. BannerManager holds the shared current
 * position. Pager indices are unbounded and are reduced modulo the list size for bean and
 * indicator lookups. Each selected banner is recorded in MMKV under its id, and init uses these
 * records to start at a banner not yet recorded. Drags pause auto-play until the pager is idle,
 * and onDialogDismiss removes the pending loop.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.banner.BannerPagerAdapter;
import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;
import com.vivo.hybrid.game.main.titlebar.menu2.GameMenuCallback;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.view.Indicator;
import com.vivo.hybrid.game.view.SmoothHorizontalViewPager;

import java.util.List;

/**
 * Banner轮播布局
 */
public class BannerLayout extends RelativeLayout implements GameMenuCallback, CallbackRunnable.Callback {
    /**
     * Set false while the user drags or the pager settles; callback advances pages only while it
     * is true.
     */
    private boolean mIsAutoPlay = true;
    private SmoothHorizontalViewPager mViewPager;
    private Indicator mIndicator;
    private List<GameMenuBannerBean> mBannerBeanList = null;
    private View.OnClickListener mClickListener = null;
    private BannerPagerAdapter mBannerAdapter;
    /**
     * callback re-posts this runnable, so after the first post in onFinishInflate it keeps running
     * until removed.
     */
    private Runnable mLoopRunnable = new CallbackRunnable(this);

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mViewPager = findViewById(R.id.game_menu_banner_view_pager);
        mIndicator = findViewById(R.id.game_menu_banner_indicator);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // With no list or a single banner, the auto-play flag is left unchanged.
                if (ListUtils.isEmpty(mBannerBeanList)) {
                    return;
                }

                if (mBannerBeanList.size() == 1) {
                    return;
                }
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mIsAutoPlay = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mIsAutoPlay = false;
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (ListUtils.isEmpty(mBannerBeanList)) {
                    return;
                }
                // position is a raw pager index, so each use reduces it modulo the list size; for
                // example, index 302 with 3 banners maps to banner 2.
                BannerManager.getInstance().setCurrentPosition(position % mBannerBeanList.size());
                MMKVUtils.getDefaultMMKV().put("gameBannnerTargetPosition" + mBannerBeanList.get(position % mBannerBeanList.size()).getId(), true);
                setCurrentIndicator(position % mBannerBeanList.size());

                // The exposure report receives the raw index, not the reduced one.
                BannerManager.getInstance().reportBannerExposure(getContext(), GameRuntime.getInstance().getAppId(), position);
            }
        });

        // Removing before posting leaves at most one loop pending from this point.
        MainThread.removeCallbacks(mLoopRunnable);
        MainThread.postDelayed(mLoopRunnable, 5_000);
    }

    @Override
    public void callback() {
        // With fewer than two banners it returns without re-posting, which ends the loop.
        if (mViewPager == null || ListUtils.isEmpty(mBannerBeanList) || mBannerBeanList.size() <= 1) {
            return;
        }

        // When the view is hidden or paused, the tick is skipped but still re-posted, so rotation
        // resumes on a later tick.
        if (getVisibility() == VISIBLE && mIsAutoPlay) {
            // This moves one past the pager's current item; the page listener then updates the
            // indicator and the MMKV record.
            BannerManager.getInstance().setCurrentPosition(mViewPager.getCurrentItem() + 1);
            mViewPager.setCurrentItem(BannerManager.getInstance().getCurrentPosition());
            MainThread.postDelayed(mLoopRunnable, 5_000);
        } else {
            MainThread.postDelayed(mLoopRunnable, 5_000);
        }
    }

    @Override
    public void setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onDialogDismiss() {
        MainThread.removeCallbacks(mLoopRunnable);
    }


    @Override
    public void init(boolean showRedPoint, List<GameMenuBannerBean> bannerBeanList) {
        // Empty input keeps any earlier list and adapter.
        if (ListUtils.isEmpty(bannerBeanList)) {
            return;
        }
        mBannerBeanList = bannerBeanList;

        if (bannerBeanList.size() == 1) {
            BannerManager.getInstance().setCurrentPosition(0);
            mIndicator.setVisibility(GONE);
        } else {
            BannerManager.getInstance().setCurrentPosition(getTargetBannerPosition(bannerBeanList));
            mIndicator.setVisibility(VISIBLE);
            mIndicator.setIndicators(bannerBeanList.size());
        }
        mViewPager.setVisibility(VISIBLE);

        // A page click forwards a null view to the listener from setClickListener. The field is
        // read at click time, so the listener may be set after init.
        mBannerAdapter = new BannerPagerAdapter(()-> {
            if (mClickListener!= null ){
                mClickListener.onClick(null);
            }
        });
        mBannerAdapter.setData(getContext(), showRedPoint, bannerBeanList);
        mViewPager.setAdapter(mBannerAdapter);
        setCurrentIndicator(BannerManager.getInstance().getCurrentPosition());
        mViewPager.setCurrentItem(BannerManager.getInstance().getCurrentPosition(), false);
    }

    private void setCurrentIndicator(int position) {
        if (mIndicator != null && mIndicator.getVisibility() == VISIBLE) {
            // This needs mBannerBeanList to be set; init assigns it before calling here, and
            // onPageSelected returns early when it is empty.
            mIndicator.setCurrentIndicator(position % mBannerBeanList.size());
        }
    }

    /**
     * 获取需要轮播的banner位置。
     * 从下一个开始跳过已触发过的banner，如果其后全部触发过，则取下一个位置
     */
    private int getTargetBannerPosition(List<GameMenuBannerBean> bannerBeanList) {
        // The start is the next position plus size times 100. For example, with current 1 and 3
        // banners, targetItem = 1 + 1 + 300 = 302 and start = 2.
        int targetItem = BannerManager.getInstance().getCurrentPosition() + 1 + bannerBeanList.size() * 100;
        int start = targetItem % bannerBeanList.size();
        if (start >= bannerBeanList.size()) {
            return targetItem;
        }

        // If the next banner has no record, it is used directly. Otherwise the scan looks forward
        // to the end of the list and adds the distance. For example, with 4 banners, current 0 and
        // banner 1 recorded but banner 2 not, the result is 401 + 1 = 402.
        if (!MMKVUtils.getDefaultMMKV().contains("gameBannnerTargetPosition" + bannerBeanList.get(start).getId())) {
            return targetItem;
        }

        for (int i = start; i < bannerBeanList.size(); i++) {
            if (!MMKVUtils.getDefaultMMKV().contains("gameBannnerTargetPosition" + bannerBeanList.get(i).getId())) {
                return targetItem + (i - start);
            }
        }

        // When every banner from start to the end is recorded, the next position is used; banners
        // before start are never checked.
        return targetItem;
    }
}
