/*
 * Builds a quit dialog with a title, a list of recommended games and two buttons, using a
 * landscape or portrait layout. The caller supplies the list and title through setters and the
 * item click listener through the constructor. initView hands the list to RecommendListPresenter
 * and attaches the confirm text and the listeners held by the base dialog.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.recommend.RecommendListPresenter;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.List;

public class GameQuitRecommendDialog extends AbstractGameOsDialog {

    private List<GameListItemBean> recommendList;
    private String title;
    /**
     * Given to the presenter, which forwards item clicks back to the caller.
     */
    private PresenterAdapter.OnItemClickListener<GameListItemBean> itemListener;

    public GameQuitRecommendDialog(Activity activity, String confirmBtn, String pkgName, PresenterAdapter.OnItemClickListener<GameListItemBean> itemListener) {
        super(activity, pkgName);
        this.mActivity = activity;
        this.mPkgName = pkgName;
        this.itemListener = itemListener;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_quit_recommend_dlg_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_quit_recommend_dlg, null);
        }
    }

    @Override
    protected void initView() {
        TextView title = mView.findViewById(R.id.font_75s_title);
        GameOsButton comfirmBtn = mView.findViewById(R.id.quit_recommend_confirm);
        GameOsButton leaveBtn = mView.findViewById(R.id.quit_recommend_game_list_exit);
        FontSizeUtils.limitFontSize(mActivity, comfirmBtn.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, leaveBtn.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, title, 3);

        // The presenter is created only for a non-empty list, so setRecommendList must be called
        // before initView runs; a null or empty list leaves the list area unbound.
        if (recommendList != null && recommendList.size() > 0) {
            RecommendListPresenter recommendListPresenter = new RecommendListPresenter(mView,
                    mActivity, mPkgName, itemListener);
            recommendListPresenter.updateRecommendList(recommendList);
        }
        if (title != null) {
            title.setText(this.title);
        }
        // The confirm button takes the base dialog's confirmText and onConfirmListener, and the
        // leave button takes its onCancelListener.
        if (comfirmBtn != null) {
            comfirmBtn.setText(confirmText);
            comfirmBtn.setOnClickListener(onConfirmListener);
        }
        if (leaveBtn != null) {
            leaveBtn.setOnClickListener(onCancelListener);
        }
    }

    /**
     * Stores the list reference, which takes effect only if this is called before initView.
     */
    public void setRecommendList(List<GameListItemBean> beans) {
        this.recommendList = beans;
    }

    /**
     * Read by initView only, so a title set after that point is not shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
