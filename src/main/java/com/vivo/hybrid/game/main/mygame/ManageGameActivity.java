/*
 * Runs the game management screen: a collapsing app bar holding logo, add-shortcut, notice and
 * search icons above a ViewPager with two fragment tabs. onCreate opens the shortcut preferences
 * and reads screen density. initViews then wires the icons and the search intent, and initTabs
 * configures the tab strip and posts the pager adapter. Every onResume re-evaluates the add entry
 * from the shortcut's installed state and the stored enter count, which the add click also writes.
 * App bar offset changes slide the icons up, fade the logo and swap the normal and collapsed title
 * layouts.
 */
package com.vivo.hybrid.game.main.mygame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.vivo.log.core.DebugLogger;
import com.vivo.hybrid.common.utils.PackageUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.mygame.page.MyGameFragment;
import com.vivo.hybrid.game.main.mygame.hotquickgame.HotQuickGameFragment;
import com.vivo.hybrid.game.main.view.PagerSlidingTabStrip;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.GameThemeUtils;
import com.vivo.hybrid.game.utils.PageTrackUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.ViewAnimUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

public class ManageGameActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = ManageGameActivity.class.getSimpleName();

    private Intent searchIntent;
    /**
     * Stores the shortcut state. game_center_enter_count counts notice showings, where 3 or more
     * keeps the notice hidden; last_app_version holds the platform version last seen.
     */
    private SharedPreferences prefs;
    private ImageView logoImage;
    private ImageView addIv;
    private ImageView searchIv;

    private ImageView noticeIv;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private View normalTitleLayout;
    private View upTitleLayout;

    private float density;
    private int appBarScrollRange;
    /**
     * The notice logic in updateAddEntry runs at most once per activity instance, on the first
     * resume without the shortcut installed.
     */
    private boolean firstLoad = true;
    /**
     * Set when the add button installed the shortcut, so the next resume keeps the add icon
     * visible once before clearing the flag.
     */
    private boolean addedFromManage = false;
    /**
     * Tracks which title layout is shown, so each swap in onOffsetChanged happens once per
     * threshold crossing.
     */
    private boolean normalTitleVisible = true;

    /**
     * Index order matches GamePagerAdapter.getItem: position 0 builds HotQuickGameFragment and
     * position 1 builds MyGameFragment.
     */
    private static final int[] TAB_TITLES = {
            R.string.manage_game_title_recommend,
            R.string.manage_game_title_find
    };

    private int mCurrentPage = 0;

    private GamePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_game);

        GameThemeUtils.setStatusBarBlackText(this, R.id.status_bar_background);
        prefs = getSharedPreferences("game_center_shortcut_prof", Context.MODE_PRIVATE);
        density = getResources().getDisplayMetrics().density;
        initViews();
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAddEntry();
        PageTrackUtils.trackPage(this, getClass().getName());
    }

    /**
     * With the shortcut installed, the count is pinned at 3 so the notice stays off, and the add
     * icon shows only right after an install from this screen. Otherwise the add icon always shows
     * and the notice decision below runs once.
     */
    private void updateAddEntry() {
        if (GameCenterInstaller.isInstalled(this)) {
            prefs.edit().putInt("game_center_enter_count", 3).apply();
            addIv.setVisibility(addedFromManage ? View.VISIBLE : View.GONE);
            noticeIv.setVisibility(View.GONE);
            addedFromManage = false;
            return;
        }


        addIv.setBackgroundResource(R.drawable.manage_game_add_game_icon);
        addIv.setVisibility(View.VISIBLE);

        if (!firstLoad) {
            return;
        }
        firstLoad = false;
        int count = prefs.getInt("game_center_enter_count", 0);
        int lastAppVersion = prefs.getInt("last_app_version", 0);

        HybridPlatformInfo platformInfo = Hybrid.getHybridPlatformInfo(this);
        // Missing platform info counts as version 0.
        int appVersion = platformInfo == null ? 0 : platformInfo.getPkgVersionCode();
        // Only the stored value changes here; the checks below still use the old lastAppVersion
        // read above.
        if (lastAppVersion < appVersion) {
            prefs.edit().putInt("last_app_version", appVersion).apply();
        }

        // 版本升级后提示次数重置为2，再显示一次提示
        if (count > 0 && lastAppVersion != 0 && lastAppVersion < appVersion) {
            count = 2;
        }

        // The notice shows while count is below 3, and each showing adds one. From a fresh count
        // of 0 it therefore appears on the first three entries (0→1, 1→2, 2→3). After an upgrade,
        // a stored 3 becomes 2, giving one more showing that stores 3 again.
        if (count < 3) {
            noticeIv.setVisibility(View.VISIBLE);
            noticeIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeIv.setVisibility(View.GONE);
                }
            }, 5000);
            prefs.edit().putInt("game_center_enter_count", count + 1).apply();
        } else {
            noticeIv.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        logoImage = findViewById(R.id.manage_game_logo_iv);
        addIv = findViewById(R.id.manage_game_add_iv);
        noticeIv = findViewById(R.id.manage_game_notice_iv);
        searchIv = findViewById(R.id.manage_game_search_iv);

        logoImage.setOnClickListener(clickListener);
        addIv.setOnClickListener(clickListener);
        searchIv.setOnClickListener(clickListener);

        normalTitleLayout = findViewById(R.id.manage_game_title_normal_layout);
        upTitleLayout = findViewById(R.id.manage_game_title_up_layout);

        int statusBarHeight = GameThemeUtils.getStatusBarHeight(this);
        int height = getResources().getDimensionPixelSize(R.dimen.manage_game_title_layout_height);

        // Each title layout gets the title height plus the status bar height: for example, 48 + 24
        // = 72 px.
        normalTitleLayout.getLayoutParams().height = height + statusBarHeight;
        upTitleLayout.getLayoutParams().height = height + statusBarHeight;

        searchIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("appgame://store.example/openjump?j_type=8&t_from=qgame"));
        // Search is hidden and searchIntent cleared when nothing resolves the store link or the
        // com.vivo.game package reports a version code below 970. The click handler checks for
        // null before starting the intent.
        if (searchIntent.resolveActivity(getPackageManager()) == null
                || PackageUtils.getPackageVersionCode(this, "com.vivo.game") < 970) {
            searchIntent = null;
            searchIv.setVisibility(View.GONE);
        }
    }

    /**
     * Only the add and search ids are handled here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.manage_game_add_iv) {
                GameReportHelper.reportTrace(ManageGameActivity.this, 1,
                        "009|001|01|068", null, false);
                addedFromManage = installShortcut();
                addIv.setBackgroundResource(R.drawable.manage_game_added_icon);
                noticeIv.setVisibility(View.GONE);
                // Storing 3 keeps later resumes from showing the notice again.
                prefs.edit().putInt("game_center_enter_count", 3).apply();
            } else if (id == R.id.manage_game_search_iv) {
                GameReportHelper.reportTrace(ManageGameActivity.this, 1,
                        "009|002|01|068", null, false);
                if (searchIntent != null) {
                    startActivity(searchIntent);
                }
            }
        }
    };

    /**
     * Returns true only when this call installed the shortcut. If it is already installed, a toast
     * says so and false is returned; a failed install also returns false.
     */
    private boolean installShortcut() {
        if (GameCenterInstaller.isInstalled(this)) {
            ToastUtils.makeText(this, getResources().getString(R.string.game_center_already_added),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (GameCenterInstaller.install(this, null, "mygame")) {
                DebugLogger.debug(TAG, "gameCenterShortCut install success from manage!");
                return true;
            }
            return false;
        }
    }

    private void initTabs() {
        tabStrip = findViewById(R.id.manage_game_tl_layout);

        // tablayout布局参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.manage_game_tab_item_width),
                getResources().getDimensionPixelSize(R.dimen.manage_game_tab_height));
        tabStrip.setTabLayoutParams(lp);

        // 设置未选中和选中的颜色
        tabStrip.setTabColors(
                getResources().getColor(R.color.manage_game_tab_text_normal_color),
                getResources().getColor(R.color.manage_game_tab_text_select_color));
        // 未选中文字大小
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.manage_game_tab_text_normal_size));
        // 选中文字大小
        tabStrip.setSelectedTextSize(getResources().getDimensionPixelSize(R.dimen.manage_game_tab_text_select_size));
        // 滑动条高度
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.manage_game_tab_indicator_height));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.manage_game_tab_item_padding));
        tabStrip.setIndicatorMarginBottom(getResources().getDimensionPixelOffset(R.dimen.manage_game_tab_indicator_margin_bottom));
        Bitmap indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.manage_game_tab_bg);
        tabStrip.setIndicatorBitmap(indicatorBitmap);

        viewPager = findViewById(R.id.manage_game_vp_layout);

        appBarLayout = findViewById(R.id.manage_game_abl_layout);

        // May read 0 before the app bar is laid out; onOffsetChanged reads it again in that case.
        appBarScrollRange = appBarLayout.getTotalScrollRange();
        appBarLayout.addOnOffsetChangedListener(this);

        pagerAdapter = new GamePagerAdapter(this, getSupportFragmentManager());
        viewPager.addOnPageChangeListener(pageListener);
        // The pager gets its adapter 50 ms later rather than inline. The tab strip is bound only
        // after that, then set to page 0 without animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                tabStrip.setCurrentItem(0,false);
                tabStrip.notifyDataSetChanged();
            }
        }, 50);
    }

    /**
     * Maps the collapse offset to a 0..1 fraction of the scroll range. For example, range 200 and
     * offset -60 give 0.3, which moves the logo, add and notice icons up by 125 × 0.3 × density =
     * 37.5 × density px and sets the logo's alpha to 0.7. It returns early while the range is
     * still 0, so no division by zero happens.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (appBarScrollRange == 0) {
            appBarScrollRange = appBarLayout.getTotalScrollRange();
        }
        if (appBarScrollRange == 0) {
            return;
        }

        float percent = (float) Math.abs(offset) / appBarScrollRange;
        ViewAnimUtils.translateY(logoImage, -125 * percent * density);
        ViewAnimUtils.setAlpha(logoImage, 1 - percent);
        ViewAnimUtils.translateY(addIv, -125 * percent * density);
        ViewAnimUtils.translateY(noticeIv, -125 * percent * density);

        // Above 0.3 the collapsed title replaces the normal one, and at 0.3 or below the normal
        // title returns. At exactly 0.3 both checks run in turn and the normal title ends up
        // shown.
        if (percent >= 0.3f && normalTitleVisible) {
            normalTitleVisible = false;
            normalTitleLayout.setVisibility(View.INVISIBLE);
            upTitleLayout.setVisibility(View.VISIBLE);
        }

        if (percent <= 0.3f && !normalTitleVisible) {
            normalTitleVisible = true;
            upTitleLayout.setVisibility(View.INVISIBLE);
            normalTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each page fragment comes from getItem. FragmentPagerAdapter calls it only when the fragment
     * manager holds no fragment for that position yet, so a new instance is not made on every
     * swipe.
     */
    private static class GamePagerAdapter extends FragmentPagerAdapter {

        private Context context;

        GamePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getText(TAB_TITLES[position]);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return HotQuickGameFragment.newInstance();
            }
            return MyGameFragment.newInstance();
        }
    }

    /**
     * Only records the selected page index in mCurrentPage; the scroll callbacks just log.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
            DebugLogger.debug(TAG, "mCurrentPage " + mCurrentPage + " position " + position + " , positionOffset "
                    + positionOffset + " , arg2 " + arg2);

        }

        @Override
        public void onPageSelected(int position) {

            mCurrentPage = position;
            DebugLogger.debug(TAG, "mCurrentPage " + mCurrentPage);
        }
    };
}
