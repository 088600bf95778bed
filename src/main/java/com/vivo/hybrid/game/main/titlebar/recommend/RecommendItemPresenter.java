/*
 * One cell of the exit-recommendation grid. onViewCreate caches the icon and name views and adds a
 * press effect. onBind casts the bound object to GameListItemBean and shows its icon URL and game
 * name.
 */
package com.vivo.hybrid.game.main.titlebar.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.common.base2.PresenterViewHolder;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.logging.LogUtils;

/**
 * 推荐快游戏项card
 */
public class RecommendItemPresenter extends PresenterViewHolder {

    private SimpleDraweeView icon;
    private TextView gameNameView;
    private View itemView;

    public RecommendItemPresenter(Context context, int resId, ViewGroup parent, boolean attachToRoot) {
        super(context, resId, parent, attachToRoot);
        this.mContext = context;
    }

    @Override
    protected void onViewCreate(View itemView) {
        this.itemView = itemView;
        icon = itemView.findViewById(R.id.game_item_recom_icon);
        gameNameView = itemView.findViewById(R.id.game_item_recom_tv);
        PressEffectUtils.setPressEffect(itemView, 2);
    }

    @Override
    protected void onBind(Object object, Object[] args) {
        // The bound object must be a GameListItemBean, or the cast throws. bindData receives args
        // but does not use them.
        bindData((GameListItemBean) object, args);
    }

    protected void bindData(GameListItemBean gameListItemBean, Object... args) {
        // A null bean leaves the cell showing whatever it held before.
        if (gameListItemBean == null) {
            return;
        }
        loadImage(icon, gameListItemBean.getIcon());
        if (gameNameView != null) {
            gameNameView.setText(gameListItemBean.getGameName());
        }
    }

    protected void loadImage(SimpleDraweeView view, String url) {
        // With a null URL, setImageURI is not called, so a reused cell keeps its previous icon.
        if (view == null || url == null) {
            LogUtils.logWarning("RecommendItemPresenter", "loadImage view or uri is empty.");
            return;
        }
        LogUtils.logInfo("RecommendItemPresenter", "loadImage with uri: " + url);
        view.setImageURI(url);
    }

}
