/*
 * Hosts a tab strip for up to three pages: a login ticket activity, a rebate ticket activity and a
 * banner list. init queries TicketManager for activity types 1 and 2 and stores the banner list,
 * then adds one tab per present source in that order. The first tab reuses the button already in
 * the layout and is selected at once; later tabs are inflated and appended after a weighted
 * spacer. Selecting a tab, at start or by click, inflates its ViewStub page on first use, hides
 * the others, clears that tab's red dot state and sends a page-show report.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.menu2.GameMenuCallback;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.view.BannerLayout;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuTabContainer extends LinearLayout implements GameMenuCallback {
    private static final String TAG = "MenuTabContainer";
    private static final int TAG_LOGIN = 0;
    private static final int TAG_REBATE = 1;
    private static final int TAG_BANNER = 2;

    /**
     * Keyed by the TAG_ values. Its size tells initMenuButton whether a tab is the first, and
     * tells init when exactly two tabs need side padding.
     */
    private Map<Integer, MenuTabButton> mTabButtonMap = new HashMap<>();

    private LinearLayout mTabButtonLayout;

    /**
     * Each page stays null until its tab is first selected, because a ViewStub can be inflated
     * only once.
     */
    private MenuTabPageLogin mPageLogin = null;
    private MenuTabPageRebate mPageRebate = null;
    private BannerLayout mPageBanner = null;

    private TicketActivityBean mLoginActivityBean = null;
    private TicketActivityBean mRebateActivityBean = null;
    /**
     * Starts empty and stays empty when init gets a null list, which leaves out the banner tab.
     */
    private List<GameMenuBannerBean> mBannerList = new ArrayList<>();

    public MenuTabContainer(Context context) {
        this(context, null);
    }

    public MenuTabContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTabButtonLayout = (LinearLayout)findViewById(R.id.layout_tab_buttons);
    }

    @Override
    public void init(boolean showBannerRedDot, List<GameMenuBannerBean> bannerList){
        mLoginActivityBean = TicketManager.getInstance().getActivityByType(1);
        mRebateActivityBean = TicketManager.getInstance().getActivityByType(2);

        initBannerData(bannerList);
        // A red dot shows only when the activity asks for one and TicketManager has not recorded
        // it as dismissed.
        if(mLoginActivityBean != null){
            initMenuButton(TAG_LOGIN, mLoginActivityBean.getActivityName(),
                    mLoginActivityBean.isShowRedDot()
                        && !TicketManager.getInstance().isLoginDotDismissed());
        }

        if(mRebateActivityBean != null){
            initMenuButton(TAG_REBATE, mRebateActivityBean.getActivityName(),
                    mRebateActivityBean.isShowRedDot()
                        && !TicketManager.getInstance().isRebateDotDismissed());
        }

        if(!ListUtils.isEmpty(mBannerList)){
            initMenuButton(TAG_BANNER, getResources().getString(R.string.game_menu_activity_tab_more),
                    BannerManager.getInstance().hasRedDot());
        }

        // Side padding is added only for exactly two tabs; one tab or three get none.
        if(mTabButtonMap.size() == 2){
            int paddingWidth = getResources().getDimensionPixelSize(R.dimen.dp_25);
            mTabButtonLayout.setPadding(paddingWidth, 0, paddingWidth, 0);
        }
        GameReportHelper.reportSingleWithBasic("00556|068", null, false);
    }

    @Override
    public void onDialogDismiss() {
        if(mPageBanner != null){
            mPageBanner.onDialogDismiss();
        }
    }

    @Override
    public void setClickListener(OnClickListener listener) {

    }

    private void initBannerData(List<GameMenuBannerBean> bannerList){
        if(bannerList == null){
            return;
        }
        mBannerList = bannerList;
    }

    private void initMenuButton(int tag, String title, boolean showRedDot){
        MenuTabButton buttonView;
        // The first tab uses the button from the layout and selects its page immediately. Its red
        // dot is not set here, and modifySelectPage dismisses that tab's dot state in
        // TicketManager or BannerManager.
        if(mTabButtonMap.size() == 0){
            buttonView = (MenuTabButton)findViewById(R.id.btn_menu_tab);
            buttonView.init(title, true);

            modifySelectPage(tag);
        } else {
            // A zero-width Space with weight 1 before each later button spreads the buttons evenly
            // across the row.
            Space space = new Space(getContext());
            LayoutParams lp = new LayoutParams(0,1);
            lp.weight = 1f;
            mTabButtonLayout.addView(space,lp );

            buttonView = (MenuTabButton) LayoutInflater.from(getContext()).inflate(R.layout.game_menu_tab_button_view,null);
            buttonView.init(title, false);
            buttonView.updateRedDot(showRedDot);

            mTabButtonLayout.addView(buttonView);
        }

        buttonView.setTag(tag);
        buttonView.setOnClickListener(mMenuButtonListener);
        mTabButtonMap.put(tag, buttonView);
    }

    private void modifySelectPage(int selectTag){
        boolean showLogin = false;
        boolean showRebate = false;
        boolean showBanner = false;

        switch (selectTag){
            case TAG_LOGIN:
                TicketManager.getInstance().dismissLoginDot();
                showLogin = true;
                if(mPageLogin == null){
                    mPageLogin = (MenuTabPageLogin) ((ViewStub)findViewById(R.id.tab_page_login)).inflate();
                    mPageLogin.init(mLoginActivityBean);
                }
                break;
            case TAG_REBATE:
                TicketManager.getInstance().dismissRebateDot();
                showRebate = true;
                if(mPageRebate == null){
                    mPageRebate = (MenuTabPageRebate) ((ViewStub)findViewById(R.id.tab_page_rebate)).inflate();
                    mPageRebate.init(mRebateActivityBean);
                }
                break;
            case TAG_BANNER:
                BannerManager.getInstance().updateRedDotState(true);
                showBanner = true;
                if(mPageBanner == null){
                    mPageBanner = (BannerLayout)((ViewStub)findViewById(R.id.tab_page_banner)).inflate();
                    // The banner page is inflated either way, but init runs only when GameRuntime
                    // has an activity. A later selection will not retry it, because mPageBanner is
                    // then non-null.
                    if (GameRuntime.getInstance().getActivity() != null) {
                        mPageBanner.init(true, mBannerList);
                    }
                }
                break;
        }

        // Pages never selected are still null and are skipped; the selected one is shown and the
        // rest are set to GONE.
        if(mPageLogin != null){
            mPageLogin.setVisibility(showLogin ? View.VISIBLE : View.GONE);
        }
        if(mPageRebate != null){
            mPageRebate.setVisibility(showRebate ? View.VISIBLE : View.GONE);
        }
        if(mPageBanner != null){
            mPageBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        }

        GameMenuListPresenter.getInstance().notifyMenuChanged();

        reportTabPageShow(selectTag);
    }

    private OnClickListener mMenuButtonListener = view -> {
        // The tag is the TAG_ value boxed as an Integer by initMenuButton.
        int selectId = (int)view.getTag();
        modifySelectPage(selectId);
        // Only the clicked tab gets its red dot hidden. updateTabState ignores tabs already in the
        // requested state, so only the old and new selection animate. Clicking the already
        // selected tab still reruns modifySelectPage and both reports.
        for(Map.Entry<Integer, MenuTabButton> entry : mTabButtonMap.entrySet()){
            MenuTabButton button = entry.getValue();
            if(entry.getKey() == selectId){
                button.updateTabState(true);
                button.updateRedDot(false);
            }else{
                button.updateTabState(false);
            }
        }

        reportTabBtnClick(selectId);
    };

    private void reportTabPageShow(int selectTag){
        HashMap<String,String> params = new HashMap<>();
        params.put("activity_id",getActivityIdByTag(selectTag));
        params.put("activity_type", String.valueOf(selectTag));
        params.put("openid", GameAccountManager.getOpenId(getContext()));
        GameReportHelper.reportSingleWithBasic("00541|068", params, false);
    }

    private void reportTabBtnClick(int selectTag){
        HashMap<String,String> params = new HashMap<>();
        params.put("activity_id",getActivityIdByTag(selectTag));
        params.put("activity_type", String.valueOf(selectTag));
        params.put("openid", GameAccountManager.getOpenId(getContext()));
        GameReportHelper.reportSingleWithBasic("00554|068", params, false);
    }

    /**
     * Tag 2, the banner tab, or a missing bean yields an empty activity id.
     */
    private String getActivityIdByTag(int selectTag){
        if(selectTag == 0 && mLoginActivityBean != null){
            return mLoginActivityBean.getActivityId();
        }

        if(selectTag == 1 && mRebateActivityBean != null){
            return mRebateActivityBean.getActivityId();
        }
        return "";
    }
}
