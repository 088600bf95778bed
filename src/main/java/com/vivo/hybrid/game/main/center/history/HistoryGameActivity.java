/*
 * Shows recently used games in a list. launch starts the screen for a package name. onCreate
 * builds a RecentGameController around the list and hands it to a HistoryGamePresenter, which is
 * started once and resumed on every onResume. The list's exposure tracking is started on create
 * and resume and stopped on pause and destroy.
 */
package com.vivo.hybrid.game.main.center.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.log.core.DebugLogger;
import com.vivo.hybrid.common.constant.Constants;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.mygame.BaseActivity;
import com.vivo.hybrid.game.main.mygame.hotquickgame.NormalRecyclerView;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.utils.GameThemeUtils;
import com.vivo.hybrid.game.utils.PageTrackUtils;

public class HistoryGameActivity extends BaseActivity implements Constants.MarketUrlSet {
    private static final String TAG = HistoryGameActivity.class.getSimpleName();

    private NormalRecyclerView recyclerView;
    private HistoryGamePresenter presenter;


    /**
     * Returns without starting anything when pkgName is empty. NEW_TASK lets a non-activity
     * context start the screen. EXTRA_APP is added only when trackPage returns true for the
     * caller's class.
     */
    public static void launch(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DebugLogger.warn(TAG, "pkgName is empty!");
            return;
        }
        Intent intent = new Intent(context, HistoryGameActivity.class);
        intent.putExtra("PARAM_PKG_NAME", pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (PageTrackUtils.trackPage(context, context.getClass().getName())) {
            intent.putExtra("EXTRA_APP", "com.vivo.hybrid.game");
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up lazily in the main process; the rows' drawee views need it.
        FrescoUtils.initialize(this);
        setContentView(R.layout.history_game_activity);

        GameThemeUtils.setStatusBarBlackText(this, R.id.status_bar_background);
        initViews();
    }

    /**
     * The presenter depends on the controller, which wraps recyclerView, so both must exist before
     * start. onResume later uses presenter and recyclerView, so they have to be set here.
     */
    private void initViews() {
        getTitleBar().setStyleAndTitle(1, getResources().getString(R.string.recent_used));
        recyclerView = findViewById(R.id.my_list_games);
        RecentGameController recentGameController = new RecentGameController(recyclerView);

        presenter = new HistoryGamePresenter(recentGameController);
        presenter.start();
        recyclerView.startExposure();
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.resume();
        recyclerView.startExposure();
        PageTrackUtils.trackPage(this, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.stopExposure();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recyclerView.stopExposure();
    }
}
