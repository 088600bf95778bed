/*
 * Dialog that lists the apps a deep link can open, spread over swipeable pages of up to eight
 * apps. initView sizes the ViewPager by app count, attaches and fills a DeepLinkPagerAdapter, and
 * shows a page indicator only when more than one page is needed. Page changes move the indicator.
 * Callers reach the adapter through getPagerAdapter, for example to set its DeepLinkCallback.
 */
package com.vivo.hybrid.game.feature.deeplink.deeplinkdialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.view.Indicator;

import java.util.List;

public class GameDeepLinkDialog extends AbstractGameOsDialog {
    private static final int APP_NUM_FOUR = 4;
    private static final int APP_NUM_EIGHT = 8;
    /**
     * Page size shared with the pager adapter and the page presenter for slicing and for counting
     * pages.
     */
    public static final int PAGE_NUM = APP_NUM_EIGHT;
    /**
     * ViewPager heights in dp: 188 for five to eight apps and 176 for more than eight; four or
     * fewer keep the layout's height.
     */
    private static final int MARGIN_HEIGHT_DP_VALUE_FOUR = 188;
    private static final int MARGIN_HEIGHT_DP_VALUE_EIGHT = 176;
    private static final int MARGIN_LANDSCAPE_DP_VALUE = 24;
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    private List<String> mPkgNameList;
    private ViewGroup mIndicatorLayout;
    private ViewPager mViewPager;
    private Indicator mIndicator;
    private DeepLinkPagerAdapter mPagerAdapter;
    private ViewGroup.LayoutParams mParams;
    private String mOrientation;

    public GameDeepLinkDialog(Activity activity, List<String> pkgNameList, String orientation) {
        super(activity, GameRuntime.getInstance().getAppId());
        mPkgNameList = pkgNameList;
    }

    @Override
    protected void onInflate() {
        // Inflating with a null parent means the root's XML layout params are not applied.
        mView = getLayoutInflater().inflate(R.layout.game_deeplink_dialog, null);
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.deeplink_view_pager);
        mIndicatorLayout = (ViewGroup) mView.findViewById(R.id.deeplink_indicator_layout);
        mIndicator = (Indicator) mView.findViewById(R.id.deeplink_indicator);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setCurrentIndicator(position);
                }
            }
        });
        // For example, 6 apps set the height to 188 dp, 10 apps set it to 176 dp, and 3 apps leave
        // it unchanged.
        if (mPkgNameList.size() > APP_NUM_FOUR) {
            mParams = mViewPager.getLayoutParams();
            mParams.height = IconUtils.dip2px(mActivity, MARGIN_HEIGHT_DP_VALUE_FOUR);
            if (mPkgNameList.size() > APP_NUM_EIGHT) {
                mParams.height = IconUtils.dip2px(mActivity, MARGIN_HEIGHT_DP_VALUE_EIGHT);
            }
            mViewPager.setLayoutParams(mParams);
        }
        mPagerAdapter = new DeepLinkPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // setData notifies the adapter, so the pager picks up the page count after the adapter is
        // attached.
        mPagerAdapter.setData(mActivity, mPkgNameList);
        showIndicator();
    }

    private void showIndicator() {
        // (n - 1) / 8 > 0 only when n is 9 or more; 9 apps show 2 indicators, 8 hide the
        // indicator, and for 0 apps -1 / 8 is 0 in Java, so it stays hidden.
        if ((mPkgNameList.size() - 1) / PAGE_NUM > 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            mIndicator.setIndicators((mPkgNameList.size() - 1) / PAGE_NUM + 1);
        }
    }

    /**
     * Returns null until initView has run.
     */
    public DeepLinkPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }
}
