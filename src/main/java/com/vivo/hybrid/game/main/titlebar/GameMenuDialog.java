/*
 * Shows the in-game menu dialog: a header with the game icon, title and rating summary, an
 * optional banner or ticket tab area, and a horizontal RecyclerView of menu entries taken from
 * GameMenuListPresenter. initView reads the feature switches and rating state, then bindViews
 * wires the header and banner and initRecycler builds the list with its exposure tracking. show
 * registers the dialog, refreshes the score and reports the menu state on a background thread;
 * dismiss unregisters it and tells the banner. List clicks arrive in onItemClick and fixed-button
 * clicks in onClick; each handler opens another screen, dialog or runtime action, sends an
 * analytics event and mostly dismisses the menu. Exit, share and collect are handed to listeners
 * the owner sets.
 */
package com.vivo.hybrid.game.main.titlebar;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cocos.game.JNI;
import com.cocos.loopj.android.http.z;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.main.a.GameRatingDialog;
import com.vivo.hybrid.game.main.a.GameRatingResultDialog;
import com.vivo.hybrid.game.main.a.GameClearDataDialog;
import com.vivo.hybrid.game.main.detail.HybridDetailActivity;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;
import com.vivo.hybrid.game.main.titlebar.menu2.GameMenuCallback;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingHelper;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.menusetting.GameMenuSettingDialog;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.widgets.MenuTabContainer;
import com.vivo.hybrid.game.main.view.BannerLayout;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.runtime.rating.GameRatingManager;
import com.vivo.hybrid.game.runtime.realname.FaqRealNamePresenter;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.view.LoadingOverlay;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameMenuDialog extends AbstractGameOsDialog implements View.OnClickListener, GameMenuAdapter.OnItemClickListener {
    private static final String TAG = "GameMenuDialog";
    /**
     * Base address of the feedback page; feedback() appends the app code parameter and a
     * millisecond timestamp to it.
     */
    private static final String FEEDBACK_URL = "https://faq.help.example/faqstatic/index.html";
    private static final String PARAM_FAQ_APP_CODE_V = "appCode";
    private static final String PARAM_FAQ_APP_CODE_A = "minigame";
    /**
     * Query key whose value is the current time in milliseconds, so each feedback link differs.
     */
    private static final String PARAM_FAQ_NOT_USE_APP_SERVER = "t";

    /**
     * Package name reported as skip_pkg when goHome falls back to the second launcher.
     */
    private static final String MINI_GAME_CENTER = "com.vivo.minigamecenter";

    private ImageView valueView;
    private LinearLayout valuedLayout;
    private TextView valuedNum;
    private TextView valuedRate;
    private SimpleDraweeView gameIcon;
    private TextView titleText;

    /**
     * One-shot guard in refreshScore so the rating texts get their font-size limit applied only
     * once per dialog instance.
     */
    private boolean valueAnimated;

    private View layoutDialog;
    private RecyclerView recyclerView;
    private ExitListener exitListener;
    private ShareListener2 shareListener;
    private CollectListener collectListener;
    private View titleClick;
    private GameMenuAdapter menuAdapter;
    /**
     * Reset by clearCache and set by the clear-data dialog's dismiss callback, so the game view is
     * resumed at most once per clear.
     */
    private boolean gameResumed;

    private String appName;
    private String iconUrl;
    // true为可用，false为不可用
    private boolean showMenuEnabled = true;
    // true为已收藏，false为未收藏
    private boolean favorite;
    // true为开启评分功能
    private boolean scoreSwitch = false;
    // true为已有评分，false为未评分
    private boolean hasScore = false;
    // 重启方式，1 为原地刷新，其他为重新拉起游戏
    private int restartMode;

    /**
     * Menu entries keyed by String.valueOf(resource id); the adapter and reportItemExposure both
     * rely on this insertion order matching adapter positions. initRecycler replaces this empty
     * map with the presenter's map.
     */
    private LinkedHashMap<String, MenuItem2> menuItems = new LinkedHashMap<String, MenuItem2>();

    /**
     * Either a BannerLayout or a MenuTabContainer, whichever bindViews inflated; stays null when
     * neither list has data, which reportShow reports as is_banner "0".
     */
    private GameMenuCallback bannerView = null;

    // 记录曝光的 position
    private ArrayList<Integer> exposedPositions = new ArrayList<>();
    // 曝光 item list
    private JSONArray exposureArray = new JSONArray();
    // 静止：0，拖动：1，惯性滑动：2
    private int scrollState = 0;
    // 开关
    private boolean exposureEnabled = true;
    // 打开就进行列表曝光，只曝光一次
    private boolean needExposureCheck = true;
    /**
     * Reused by checkExposure for each child's visible rectangle, so scrolling does not allocate a
     * new Rect per child.
     */
    private Rect visibleRect = new Rect();

    /**
     * pageName is accepted but not stored; favorite seeds the collect state that refreshCollect
     * later overwrites.
     */
    public GameMenuDialog(Activity activity, String pkgName, String appname, String iconUrl, String pageName, boolean favorite) {
        super(activity, pkgName);
        this.appName = appname;
        this.iconUrl = iconUrl;
        this.favorite = favorite;
        mDialogTag = "adapter_scroll_bar_top_bottom";
    }

    /**
     * Without an exit listener, quit() only dismisses the menu and sends no event.
     */
    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Without a share listener, share() only dismisses the menu and sends no event.
     */
    public void setShareListener(ShareListener2 listener) {
        this.shareListener = listener;
    }

    /**
     * Collect clicks do nothing unless this listener is set.
     */
    public void setCollectListener(CollectListener listener) {
        this.collectListener = listener;
    }

    @Override
    protected void initView() {
        // Settings are read on every initView, so config changes show the next time the view is
        // built; restartMode defaults to 2, which selects the relaunch path in restart().
        showMenuEnabled = GameMenuListPresenter.getInstance().isCollectEnabled();
        scoreSwitch = GameConfig.getInstance().getBoolean("ScoreSwitch", true);
        hasScore = GameRatingManager.getInstance().isHasScore();
        restartMode = GameConfig.getInstance().getInt("WayofRestart", 2);
        // Needs mView to be inflated already, since every lookup below reads from it.
        layoutDialog = this.mView.findViewById(R.id.layout_dialog);
        bindViews();
        initRecycler();
    }

    @Override
    protected void onInflate() {
        // The landscape and portrait layouts must both contain the view ids that bindViews and
        // initRecycler look up.
        if (mIsLand) {
            this.mView = getLayoutInflater().inflate(R.layout.game_menu_dialog_new_land, null);
        } else {
            this.mView = getLayoutInflater().inflate(R.layout.game_menu_dialog_new, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window settings are applied after the base onCreate so they sit on top of whatever the
        // base class set.
        setWindow();
    }

    @Override
    protected void setWindow() {

        // On this pad model the window keeps its default placement and cancel-on-touch-outside is
        // not turned on.
        if (GameScreenUtils.isVivoPad()){
            return;
        }

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window is made system level before its attributes are changed; a null window stops
        // all of this.
        AbstractHybridFeature.setWindowAsSystemLevel(window);

        // In landscape (except fold devices in pad mode) the menu becomes a right-side panel:
        // width wraps content, height fills the screen only when ticket activities exist so the
        // tab container has room, and it slides in with the right-hand animation.
        if ("landscape".equals(this.mOrientation) && !GameScreenUtils.isFoldDevicePadMode(this.mActivity)) {
            List<TicketActivityBean> ticketActivityBeans = TicketManager.getInstance().getTicketActivities();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = !ListUtils.isEmpty(ticketActivityBeans) ? WindowManager.LayoutParams.MATCH_PARENT :
                    WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.RIGHT;
            getWindow().setAttributes(params);
            getWindow().setWindowAnimations(R.style.GameRightDialogAnimationStyle);
        }
    }

    private void bindViews() {
        valueView = mView.findViewById(R.id.game_value_view);
        valuedLayout = mView.findViewById(R.id.game_valued_layout);
        valuedNum = mView.findViewById(R.id.game_valued_num);
        valuedRate = mView.findViewById(R.id.game_valued_rate);
        gameIcon = (SimpleDraweeView) mView.findViewById(R.id.game_icon);
        titleText = mView.findViewById(R.id.font_75s_title);

        // The icon URL goes through the game's resource manager, so package-relative paths resolve
        // before Fresco loads them.
        gameIcon.setImageURI(HapEngine.getInstance(mPkgName).getResourceManager().getResource(iconUrl));

        titleClick = mView.findViewById(R.id.rl_title_click);
        titleClick.setClickable(true);
        // Press-effect setup also used for the rating views below, with the same style argument 2.
        PressEffectUtils.setPressEffect(titleClick, 2);

        List<GameMenuBannerBean> bannerList = BannerManager.getInstance().getBannerList(false);
        List<TicketActivityBean>  ticketActivityBeans = TicketManager.getInstance().getTicketActivities();
        boolean isTickets = false;
        // A non-empty banner list wins over ticket activities; only when there are no banners is
        // the ticket tab stub inflated, and it is given the list returned by getBannerList(true).
        // Both init calls get isTickets, which is still false here.
        if (!ListUtils.isEmpty(bannerList)) {
            ((BannerLayout)(this.bannerView = ((BannerLayout)((ViewStub)this.mView.findViewById(R.id.game_menu_banner)).inflate()))).init(isTickets, bannerList);
            // Clicking the banner closes the menu through onDismissClick.
            this.bannerView.setClickListener(this::onDismissClick);
        } else if (!ListUtils.isEmpty(ticketActivityBeans)) {
            ViewStub viewStub = (ViewStub) this.mView.findViewById(R.id.game_menu_tab_container);
            // The tab container stub may be absent from a layout, so bannerView stays null in that
            // case.
            if (viewStub != null) {
                ((MenuTabContainer)(this.bannerView = ((MenuTabContainer)viewStub.inflate()))).init(isTickets, BannerManager.getInstance().getBannerList(true));
            }
        }

        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        // The name is shortened with a limit of 9 and then given a build-type suffix; a missing
        // AppInfo passes an empty build type.
        String shortName = CommonHelper.truncate(appName, 9);
        String displayName = CommonHelper.appendBuildTypeSuffix(mActivity, appInfo != null ? appInfo.getBuildType() : "", shortName);
        titleText.setText(displayName);

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the activity reference is gone, so nothing happens
                // then.
                if (mActivity == null) {
                    return;
                }

                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("package", mPkgName);
                GameReportHelper.reportTrace(mActivity, 1, "002|007|01|068", eventParams, false);

                try {
                    // The menu is dismissed before the rating dialog is shown, so the two never
                    // show together; an exception while building or showing is dropped.
                    GameRatingDialog dialog = new GameRatingDialog(mActivity, mPkgName, appName, iconUrl);
                    dismiss();
                    dialog.show();
                } catch (Exception e) {

                }
            }
        });
        PressEffectUtils.setPressEffect(valueView, 2);

        valuedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the game is being played offline from local video, clicking the score
                // summary does nothing.
                if (LocalVideoHelper.getInstance().isNoNetPlayGame(getContext())) {
                    return;
                }
                openScore();
            }
        });
        PressEffectUtils.setPressEffect(valuedLayout, 2);

        titleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    private void onDismissClick(View view) {
        this.dismiss();
    }

    /**
     * Reports each visible child that shows more than half of its width. Example: a 200px wide
     * item with 100px visible is skipped (100 <= 100), one with 101px visible is reported.
     */
    private void checkExposure() {
        if (!exposureEnabled) {
            return;
        }
        // Only attached children are checked, so items scrolled fully off screen are never
        // counted.
        int count = recyclerView.getChildCount();
        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null) {
                continue;
            }
            childView.getLocalVisibleRect(visibleRect);
            int width = childView.getWidth();
            if (visibleRect.width() <= width / 2) {
                continue;
            }
            reportItemExposure(childView);
        }
    }

    /**
     * Returns false for a detached view (position -1) or a position already reported; otherwise
     * records the position and returns true, even when the entry lookup fails or the item is null.
     */
    private boolean reportItemExposure(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position < 0 || exposedPositions.contains(position)) {
            return false;
        }
        LogUtils.logInfo(TAG, "checkExposure position:" + position);
        // The position is recorded before the lookup, so a failed lookup is not retried on later
        // scrolls.
        exposedPositions.add(position);
        try {
            // The map is copied to a list to index it by adapter position, which only works while
            // the adapter shows menuItems in insertion order.
            ArrayList<Map.Entry<String, MenuItem2>> entryList = new ArrayList<>(menuItems.entrySet());
            Map.Entry<String, MenuItem2> entry = (entryList.get(position));
            MenuItem2 menuItem = entry.getValue();
            if (menuItem == null) {
                return true;
            }
            JSONObject param = new JSONObject();
            param.put("position", position);
            param.put("btn_name", menuItem.getTitle());
            // Entries are only buffered here; uploadExposure sends them in one batch.
            exposureArray.put(param);
        } catch (Exception e) {
            LogUtils.logError(TAG, "checkExposure failed", e);
        }
        return true;
    }

    /**
     * Sends the buffered exposure entries as one event, but only when the list is idle
     * (scrollState 0) and at least one entry is buffered; calls made while scrolling leave the
     * buffer for the next idle state.
     */
    private void uploadExposure() {
        try {
            if (scrollState != 0 || exposureArray.length() <= 0) {
                return;
            }
            LogUtils.logInfo(TAG, "uploadList positionList:" + exposureArray);
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("package", GameRuntime.getInstance().getAppId());
            Source startSource = GameRuntime.getInstance().getStartSource();
            if (startSource != null) {
                eventParams.put("source_pkg", startSource.getPackageName());
                eventParams.put("source_type", startSource.getType());
            }
            eventParams.put("btn_array", exposureArray.toString());
            GameReportHelper.reportSingle(mActivity, "00391|068", eventParams, false);
            // The buffer is cleared only after a successful report, so a failure leaves the
            // entries for the next upload.
            exposureArray = new JSONArray("[]");
        } catch (Exception e) {
            LogUtils.logError(TAG, "uploadList failed", e);
        }
    }

    private void initRecycler() {
        // The presenter rebuilds its map before it is read, so each dialog gets the current menu
        // set.
        GameMenuListPresenter.getInstance().updateMenuHashMap();
        menuItems = GameMenuListPresenter.getInstance().getMenuItems();
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The adapter holds the same map instance as menuItems, so refreshShortcut and
        // refreshCollect change what it shows when they notify it.
        menuAdapter = new GameMenuAdapter(menuItems, true);
        menuAdapter.setClickListener(this);
        // Spacing in dp: first item 24 left and 13 right, middle items 0 and 13, last item 0 and
        // 24. With a single item position 0 is also the last, so the last-item branch wins and it
        // gets 0 and 24.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            /**
             * 首项左侧和末项右侧留出额外边距。
             * @param outRect Rect to receive the output.
             * @param view    The child view to decorate
             * @param parent  RecyclerView this ItemDecoration is decorating
             * @param state   The current state of RecyclerView.
             */
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The cast holds because a LinearLayoutManager is set on the list right after this
                // decoration.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();

                outRect.top = 0;
                outRect.bottom = 0;

                if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.left = DisplayUtil.dp2px(parent.getContext(), 0);
                    outRect.right = DisplayUtil.dp2px(parent.getContext(), 24);
                } else if (parent.getChildAdapterPosition(view) == 0 ){
                    outRect.left = DisplayUtil.dp2px(parent.getContext(), 24);
                    outRect.right = DisplayUtil.dp2px(parent.getContext(), 13);
                } else {
                    outRect.left = DisplayUtil.dp2px(parent.getContext(), 0);
                    outRect.right = DisplayUtil.dp2px(parent.getContext(), 13);
                }
            }
        });
        recyclerView.setAdapter(menuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Does the first exposure pass once the list has laid out children; needExposureCheck
        // stops repeat passes because the listener is never removed and fires on every later
        // layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.getChildCount() == 0 || !needExposureCheck) {
                    return;
                }
                checkExposure();
                uploadExposure();
                needExposureCheck = false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Storing the new state before uploading is what lets uploadExposure flush the
                // buffer as soon as scrolling goes idle.
                scrollState = newState;
                uploadExposure();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!exposureEnabled) {
                    return;
                }
                // During a fling, steps with a vertical delta above 50px are skipped; the next
                // idle change uploads whatever the slower steps collected.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(dy) > 50) {
                    return;
                }
                checkExposure();
            }
        });
    }

    @Override
    public void onItemClick(View view) {
        // A null view only closes the menu.
        if (view == null) {
            dismiss();
            return;
        }

        // Dispatches by view id; ids not listed here do nothing and keep the menu open.
        int viewId = view.getId();
        if (viewId == R.id.menu_shortcut) {
            addShortcut();
        } else if (viewId == R.id.menu_collect) {
            onCollectClicked();
        } else if (viewId == R.id.menu_share) {
            share();
        } else if (viewId == R.id.menu_value) {
            openScore();
        } else if (viewId == R.id.menu_speed) {
            accelerate(view);
        } else if (viewId == R.id.menu_home) {
            goHome();
        } else if (viewId == R.id.menu_restart) {
            restart();
        } else if (viewId == R.id.menu_setting) {
            openSetting();
        } else if (viewId == R.id.menu_quit) {
            quit();
        } else if (viewId == R.id.menu_feedback) {
            feedback();
        } else if (viewId == R.id.menu_ad) {
            openAdPrivilege();
        } else if (viewId == R.id.menu_clear) {
            clearCache();
        } else if (viewId == R.id.menu_mini) {
            openMini();
        } else if (viewId == R.id.menu_fix_self) {
            fixSelf();
        } else if (viewId == R.id.menu_tickets) {
            openTickets();
        } else if (viewId == R.id.menu_hanging) {
            openHanging();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.game_menu_home) {
            goHome();
        } else if (id == R.id.game_menu_restart) {
            restart();
        } else if (id == R.id.game_menu_feedback) {
            feedback();
        } else if (id == R.id.game_menu_setting) {
            openSetting();
        } else if (id == R.id.game_menu_exit) {
            quit();
        }
    }

    private void openHanging() {
        // Starts picture-in-picture with the current orientation before closing the menu.
        GameHangingHelper.getInstance().startPictureInPicture(mActivity, GameRuntime.getInstance().isLand(), mPkgName, false);
        dismiss();
    }

    private void addShortcut() {
        // Refreshed first so the shortcut entry's label shows the installed state whichever branch
        // runs.
        refreshShortcut();

        // If the shortcut exists already the menu stays open and only a toast is shown; otherwise
        // a shortcut is installed with a dialog-scene source, the event is sent and the menu
        // closes.
        if (ShortcutUtils.hasShortcutInstalled(mActivity, mPkgName)) {
            String toastText = mActivity.getString(R.string.shortcut_installed, this.appName);
            ToastUtils.makeToast(mActivity, toastText, Toast.LENGTH_SHORT).show();
        } else {
            Source source = new Source();
            source.putExtra("scene", "dialog");
            // Carries the runtime.source system property as the original source of the shortcut.
            source.putExtra("original", System.getProperty("runtime.source"));

            ShortcutUtils.installShortcut(mActivity, mPkgName, source);

            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("package", mPkgName);
            GameReportHelper.reportTrace(
                    mActivity, 1,
                    "002|001|01|068", eventParams, false);
            dismiss();
        }
    }

    private void onCollectClicked() {
        if (collectListener != null) {
            // The menu stays open; the listener is expected to call refreshCollect with the new
            // state.
            collectListener.onCollect();
        }
    }

    private void openMini() {
        // Opens the game again in a small multi-window with the activity's current intent.
        GameStartHelper.startInSmartMultiWindow(mActivity, mActivity.getIntent(), false);
    }

    /**
     * Without a share listener the menu still closes but no share event is sent.
     */
    private void share() {
        if (shareListener != null) {
            shareListener.onShare();

            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("package", mPkgName);
            GameReportHelper.reportSingle(
                    mActivity, "00082|068", eventParams, false);
        }
        dismiss();
    }

    /**
     * Shows the repair guide, reports it with the start source if known, then closes the menu.
     */
    private void fixSelf() {
        FixToolsManager.getInstance().showFixGuide(mActivity);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        Source startSource = GameRuntime.getInstance().getStartSource();
        if (startSource != null) {
            eventParams.put("source_pkg", startSource.getPackageName());
            eventParams.put("source_type", startSource.getType());
        }
        GameReportHelper.reportSingle(
                mActivity, "00612|068", eventParams, false);
        dismiss();
    }

    private void openTickets() {
        Map<String, String> eventParams = new HashMap<>();
        // If the coupon check succeeds the coupon tab opens (jump_type 1); otherwise the
        // presenter's ticket link opens in the game center (jump_type 0).
        if (GameStartHelper.hasMiniGameCoupon(mActivity, "com.vivo.game")) {
            GameStartHelper.openGameJumpTab(mActivity, "com.vivo.hybrid", 0);
            eventParams.put("jump_type", "1");
        } else {
            String ticketLink = GameMenuListPresenter.getInstance().getTicketLink();
            GameStartHelper.gotoRpkGameCenter(GameRuntime.getInstance().getActivity(), ticketLink, "");
            eventParams.put("jump_type", "0");
        }

        eventParams.put("package",GameRuntime.getInstance().getAppId());
        Source startSource = GameRuntime.getInstance().getStartSource();
        if (startSource != null) {
            eventParams.put("source_pkg", startSource.getPackageName());
            eventParams.put("source_type", startSource.getType());
        }
        GameReportHelper.reportSingle(
                mActivity, "00613|068", eventParams, false);

        dismiss();
    }

    /**
     * Pauses the game view while the clear-data dialog is up and resumes it when that dialog
     * closes; the menu is dismissed before the pause.
     */
    private void clearCache() {
        gameResumed = false;
        GameClearDataDialog clearDataDialog = new GameClearDataDialog(mActivity, mPkgName);
        clearDataDialog.show();
        // The listener only resumes the game when a root view exists.
        clearDataDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (null == GameRuntime.getInstance().getGameRootView()) {
                        return;
                    }
                    // The game view is resumed at most once per clear-data dialog, and only while the
                    // activity is still alive. The pause below runs once the menu has been
                    // dismissed.
                    if (!gameResumed && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        GameRuntime.getInstance().getGameRootView().onActivityResume();
                        gameResumed = true;
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "mGameGLSurfaceView.onActivityResume failed!");
                }
            }
        });
        dismiss();

        // Pause failures are logged but do not stop the report below.
        try {
            if (null != GameRuntime.getInstance().getGameRootView()) {
                GameRuntime.getInstance().getGameRootView().onActivityPause();
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "mGameGLSurfaceView.onPause failed!");
        }

        reportClearCache();
    }

    private void reportClearCache() {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        Source startSource = GameRuntime.getInstance().getStartSource();
        if (startSource != null) {
            eventParams.put("source_pkg", startSource.getPackageName());
            eventParams.put("source_type", startSource.getType());
        }
        GameReportHelper.reportSingle(
                mActivity, "00392|068", eventParams, false);
    }

    /**
     * Does nothing without an activity.
     */
    private void openAdPrivilege() {
        if (mActivity == null){
            return;
        }
        // When the ad card is active, the ad-free page opens as an H5 page and the menu stays open
        // with no toast.
        if(GameAdCardManager.getInstance().isAdCardEffect()){
            String url= "https://h5.gamecenter.example/gamemember/adfree/index.html?hidetitle=1&sink=1&ignoreDark=1&showanim=1&source=2";
            GameStartHelper.startHybridH5(mActivity, url,mPkgName, false, false);
            return;
        }
        // Builds a deep link to the welfare tab of the main page, tagged with the hybrid source
        // package and the ad_privilege_tip source type.
        String uri = String.format("vmini://minigame.example/%s?sourcePkg=%s&sourceType=%s", "main", "com.vivo.hybrid", "ad_privilege_tip") + String.format("&selectTab=%s&isBackMainFromTab=false", "welfare");
        // If the deep link cannot be opened the app store detail page opens instead; each branch
        // shows its own toast, with a large-font text when the font level is 6 or more.
        if (!GameStartHelper.gotoApkGameCenterUri(mActivity, uri)) {
            GameStartHelper.gotoAppStoreDetail(mActivity, "com.vivo.minigamecenter");

            if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_2_big_font, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_2, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_1_big_font, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_1, Toast.LENGTH_SHORT).show();
            }
        }

        dismiss();
    }

    private void feedback() {
        // Shows the image optimisation toast before leaving, when native image optimisation is
        // present.
        if (ImageScaleOpt.getInstance().hasNativeImageOpt()) {
            ImageScaleOpt.getInstance().showImageOptToast(true);
        }
        dismiss();
        long t = System.currentTimeMillis();
        String jsonStatistics = FaqStatisticsManager.getInstance().toJson();
        // Example: with t = 1000 the link is the base address plus ?appCode=minigame&t=1000.
        String feedbackUrl = FEEDBACK_URL + "?" + PARAM_FAQ_APP_CODE_V + "=" + PARAM_FAQ_APP_CODE_A + "&" + PARAM_FAQ_NOT_USE_APP_SERVER + "=" + t;
        // The presenter receives the link, package and FAQ statistics JSON and handles login
        // before opening the feedback page.
        FaqRealNamePresenter.getInstance().handleFaqLogin(mActivity, feedbackUrl, mPkgName, jsonStatistics);
        LogUtils.logWarning(TAG, "afterJumpToFeedback pkgName:" + mPkgName);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        eventParams.put("position", "0");
        GameReportHelper.reportTrace(mActivity, 1, "003|001|01|068", eventParams, false);
    }

    private void goHome() {
        // Does nothing once the activity is finishing or destroyed; the menu is not dismissed
        // here.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {

            Map<String, String> eventParams = new HashMap<>();
            // 先尝试拉起单机游戏中心
            if (GameStartHelper.gotoSingleGameCenter(mActivity, "main", "com.vivo.hybrid", "titlebar")) {
                Source startSource = GameRuntime.getInstance().getStartSource();
                eventParams.put("skip_result", "3");
                // A missing start source is reported as an empty skip_pkg.
                eventParams.put("skip_pkg", startSource != null ? startSource.getPackageName() : "");
            } else if (GameStartHelper.gotoMiniGameCenterUri(mActivity, "main", "com.vivo.hybrid", "titlebar")) { // 尝试拉起小游戏中心
                eventParams.put("skip_result", "0");
                eventParams.put("skip_pkg", MINI_GAME_CENTER);
            } else if (GameStartHelper.gotoQuickGameCenter(mActivity, "index", "com.vivo.hybrid", "titlebar")) {
                eventParams.put("skip_result", "1");
                eventParams.put("skip_pkg", "com.vivo.quickgamecenter");
            }

            // 都失败则什么都不操作

            eventParams.put("package", mPkgName);
            // The event is sent even when no launcher opened, in which case it has no skip keys.
            eventParams.put("btn_type", "1");
            GameReportHelper.reportSingle(mActivity, "00079|068", eventParams, false);
        }
    }


    /**
     * Opens the game detail screen without dismissing the menu.
     */
    private void openDetail() {
        HybridDetailActivity.launch(mActivity, mPkgName);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        GameReportHelper.reportTrace(
                mActivity,
                1,
                "002|003|01|068", eventParams, false);
    }

    private void quit() {
        // The runtime is paused before the listener runs the exit.
        if (exitListener != null) {
            GameApplicationProxy.getInstance().pauseRuntime();
            exitListener.onExit();

            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("package", mPkgName);
            GameReportHelper.reportSingle(mActivity, "00081|068", eventParams, false);
        }
        dismiss();
    }

    /**
     * restartMode 1 refreshes the game in place (status "0"); any other value closes the activity
     * and asks the hybrid platform to reload the game (status "1").
     */
    private void restart() {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        if (restartMode == 1) {
            // A refresh is skipped while the loading overlay is showing, so repeated taps do not
            // start a second one.
            if (!LoadingOverlay.getInstance().isShowing()) {
                Cocos2dxRenderer.nativeRefresh();
                // Marks the next frame as the first after refresh on both the runtime and native
                // side, then shows the loading overlay with a 15000 ms limit.
                GameRuntime.getInstance().setFirstFrameRefresh(true);
                JNI.setIsFirstFrame(false);
                LoadingOverlay.getInstance().show(15000);
            }

            dismiss();
            eventParams.put("status", "0");
        } else {
            Request request = new Request("reloadGame");
            request.addParam("packageName", mPkgName);
            // The current process id is sent with the package name so the reload is tied to this
            // process; data is kept.
            request.addParam("processId", android.os.Process.myPid());
            request.addParam("needClearData", false);

            // The activity is finished before the reload request is sent, and the callback ignores
            // its result.
            mActivity.finish();

            Hybrid.execute(mActivity, request, new Hybrid.Callback() {

                @Override
                public void callback(int code, String data) {
                }
            });

            eventParams.put("status", "1");

        }

        GameReportHelper.reportTrace(
                mActivity,
                1,
                "002|005|01|068", eventParams, false);
    }

    /**
     * The event carries the rating status as known before this click; hasScore is then read again
     * to choose between the result dialog and the rating dialog.
     */
    private void openScore() {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        eventParams.put("grade_status", String.valueOf(hasScore ? 1 : 0));
        GameReportHelper.reportTrace(mActivity, 1, "002|008|01|068", eventParams, false);

        hasScore = GameRatingManager.getInstance().isHasScore();
        if (hasScore) {
            GameRatingResultDialog dialog = new GameRatingResultDialog(mActivity, mPkgName, appName, iconUrl);
            // The menu is dismissed before either dialog is shown.
            dismiss();
            dialog.show();
        } else {
            GameRatingDialog dialog = new GameRatingDialog(mActivity, mPkgName, appName, iconUrl);
            dismiss();
            dialog.show();
        }
    }

    private void openSetting() {
        // The setting dialog gets this menu as an argument; the menu is dismissed before that
        // dialog shows.
        GameMenuSettingDialog settingDialog = new GameMenuSettingDialog(mActivity, mOrientation, mPkgName, this);
        dismiss();
        settingDialog.show();

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        // is_redpkt is "1" when the red packet widget should be shown.
        eventParams.put("is_redpkt", RedPacketManager.getInstance().shouldShowWidget() ? "1" : "0");
        GameReportHelper.reportSingle(mActivity, "00214|068", eventParams, false);
    }

    /**
     * Turns the clicked item into a loading state, starts the speed-up and restores the item when
     * it finishes; the menu stays open so the item can show its progress.
     */
    private void accelerate(View view) {
        ImageView icon = view.findViewById(R.id.icon);
        final RelativeLayout iconLoading = view.findViewById(R.id.icon_loading);
        final TextView title = view.findViewById(R.id.title);
        // The loading swap only happens when the item contains all three views; the menu is not
        // dismissed.
        if (icon != null && iconLoading != null && title != null) {
            icon.setVisibility(View.INVISIBLE);
            iconLoading.setVisibility(View.VISIBLE);
            title.setText(R.string.speed_text_loading);
        }

        // Speed-up covers four package names: the host app, the running game and two fixed game
        // center packages; the set drops duplicates.
        Set<String> packageNames = new HashSet<>();
        packageNames.add(mActivity.getPackageName());
        packageNames.add(GameRuntime.getInstance().getAppId());
        packageNames.add("com.vivo.minigamecenter");
        packageNames.add("com.vivo.quickgamecenter");
        GameSpeedUp.getInstance().startSpeedUp(mActivity, packageNames, new GameSpeedUp.SpeedUpListener() {
            @Override
            public void onSpeedUpFinished(final boolean success, final long elapsed) {
                // The listener result is posted to the main thread because the views and toasts
                // below must be touched there.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the activity has gone, since the item views and
                        // resources belong to it.
                        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                            return;
                        }

                        if (icon != null && iconLoading != null && title != null) {
                            icon.setVisibility(View.VISIBLE);
                            iconLoading.setVisibility(View.GONE);
                            title.setText(R.string.game_dialog_with_icon_speed);
                        }

                        String toastText = mActivity.getResources().getString(R.string.game_speed_fail);
                        // A failed speed-up shows only the failure toast.
                        if (!success) {
                            ToastUtils.makeToast(mActivity, toastText, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A positive elapsed value is formatted into the success text (large-font
                        // text at font level 6 or more); zero or less shows the best-state text.
                        if (elapsed > 0) {
                            if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                                toastText = String.format(mActivity.getString(R.string.game_speed_success_big_font), elapsed);
                            } else {
                                toastText = String.format(mActivity.getString(R.string.game_speed_success), elapsed);
                            }
                        } else {
                            toastText = mActivity.getResources().getString(R.string.game_speed_success_best);
                        }
                        ToastUtils.makeToast(mActivity, toastText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", mPkgName);
        // This event is sent right after the speed-up starts, not when it ends.
        GameReportHelper.reportSingle(mActivity, "00213|068", eventParams, false);
    }

    @Override
    public void dismiss() {
        // The dialog manager is updated after the base dismiss; the banner is then told so it can
        // stop its own work.
        super.dismiss();
        GameDialogRegisterManager.getInstance().unRegisterDialog(this);
        if(null != bannerView){
            bannerView.onDialogDismiss();
        }
    }

    @Override
    public void show() {
        // The base show comes first, so the rating views exist when refreshScore writes to them; a
        // failure in the steps below is logged and the dialog stays shown.
        super.show();
        try {
            GameDialogRegisterManager.getInstance().registerDialog(this);
            hasScore = GameRatingManager.getInstance().isHasScore();
            refreshScore();
            reportShow();
        } catch (Exception e) {
            LogUtils.logError(TAG, "show failed", e);
        }

    }

    /**
     * Runs on a background thread because it asks for shortcut state and the rating count;
     * hasScore and bannerView are read when the task runs.
     */
    private void reportShow() {
        ExecutorThread.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String ratingCount = GameRatingManager.getInstance().getScoreNum();

                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("package", mPkgName);
                    eventParams.put("grade_status", String.valueOf(hasScore ? 1 : 0));

                    // A rating count that fails the check is reported as "0".
                    if (!z.a(ratingCount)) {
                        eventParams.put("grade_cnt", ratingCount);
                    } else {
                        eventParams.put("grade_cnt", "0");
                    }

                    eventParams.put("is_banner", bannerView == null ? "0" : "1");
                    eventParams.put("desktop", ShortcutUtils.hasShortcutInstalled(mActivity, mPkgName) ? "1" : "0");
                    eventParams.put("favorite", favorite ? "1" : "0");
                    eventParams.put("share", "1");
                    eventParams.put("home", "1");
                    eventParams.put("accelerate", GameSpeedUp.getInstance().isSupported() ? "1" : "0");
                    // reboot is "1" for any restart mode other than 1, i.e. when restart
                    // relaunches the game.
                    eventParams.put("reboot", restartMode != 1 ? "1" : "0");
                    eventParams.put("setting", "1");
                    eventParams.put("feedback", "1");
                    eventParams.put("quit", "1");
                    GameReportHelper.reportTrace(
                            mActivity, 1,
                            "002|006|02|068", eventParams, false);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "EVENT_ID_TITLEBAR_SHOW param fail!", e);
                }
            }

        });
    }

    /**
     * Swaps the shortcut entry's label between added and not added; does nothing if the menu has
     * no shortcut entry. Putting on an existing key keeps its place in the LinkedHashMap, so list
     * order does not change.
     */
    public void refreshShortcut() {
        if (!menuItems.containsKey(String.valueOf(R.id.menu_shortcut))) {
            return;
        }
        if (ShortcutUtils.hasShortcutInstalled(mActivity, mPkgName)) {
            menuItems.put(String.valueOf(R.id.menu_shortcut),
                    new MenuItem2(R.id.menu_shortcut, getContext().getResources().getString(R.string.game_dialog_with_icon_shortcut_added),
                            R.drawable.game_menu_dialog_shortcut));
        } else {
            menuItems.put(String.valueOf(R.id.menu_shortcut),
                    new MenuItem2(R.id.menu_shortcut, getContext().getResources().getString(R.string.game_dialog_with_icon_shortcut),
                            R.drawable.game_menu_dialog_shortcut));
        }
        // The adapter may not exist yet when this runs before initRecycler.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The favorite flag is updated even when the menu has no collect entry, so reportShow still
     * gets the current value.
     */
    public void refreshCollect(boolean collect) {
        favorite = collect;
        if (!menuItems.containsKey(String.valueOf(R.id.menu_collect))) {
            return;
        }
        // Uses the collect label and icon when not favorite, and the cancel-collect label with the
        // collected icon when favorite.
        if (!favorite) {
            menuItems.put(String.valueOf(R.id.menu_collect),
                    new MenuItem2(R.id.menu_collect, getContext().getResources().getString(R.string.game_dialog_with_icon_collect),
                            R.drawable.game_collect));
        } else {
            menuItems.put(String.valueOf(R.id.menu_collect),
                    new MenuItem2(R.id.menu_collect, getContext().getResources().getString(R.string.game_dialog_with_icon_cancel_collect),
                            R.drawable.game_menu_collected));
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the rating summary only when the score switch is on and the rating count passes the
     * check. The score is divided by 100 and formatted as a percent; for example 96 becomes 0.96
     * and shows as "96%".
     */
    public void refreshScore() {
        if (scoreSwitch) {
            double score = GameRatingManager.getInstance().getScore();
            String ratingCount = GameRatingManager.getInstance().getScoreNum();
            if (!z.a(ratingCount)) {
                score /= 100;
                NumberFormat percentFormat = NumberFormat.getPercentInstance();
                percentFormat.setMinimumFractionDigits(0);
                valuedRate.setText(percentFormat.format(score));
                // The good-rating suffix is appended and its last two characters take the grey
                // colour, so the suffix must be at least two characters long.
                String value = percentFormat.format(score).concat(mActivity.getString(R.string.game_good_value));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_value_color_878787)), value.length() - 2, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                valuedRate.setText(spannableStringBuilder);

                // With fewer than 50 ratings and no rating by this user, the rate-it view is shown
                // instead of the summary. For example count "30" without a score shows the rate-it
                // view, while "120", or a count that fails to parse, shows the summary.
                Boolean remainValueView = false;
                try {
                    int commentNum = Integer.parseInt(ratingCount);
                    if (commentNum < 50 && !hasScore) {
                        valuedLayout.setVisibility(View.GONE);
                        valueView.setVisibility(View.VISIBLE);
                        remainValueView = true;
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
                if (!remainValueView) {
                    valuedLayout.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.GONE);

                    // The summary line puts the raw rating count string into its format.
                    valuedNum.setText(mActivity.getString(R.string.game_menu_dlg_good_value_people_num, ratingCount));
                    if (!valueAnimated) {
                        // Both rating texts are limited to font level 5 so large system fonts do
                        // not overflow the header.
                        FontSizeUtils.limitFontSize(mActivity, valuedRate, 5);
                        FontSizeUtils.limitFontSize(mActivity, valuedNum, 5);
                        valueAnimated = true;
                    }
                }
            }
        }
    }

    /**
     * Called by quit() after the runtime is paused.
     */
    public interface ExitListener {
        void onExit();
    }

    /**
     * Called by onCollectClicked.
     */
    public interface CollectListener {
        void onCollect();
    }

    /**
     * Called by share() before the share event is sent.
     */
    public interface ShareListener2 {
        void onShare();
    }
}
