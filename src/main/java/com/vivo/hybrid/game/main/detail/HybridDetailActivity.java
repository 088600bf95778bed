/*
 * Hosts the detail page. It picks a landscape or portrait layout from the game runtime, hands the
 * root view and the package name from the intent to a DetailView that does the loading, and wires
 * up the back controls. The launch helper starts a nested DetailN subclass chosen by the current
 * launcher name, and onDestroy releases the DetailView so pending results are dropped.
 */
package com.vivo.hybrid.game.main.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.mygame.BaseActivity;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.realname.FaqRealNamePresenter;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;
import com.vivo.springkit.nestedScroll.NestedScrollHelper;

/**
 * The base class holds all the behaviour; the nested subclasses differ only in class name.
 */
public class HybridDetailActivity extends BaseActivity {

    // Each launcher has its own DetailN subclass; the launcher name is appended to this prefix
    private static String detailClassPrefix =
            HybridDetailActivity.class.getName() + "$Detail";

    private DetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GameRuntime.getInstance().isLand()) {
            setContentView(R.layout.activity_detail_game_land);
        } else {
            setContentView(R.layout.activity_detail_game);
        }

        StatusBarUtils.setTransparentStatusBar(HybridDetailActivity.this, R.id.status_bar_background);

        // The scroll view is optional; when present it gets always-on overscroll and nested-scroll
        // binding.
        if (findViewById(R.id.dl_scrollview) != null) {
            ScrollView scrollView = findViewById(R.id.dl_scrollview);
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
            NestedScrollHelper.bindScrollView(this, scrollView, true);
        }

        // Initialised before DetailView is built, because the DetailView constructor already sets
        // images on the Fresco image view.
        FrescoUtils.initialize(this);

        // DETAIL_IS_GAME defaults to false when absent, which is the case for intents built by
        // launch.
        detailView = new DetailView(this,
                (ViewGroup) findViewById(R.id.detail_layout_root),
                getIntent().getStringExtra("DETAIL_APP"),
                getIntent().getBooleanExtra("DETAIL_IS_GAME", false));
        detailView.loadData();

        LinearLayout backBtn = (LinearLayout)findViewById(R.id.detail_back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        VToolbar backClickArea = (VToolbar) findViewById(R.id.back_btn_click_area);
        if (backClickArea != null) {
            // On pads the back area is moved down by 44dp and right by 25dp.
            if (GameScreenUtils.isVivoPad()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)backClickArea.getLayoutParams();
                layoutParams.topMargin = DisplayUtil.dp2px(this, 44.0F);
                layoutParams.leftMargin =DisplayUtil.dp2px(this, 25.0F);
                backClickArea.setLayoutParams(layoutParams);
            }
            backClickArea.setNavigationIcon(3859);
            View navLayout = backClickArea.getNavButtonView();
            if (navLayout != null) {
                navLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the presenter on each resume; onDestroy unregisters it.
        FaqRealNamePresenter.getInstance().setDetailActivity(this);
        FaqRealNamePresenter.getInstance().reportFaqLoginRealname(this);
        GameFastChangeMenuManager.getInstance().hideMenu(1);
    }

    @Override
    protected void onDestroy() {
        // The presenter reference is cleared before the superclass teardown; destroying the
        // DetailView afterwards stops it from binding late results.
        FaqRealNamePresenter.getInstance().setDetailActivity(null);
        super.onDestroy();
        if (detailView != null) {
            detailView.destroy();
        }
    }

    /**
     * There are five identical subclasses, Detail0 to Detail4, one per launcher name suffix.
     */
    public static class Detail0 extends HybridDetailActivity {
    }

    public static class Detail1 extends HybridDetailActivity {
    }

    public static class Detail2 extends HybridDetailActivity {
    }

    public static class Detail3 extends HybridDetailActivity {
    }

    public static class Detail4 extends HybridDetailActivity {
    }

    /**
     * Does nothing for a null context, an empty package name, or when no current launcher name is
     * known.
     */
    public static void launch(Context context, String appName) {
        if (context == null || TextUtils.isEmpty(appName)) {
            return;
        }

        String currentLauncher = LauncherManager.getCurrentLauncherName(context);
        if (TextUtils.isEmpty(currentLauncher)) {
            return;
        }

        Intent intent = new Intent();
        // The class name is the prefix plus the launcher name, so a launcher named 3 resolves to
        // the nested Detail3 class.
        intent.setClassName(context, detailClassPrefix + currentLauncher);
        intent.putExtra("DETAIL_APP", appName);
        context.startActivity(intent);
        LogUtils.logInfo("HybridDetailActivity", "launchPortraitActivity class:" + detailClassPrefix + currentLauncher);
    }
}
